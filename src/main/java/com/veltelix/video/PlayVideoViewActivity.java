/*
 * Plays one full-screen video named by the launching intent. An http URL is first looked up in a
 * JSON map stored as a raw resource and replaced by a bundled raw video when one is listed;
 * otherwise it streams through the application's caching proxy. Any other string is parsed as a
 * local URI. The activity acts as the player behind its MediaController, which a 300 ms timer
 * refreshes through the main-thread handler, while a separate 200 ms loop compares playback
 * positions to show a buffering icon. Screen-off and home-key events pause playback, resume and
 * screen-on restart it, and completion or back press hand a result to the caller.
 */
package com.veltelix.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.veltelix.Setting;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.alrivo.PaopaoApplication;
import org.alrivo.util.MResource;
import org.alrivo.util.UmengUtil;

@SuppressWarnings("deprecation")
public class PlayVideoViewActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaController.MediaPlayerControl {
	private FullScreenVideoView videoView;
	private Uri mUri;
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaController mMediaController;
	private ScreenListener screenListener;
	private Timer timer = null;
	private ProgressDialog progressDialog = null;
	private float scale;
	private int requestCode;
	/**
	 * Set false in onPause and true in onResume; the buffering-icon loop skips its check while
	 * false, so the icon keeps its last visibility in the background.
	 */
	private boolean isFront = true; // 是否在前台

	/**
	 * Runs on the main thread, so the timer thread posts message 1 here instead of touching the
	 * controller's views itself; the message content is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mMediaController != null)
				mMediaController.setProgress();
		}
	};

	/**
	 * Registered in onStart and unregistered in onStop; only a close-system-dialogs broadcast
	 * whose "reason" extra is "homekey" pauses playback, other reasons are ignored.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					&& TextUtils.equals(
							intent.getStringExtra("reason"),
							"homekey")) {
				 pause();
			}
		}
	};

	/**
	 * Starts the player for the first entry of vfnames; a second entry
	 * "showad" enables the ad banner.
	 * @param context
	 * @param vfnames
	 * @param requestCode
	 */
	public static void startActivity(Activity context, List<String> vfnames,
			int requestCode) {

		// vfnames must hold at least one entry, since get(0) throws on an empty list; requestCode
		// is both stored as an extra and used for the result request.
		Intent i = new Intent(context, PlayVideoViewActivity.class).putExtra(
				"vfname0", vfnames.get(0)).putExtra("requestCode", requestCode);
		if (vfnames.size() > 1 && vfnames.get(1).equalsIgnoreCase("showad")) {
			i.putExtra("showad", 1);
		}
		context.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayout(this, "activity_videoview"));
		initView();
		initEvent();
		// Banner setup runs only when the launcher put a positive "showad" extra.
		if (getIntent().getIntExtra("showad", 0) > 0) {
			initAdBanner();
		}
		HttpProxyCacheServer proxy = getProxy();
		String videoPath = getIntent().getStringExtra("vfname0");
		boolean isHttpFile = videoPath.toLowerCase().startsWith("http");
		requestCode = getIntent().getIntExtra("requestCode", 0);
		// A non-null result here always means a bundled raw video; non-http paths always get null
		// and fall through.
		mUri = findPresetVideos(videoPath);
		if (mUri != null) {
			videoView.setVideoURI(mUri);
		} else {
			if (isHttpFile) { // 网络播放视频
				// The proxy URL points at the local cache server, which fetches the remote file
				// and serves it to the player.
				String proxyUrl = proxy.getProxyUrl(videoPath);
				videoView.setVideoPath(proxyUrl);
				// The spinner dialog is not cancelable and stays up until onPrepared or onError
				// dismisses it.
				progressDialog = videoPath.toLowerCase().startsWith("http") ? ProgressDialog
						.show(this, "", "正在加载视频,请稍候...", false, false) : null;
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			} else { // 本地视频
				mUri = Uri.parse(videoPath);
				videoView.setVideoURI(mUri);
			}
		}
		// VideoView records the start request and begins playback once preparation finishes.
		videoView.start();
		mMediaController.setFileName("");
		mMediaController.show();
		// The timer runs on its own thread: first tick after 300 ms, then every 300 ms until
		// onDestroy cancels it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 300, 300);

