/*
 * Runs a QQ or WeChat sign-in through ShareSDK and hands the user's details to an OnClick
 * listener. bindQQ or bindWechat stores the listener and calls authorize, which clears any earlier
 * login and requests the user's info. ShareSDK then calls onComplete, onError or onCancel, and
 * each of these only posts a message code to handler. handler shows a toast and calls the listener
 * with 1 and the user fields on success, 2 on cancel, 3 on error, or 4 when the WeChat client is
 * missing. For QQ the unionid comes from a preference cached by user ID, or else from getQQUnion.
 */
package org.alrivo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.veltelix.http.HttpGetMethod;
import com.veltelix.http.HttpResultInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindOpen implements PlatformActionListener	 {

	private Context context;
	private static final int MSG_AUTH_NOT_INSTALL = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	/**
	 * Each bind call overwrites this, so results of an earlier pending bind also go to the newest
	 * listener.
	 */
	private OnClick lister;
	
	public UserBindOpen(Context context){
		this.context=context;
	}
	
	/**
	* QQ 绑定
	* @return void
	*/
	public void bindQQ(OnClick lister){
		Log.i("Platform", "QQ");
		this.lister=lister;
		authorize(ShareSDK.getPlatform(QQ.NAME));
	}
	
	/**
	* 微信绑定
	* @return void
	*/
	public void bindWechat(OnClick lister){
		Log.i("Platform", "Wechat");
		this.lister=lister;
		authorize(ShareSDK.getPlatform(Wechat.NAME));
	}
	
	
	private void authorize(Platform plat) {
		
		if (plat !=null){
			Log.i("Platform", "platform！=null");
			
			// A still-valid earlier login is dropped together with its cookies, so the user signs
			// in again instead of reusing it.
			if (plat.isAuthValid()) {
				plat.removeAccount(true);
				ShareSDK.removeCookieOnAuthorize(true);
			}
			Log.i("Platform", "platform！=null---");
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			// Requesting user info starts the sign-in; its outcome arrives with action
			// ACTION_USER_INFOR in the callbacks below.
			plat.showUser(null);
		}
	}
	
	
	
	// 回调返回, 登陆成功 
	public void onComplete(Platform platform, int action, HashMap<String,Object> res) {
		Log.i("Platform", "onComplete");
		
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform travels in msg.obj so the handler can read its stored credentials;
			// other action types are ignored.
			msg.obj = platform;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Built with no Looper argument, so messages run on the thread that constructed this object,
	 * and all toasts and listener calls happen here.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTH_NOT_INSTALL:
				lister.click(4, 4, new String[]{});
				Toast.makeText(context, "本手机未安装微信平台，请下载安装！", Toast.LENGTH_LONG).show();
				break;
			case MSG_AUTH_CANCEL:
				lister.click(2, 2, new String[]{});
				Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
				
				break;
			case MSG_AUTH_ERROR:
				lister.click(3, 3, new String[]{});
				Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_COMPLETE:
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				String userID;
				String token;
				String name;
				String icon;
				String unionid= "";

				Platform platform = (Platform) msg.obj;
				userID = platform.getDb().getUserId();
				token =platform.getDb().getToken();
				name = platform.getDb().getUserName();
				icon = platform.getDb().getUserIcon();
				String platName = platform.getName();
				try {
					unionid = platform.getDb().get("unionid");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Log.i("Platform", userID+"---"+name+"----"+icon+"----"+unionid+"*****"+platName);
				
				// For QQ the platform's unionid is replaced: a valid value cached under this user
				// ID is used directly, otherwise getQQUnion fetches it and calls the listener
				// itself.
				if ("QQ".equalsIgnoreCase(platName)) {
					
					unionid = PreferencesTool.getString(context, userID);
					if(StringUtil.isValid(unionid)) {
						Log.i("Platform", "PreferencesTool=="+unionid);
						lister.click(1,1, new String[]{userID,token,unionid,name,icon});
					}else {
						Log.i("Platform", "PreferencesTool==网络");
						getQQUnion(userID, name, token,icon,unionid,lister);
					}
				}else {
					// Success always passes five fields in the order userID, token, unionid, name,
					// icon, and getQQUnion keeps that order.
					lister.click(1,1, new String[]{userID,token,unionid,name,icon});
				}
				
				break;
				
			}
			
		}
		
	};

	
	public void onError(Platform platform, int action, Throwable t) {
		Log.i("Platform", "onError");
		
		if (action == Platform.ACTION_USER_INFOR) {
			String expName = t.getClass().getSimpleName();
			// Matching the exception's simple class name picks out a missing or unsupported WeChat
			// client, which is reported as code 4 instead of a general error.
			if ("WechatClientNotExistException".equals(expName) 
					|| "WechatTimelineNotSupportedException".equals(expName)
					|| "WechatFavoriteNotSupportedException".equals(expName)) {
				handler.sendEmptyMessage(MSG_AUTH_NOT_INSTALL);
			} else {
				handler.sendEmptyMessage(MSG_AUTH_ERROR);				
			}
			platform.removeAccount(true);
		} else {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		
		Log.i("Platform", platform.getName()+"---"+t.getMessage()+"---"+t.getLocalizedMessage());
		t.printStackTrace();
	}

	
	public void onCancel(Platform platform, int action) {
		Log.i("Platform", "onCancel");
		
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
			platform.removeAccount(true);
			
		}

	}

	/*
	 * 获取QQ的unionID
	 */
	protected void getQQUnion(String userID, String name, String token, String icon, String unionid, final OnClick lister) {
		// Every path below ends in one listener call with code 1; when no unionid is fetched, the
		// unionid argument is forwarded unchanged.
		String url="https://graph.qq.com/oauth2.0/me?access_token="+token+"&unionid=1";
		if(HttpTool.checkNetwork(context)) {
			HttpGetMethod.getInstance().getQQUnionid(context,url, new HttpResultInterface() {
				
				public void onHttpSuccess(String result) {
					Log.i("getQQUnion", result);
					
					if(StringUtil.isValid(result)) {
						String jsonStr ="";
						// The slice runs from the last '{' through the first '}': for the reply
						// cb( {"unionid":"u1"} ); it yields {"unionid":"u1"}. With no braces
						// jsonStr stays empty, JSONObject throws, and control falls through to the
						// fallback call.
						int startIndex = result.lastIndexOf("{");
						int endIndex =result.indexOf("}");
						if (startIndex != -1 && endIndex > startIndex) {
							jsonStr=result.substring(startIndex, endIndex+1);
						}
						Log.i("getQQUnion", jsonStr);
						try {
							JSONObject jsob = new JSONObject(jsonStr);
							String unionid = jsob.getString("unionid");
							Log.i("getQQUnion", "unionid=="+unionid);
							if(StringUtil.isValid(unionid)) {
								// Caching under the QQ user ID lets later QQ binds for this user
								// skip the request.
								PreferencesTool.putString(context, userID, unionid);
								lister.click(1,1, new String[]{userID,token,unionid,name,icon});
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					lister.click(1,1, new String[]{userID,token,unionid,name,icon});
					
				}
				
				public void onHttpError(int statusCode, String reason,  Throwable e) {
					lister.click(1,1, new String[]{userID,token,unionid,name,icon});
				}
			});
		}else {
			lister.click(1,1, new String[]{userID,token,unionid,name,icon});
		}
	}




}
