/*
 * A full-screen landscape activity started for result by startActivity, which packs the caller's
 * Bundle under "bundle". The bundle's "tag" picks one task: share image, share URL, date picker,
 * QQ sign-in, pay, or the last pay result. Each task's answer goes through postResult, which puts
 * the string array under "msg", sets result code 2 and finishes, so one activity serves exactly
 * one request. The last payment's answer is kept in a static field and so outlives the activity.
 */
package org.alrivo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.billing.Billing;
import com.veltelix.Setting;
import com.mob.MobSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Runs one share, date picker, QQ sign-in or pay request for the game and hands its answer back
 * with setResult(2, "msg").
 */
public class MiddleActivity extends Activity {
	private String tag;
	private int requestCode;
	/**
	 * The Bundle from the starting intent, read again by the date picker and pay tasks.
	 */
	private Bundle bundle;
	private UserBindOpen userBindOpen;
	/**
	 * The answer of the last payment, kept for getLastPayResult.
	 */
	private static String[] lastPayResult = null;

	public static void startActivity(Activity context, Bundle b, int requestCode) {
		Intent intent = new Intent(context, MiddleActivity.class);
		intent.putExtra("bundle", b);
		context.startActivityForResult(intent, requestCode);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// MobSDK is set up with the keys from Setting before UserBindOpen and the share dialogs
		// created in initData use it.
		MobSDK.init(this, Setting.SDK_shareSDK_Appkey, Setting.SDK_shareSDK_App_Secret);
		userBindOpen = new UserBindOpen(this);

		bundle = this.getIntent().getBundleExtra("bundle");
		tag = bundle.getString("tag");
		// requestCode from the bundle is only logged; every result sent through postResult carries
		// code 2.
		requestCode = bundle.getInt("requestCode", 0);
		Log.i("MiddleActivity", tag + "--" + requestCode);

		initData();
	}

	private void initData() {
		// One callback serves share and QQ sign-in: only args are passed on, and code and index
		// are dropped.
		OnClick answer = new OnClick() {
			@Override
			public void click(int code, int index, String[] args) {
				postResult(args);
			}
		};
		switch (tag) {
			case "shareImage":
				new ShareDialog(this, bundle.getString("pic"), null, null, null, bundle.getString("channel"), answer);
				break;
			case "shareURL":
				new ShareDialog(this, bundle.getString("pic"), bundle.getString("title"), bundle.getString("shareContent"),
						bundle.getString("url"), bundle.getString("channel"), answer);
				break;
			case "getDatePicker":
				showDatePicker();
				break;
			case "qqLogin":
				userBindOpen.bindQQ(answer);
				break;
			case "pay":
				Billing.pay(bundle, new Billing.Callback() {
					@Override
					public void onResult(String[] result) {
						// Stored before posting, so a later getLastPayResult request in a new
						// MiddleActivity can answer with it; before any payment the field is null
						// and null goes under "msg".
						lastPayResult = result;
						postResult(result);
					}
				});
				break;
			case "getLastPayResult":
				postResult(lastPayResult);
				break;
			// Finishing without setResult leaves the caller with the default cancelled result and
			// no "msg".
			default:
				finish();
				break;
		}
	}

	/**
	 * A bottom dialog with a date picker set to birth within min..max (yyyy-MM-dd, each may be
	 * ""); the date shown when it closes comes back as yyyy-MM-dd.
	 */
	private void showDatePicker() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Dialog dialog = DialogUtil.setBottomDialog(new Dialog(this, MResource.getStyle(this, "style_dialog")), this,
				MResource.getLayout(this, "date_time_dialog"));
		final DatePicker picker = (DatePicker) dialog.findViewById(MResource.getID(this, "date_picker"));
		try {
			// birth is split on "-" into year, month and day, and the month is made zero-based for
			// updateDate, so 1990-05-17 sets 1990, 4, 17; a malformed value is caught and the
			// picker keeps its current date.
			if (StringUtil.isValid(bundle.getString("birth"))) {
				String[] birth = bundle.getString("birth").split("-");
				picker.updateDate(Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2]));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// After birth: setMinDate/setMaxDate move the date shown inside them, updateDate does not.
		try {
			if (StringUtil.isValid(bundle.getString("min"))) {
				picker.setMinDate(format.parse(bundle.getString("min")).getTime());
			}
			if (StringUtil.isValid(bundle.getString("max"))) {
				picker.setMaxDate(format.parse(bundle.getString("max")).getTime());
			}
		} catch (ParseException | RuntimeException e) {
			e.printStackTrace();
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// However the dialog closes, the shown date goes back with the month one-based
				// again and zero-padded, e.g. 1990, 4, 7 gives "1990-05-07".
				postResult(new String[]{String.format(Locale.US, "%04d-%02d-%02d",
						picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth())});
			}
		});
		dialog.show();
	}

	private void postResult(String[] args) {
		Intent data = new Intent();
		data.putExtra("msg", args);
		// setResult comes before finish so the data reaches the caller's onActivityResult.
		setResult(2, data);
		finish();
	}
}
