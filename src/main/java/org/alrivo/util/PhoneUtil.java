/*
 * Reads the screen's full pixel size through getRealMetrics, the phone's device id from
 * TelephonyManager, and the MAC address of the interface named wlan0. The id and MAC lookups fall
 * back to "" on failure instead of throwing.
 */
package org.alrivo.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class PhoneUtil {

	private static DisplayMetrics getRealMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	public static int getRealScreenWidth(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	public static int getRealScreenHeight(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	/**
	 * The phone's device id, or "" when it is refused or unknown.
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A SecurityException without the phone-state permission, or any other failure here,
			// is caught and gives "".
			String id = tm.getDeviceId();
			return id != null ? id : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The Wi-Fi MAC address as aa:bb:cc:dd:ee:ff, or "" when there is none.
	 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only the interface named wlan0 that has a hardware address counts; the first
				// such interface ends the search.
				if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Each byte becomes two lower-case hex digits and a colon, e.g. bytes 0x0a,
					// 0xff give "0a:ff:", and the trailing colon is cut off below.
					sb.append(String.format("%02x:", b));
				}
				return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