		initCacheIcon();
		if (handler4Cache != null) {
			// Zero delay queues the first run on the main looper; each run then reschedules
			// itself.
			handler4Cache.postDelayed(runnableUpdateCacheIcon, 0);
		}

	}

	private HttpProxyCacheServer getProxy() {
		return PaopaoApplication.getProxy(getApplicationContext());
	}

	private Uri findPresetVideos(String uri) {
		Uri presetUri = null;
		if (uri.toLowerCase().startsWith("http")) {
			String preset_video = ReadStringFromRaw("preset_video");
			if (preset_video != null) {
				try {
					JSONObject jsonObject = new JSONObject(preset_video);
					String localFile = jsonObject.getString(uri);
					if (localFile != null && localFile.length() > 0
							&& !localFile.equalsIgnoreCase("null")) {
						int resid = MResource.getRAW(this, localFile);
						if (resid > 0) {
							String rawPath = "android.resource://"
									+ getPackageName()
									+ "/"
									+ MResource.getRAW(this,
											localFile);
							presetUri = Uri.parse(rawPath);
						}
					}
				} catch (JSONException e) {
				}
			}
		}
		return presetUri;
	}

	/**
	 * Returns null when the resource id is 0 or reading fails; the bytes come from one read into a
	 * buffer sized by available() and are decoded with the platform default charset.
	 */
	String ReadStringFromRaw(String rawResName) {
		Resources resources = getResources();
		int resID = MResource.getRAW(this, rawResName);
		if (resID == 0)
			return null;

		InputStream is = null;
		String result = null;
		try {
			is = resources.openRawResource(resID);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);

			result = new String(buffer);

		} catch (Exception e) {

		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
		return result;
	}

	/**
	 * The controller starts hidden and gets this activity as its player, so its play, pause and
	 * seek requests come back to the overrides below.
	 */
	private void initView() {
		videoView = (FullScreenVideoView) findViewById(MResource.getID(this,
				"mVideoView"));
		mMediaController = (MediaController) findViewById(MResource.getID(this,
				"mediaController"));
		mMediaController.setEnabled(true);
		mMediaController.setMediaPlayer(this);
		mMediaController.hide();
	}

	private void initAdBanner() {

		try {
			Field fAppSID = Setting.class
					.getDeclaredField("SDK_Baidu_MSSP_APPSID");
			Field fBannerID = Setting.class
					.getDeclaredField("SDK_Baidu_MSSP_BANNERID");

			String appSid = (String) fAppSID.get(new Setting());
			String bannerId = (String) fBannerID.get(new Setting());
		} catch (Exception e) {

		}

	}

	/**
	 * Width and height pair returned by measureAdBannerSize.
	 */
	static class ADSize {
		public int width;
		public int height;

		ADSize(int w, int h) {
			width = w;
			height = h;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * Takes the longer screen side as the width whatever the orientation, scales it, and sets
	 * height to 3/20 of that width; for example 1920x1080 with sizeScale 0.5 gives width 960 and
	 * height 960*3/20 = 144.
	 */
	ADSize measureAdBannerSize(float sizeScale) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int winW = Math.max(dm.widthPixels, dm.heightPixels);
		int winH = Math.min(dm.widthPixels, dm.heightPixels);
		Log.d(TAG, "winW:" + winW + " winH:" + winH);

		int width = (int) (winW * sizeScale);
		int height = width * 3 / 20;

		return new ADSize(width, height);

	}

	@SuppressLint("ClickableViewAccessibility")
	private void initEvent() {
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch toggles the controller; returning false leaves the event unconsumed.
				if (mMediaController.isShowing()) {
					mMediaController.hide();
				} else {
					mMediaController.show();
				}
				return false;
			}

		});

		// Screen on restarts and screen off pauses playback; the listener is unregistered in
		// onDestroy.
		screenListener = new ScreenListener(this);

		screenListener.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onUserPresent() {
				Log.i("HttpJavaClient", "onUserPresent");
			}

			@Override
			public void onScreenOn() {

				Log.i("HttpJavaClient", "onScreenOn");
				start();
			}

			@Override
			public void onScreenOff() {
				Log.i("HttpJavaClient", "onScreenOff");
				pause();
			}
		});
	}

	@Override
	protected void onPause() {
		isFront = false;
		super.onPause();
		UmengUtil.getInstance().onPause("PlayVideoViewActivity", this);
	}

	@Override
	protected void onResume() {
		isFront = true;
		super.onResume();
		UmengUtil.getInstance().onResume("PlayVideoViewActivity", this);
		start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop() clears videoView only if it was playing, so every player method below checks for
		// null.
		stop();
		if (screenListener != null)
			screenListener.unregisterListener();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler4Cache != null) {
			// Drops pending icon runs so the self-rescheduling loop ends with the activity.
			handler4Cache.removeCallbacksAndMessages(null);
		}
	}

	private void stop() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
			// After this, start, pause, seekTo and the getters become no-ops or return 0.
			videoView = null;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The result is set before finish so the caller receives action "finish".
		PostResult("finish", "");
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// 保存视频分辨率
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		// Passing the real dimensions and requesting layout lets the view size itself to the
		// video.
		videoView.setVideoWidth(mVideoWidth);
		videoView.setVideoHeight(mVideoHeight);
		videoView.requestLayout();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Returning false leaves the error to VideoView's own handling.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: playback stops, "close" is reported and the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			PostResult("close", "");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Position in milliseconds; onRestoreInstanceState seeks back to it.
		outState.putInt("progress", getCurrentPosition());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int progress = savedInstanceState.getInt("progress", 0);
		videoView.seekTo(progress);
	}

	/*
	 * 以 result 为 action 返回结果，msg 中携带 {result, param}
	 */
	protected void PostResult(String result, String param) {
		// The result string becomes both the intent action and msg[0]; the result code is always
		// 2.
		Intent intent = new Intent(result);
		String[] msg = new String[2];
		msg[0] = result;
		msg[1] = param;
		intent.putExtra("msg", msg);
		setResult(2, intent);
	}

	@Override
	public void start() {
		if (videoView != null)
			videoView.start();
	}

	@Override
	public void pause() {
		if (videoView != null){
			videoView.pause();
		}
	}

	@Override
	public int getDuration() {
		return videoView != null ? videoView.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return videoView != null ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (videoView != null)
			videoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Buffer percentage is always reported as 0.
		return 0;
	}

	@Override
	public void onClose() {
		// Sets the close result without finishing the activity.
		PostResult("close", "");
	}

	private static final String TAG = "PlayVideoViewActivity";

	private Handler handler4Cache = new Handler();
	
	/**
	 * Position seen on the previous 200 ms tick.
	 */
	private int old_position = 0;
	
	// 播放位置不再前进时显示缓冲图标
	Runnable runnableUpdateCacheIcon = new Runnable() {

		@Override
		public void run() {
			// Rescheduling before the check keeps the loop alive even when videoView is null or
			// the activity is in the background.
			if (runnableUpdateCacheIcon != null && handler4Cache != null)
				handler4Cache.postDelayed(runnableUpdateCacheIcon, 200);
			if (videoView != null && isFront) {
				int position = videoView.getCurrentPosition();
				// Stalled means the same nonzero position on two ticks while playing: 5000 then
				// 5000 shows the icon, 5000 then 5200 hides it; position 0 is excluded so the
				// start of playback shows nothing.
				if (position != 0 && old_position == position
						&& videoView.isPlaying()) {
					showCacheIcon();
				} else {
					hideCacheIcon();
				}
				old_position = position;
				Log.d(TAG, "CurrentPosition:" + position);
			}
		};

	};

	private ImageView cacheIcon = null;

	/**
	 * The icon starts hidden and its drawable must be an AnimationDrawable; the animation runs
	 * continuously and only visibility changes afterwards.
	 */
	void initCacheIcon() {
		cacheIcon = (ImageView) findViewById(MResource
				.getID(this, "mCacheIcon"));
		if (cacheIcon != null) {
			cacheIcon.setVisibility(View.GONE);
			AnimationDrawable animd = (AnimationDrawable) cacheIcon
					.getDrawable();
			animd.start();
		}
	}

	void showCacheIcon() {
		if (cacheIcon != null) {
			cacheIcon.setVisibility(View.VISIBLE);
		}
	}

	void hideCacheIcon() {
		if (cacheIcon != null) {
			cacheIcon.setVisibility(View.GONE);
		}
	}

}
