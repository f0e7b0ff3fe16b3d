/*
 * Starts a ShareSDK share to WeChat friends, WeChat Moments or QQ as soon as it is constructed,
 * choosing the platform by the channel string. Each platform gets the same parameters from
 * getShareParams, and this object as its action listener. The SDK's success, error and cancel
 * callbacks become messages that UIHandler passes back to handleMessage. handleMessage shows a
 * toast and reports the outcome to the OnClick listener.
 */
package org.alrivo.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.util.HashMap;

/**
 * 分享对话框
 */
public class ShareDialog implements PlatformActionListener, Handler.Callback {
	
	/**
	 * Gets click(2, 2, {"2"}) on success and click(1, 1, {"0"}) on failure or cancel; it may be
	 * null.
	 */
	private  OnClick listener; // 分享完成之后的回调监听 用来执行分享之后的业务逻辑
	
	protected String title; // 分享的标题
	private String shareUrl; // 分享的链接
	private String imagePath; //分享的图片路径
	private String shareContent; // 分享的内容
	private Context context;
	private String channel;

	/**
	 * Codes dispatched in handleMessage; for MSG_ACTION_CCALLBACK, arg1 is 1 for success, 2 for
	 * error and 3 for cancel.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	public interface OnShareCompleteListener{
		public void onComplete();
	}


	public ShareDialog(Context context,String pic,String title,String shareContent,String url,String channel,OnClick listener) {
		this.title = title;
		this.shareContent = shareContent;
		this.shareUrl = url;
		this.imagePath = pic;
		this.listener = listener;
		this.channel = channel;
		this.context = context;
		// Channel values must match exactly: "weixin", "weixinquan" or "qq". Any other value, null
		// included, starts no share, so no callback ever fires.
		if ("weixin".equals(channel)) { // 微信
			weChatShare();
			
		}else if ("weixinquan".equals(channel)) { //微信朋友圈
			wechatMomentsShare();
		}else if ("qq".equals(channel)) { //QQ
			qqShare();
		}
	}



	/**
	 * Called through UIHandler and returns false in every case. For MSG_CANCEL_NOTIFY, obj is read
	 * as a NotificationManager and arg1 as the notification id.
	 */
	public boolean handleMessage(Message msg) {
		Log.i("onError", msg.what+"===" + msg.arg1);
		switch(msg.what) {
		case MSG_CANCEL_NOTIFY: {
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			ToastTool.show(context, text);
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 1: {
				// 成功
				ToastTool.show(context, "分享成功");
				if (listener != null) {
					listener.click(2, 2, new String[]{"2"});
				}
				
			}
				break;
			case 2: {
				// 失败
				 String expName =msg.obj.getClass().getSimpleName();
				 if ("WechatClientNotExistException".equals(expName)
	                || "WechatTimelineNotSupportedException".equals(expName)
	                || "WechatFavoriteNotSupportedException".equals(expName)) {
					 ToastTool.show(context, "目前您的微信版本过低或未安装微信，需要安装微信才能使用");
	            }else{
	            	 ToastTool.show(context, "分享失败");
	            }
				if (listener != null) {
					listener.click(1, 1, new String[]{"0"});
				}
			}
				break;
			case 3: {
				// 取消
				ToastTool.show(context, "分享已取消");
				if (listener != null) {
					listener.click(1, 1, new String[]{"0"});
				}
			}
				break;
			}
		}
		break;
		}

		return false;
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Success, error and cancel each post MSG_ACTION_CCALLBACK with arg1 set to 1, 2 or 3 and
		// the share action in arg2, so the outcome is handled in handleMessage.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Throwable t) {
		// Besides posting the error message, this also shows the raw exception message as a toast
		// at once, so two toasts can appear for one error.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		Log.i("onError", ""+t.getMessage());
		ToastTool.show(context, String.valueOf(t.getMessage()));
		ShareSDK.logDemoEvent(4, platform);
	}

	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * QQ好友分享
	 */
	private void qqShare(){
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		Platform.ShareParams params = getShareParams();
		qq.setPlatformActionListener(this);
		qq.share(params);
	}



	/**
	 * Title, text, URL and image are set only when present. The image path is used only if the
	 * file exists; otherwise it is logged and skipped. The share type is always webpage, and site
	 * and site URL are set from title and shareUrl in every case.
	 */
	private Platform.ShareParams getShareParams() {
		Platform.ShareParams oks = new Platform.ShareParams();
		if(StringUtil.isValid(title)){
			oks.setTitle(title);
		}
		if(StringUtil.isValid(shareContent)){
			oks.setText(shareContent);
		}
		if(StringUtil.isValid(shareUrl)){
	    	oks.setUrl(shareUrl);
	    	// The link serves as both the share URL and the title link.
	    	oks.setTitleUrl(shareUrl);
		}
		if (StringUtil.isValid(imagePath)) {
			Log.i("onError","imagePath==="+imagePath);
			File file = new File(imagePath);
			if(file.exists()) {
				oks.setImagePath(imagePath);
				Log.i("onError","imagePath===存在");
			}else {
				Log.i("onError","imagePath===不存在");
			}
		}
		oks.setShareType(Platform.SHARE_WEBPAGE);
		oks.setSite(title);
		oks.setSiteUrl(shareUrl);
		return oks;
	}

	/**
	 * 微信朋友圈分享	
	 */
	private void wechatMomentsShare(){
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams oks = getShareParams();
		wechatMoments.setPlatformActionListener(this);
		wechatMoments.share(oks);
	}
	
	/**
	 * 微信好友分享
	 */
	private void weChatShare(){
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams oks = getShareParams();
		wechat.setPlatformActionListener(this);
		wechat.share(oks);
	}


}
