package org.alrivo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.veltelix.Setting;
import com.mob.MobSDK;

/**
 * Starts a WeChat sign-in as soon as it is created and passes the outcome back to the activity
 * that started it. onCreate initializes MobSDK, creates a UserBindOpen and calls initData, which
 * calls bindWechat. The listener's array comes back under "msg" with result code 2. handler closes
 * the screen on any message, and onResume schedules one 10 seconds ahead once the login has begun.
 */
public class WxMiddleActivity extends Activity {
	private String tag;
	private int requestCode;
	private Bundle bundle;
	private UserBindOpen userBindOpen;
	private boolean loginStarted=false;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};
	
	/*
	 * 进行活动跳转
	 * @param Activity context
	 * 		发起跳转的 Activity
	 * @param Bundle b
	 * 		传递的参数
	 */
	public static void startActivity(Activity context,Bundle b,int requestCode){
		   Intent intent = new Intent(context,WxMiddleActivity.class);
		   intent.putExtra("bundle", b);
		   context.startActivityForResult(intent,requestCode);
	}
	
	/*
	 * 初始化方法
	 * @param Bundle savedInstanceState
	 * 		Bundle 参数
	 * 		开启初始化sdk
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// This runs before initData because bindWechat looks up the WeChat platform through
		// ShareSDK.
		MobSDK.init(this, Setting.SDK_shareSDK_Appkey, Setting.SDK_shareSDK_App_Secret);
		userBindOpen = new UserBindOpen(this);
		
		bundle = this.getIntent().getBundleExtra("bundle");
		tag = bundle.getString("tag");
		requestCode = bundle.getInt("requestCode", 0);
		
		
		initData();
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginStarted=false;
		
	}

 
	// The 10 s before closing count only while this screen is in front, not during the login.
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 if (loginStarted) {
			 handler.sendEmptyMessageDelayed(1, 10000);
		 } 
		
	}




	
	private void initData() {
		// This is set before the first onResume, so the 10 s timer starts as soon as the screen
		// appears. Opening WeChat pauses this screen and cancels the timer, and coming back
		// restarts the full 10 s.
		loginStarted=true;
		Log.i("onActivityResult", "wechatLogin--wx");
		userBindOpen.bindWechat(new OnClick() {
			
			@Override
			public void click(int code, int index, String[] args) {
				Log.i("onActivityResult", "onActivityResult--wx");
				Intent data =new Intent();
				// The listener's code is not passed on, so the caller tells outcomes apart by the
				// array: five fields on success, empty on cancel, error or missing client.
				data.putExtra("msg",  args);
				setResult(2, data);
				finish();
			}
		});

	}
}
