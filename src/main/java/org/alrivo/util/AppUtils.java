/*
 * Reads this package's version name and code from the PackageManager, giving "" or 0 when the
 * lookup fails, and draws random numbers from one Random shared by all callers.
 */
package org.alrivo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Random;

public class AppUtils {

	private static final Random random = new Random();

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : "";
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int getSuiji(int min, int max) {
		// nextInt takes the count of possible values, max - min + 1, so min=3 and max=5 give 3 +
		// (0..2), that is 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}
}
