/*
 * Collects a feedback text and one contact entry, saves both as a draft in preferences while the
 * user types, checks them on submit and returns a JSON payload to the caller. It does not send the
 * feedback itself. startActivity launches it for a result, and the "tag" extra decides whether
 * initEvent wipes the saved draft or restores it. The radio group picks the contact kind, which
 * sets the keyboard, the QQ hint and the stored type code. Phone, email and WeChat entries are
 * checked locally; a QQ entry goes to a background lookup whose outcome reaches the main-thread
 * handler, which then calls sendOpinion to pack the fields and device info, set the result and
 * finish.
 */
package org.alrivo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class OpinionFeedBackActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final static String TAG = "意见反馈页面";
	private LinearLayout loading;
	private EditText opinionContent;
	private EditText opinionLinkType;//联系方式输入框
	private RadioGroup linkType;//选择联系方式类型
	private RadioButton linkQQ;//QQ
	private RadioButton linkPhone;//手机
	private RadioButton linkEmail;//邮箱
	private RadioButton linkWeixin;//微信
	private LinearLayout helpLayout;//帮助中心
	private TextView callPhone;//在线客服
	/**
	 * Value of the "tag" extra from the launching intent; "1" means start with an empty form.
	 */
	private String tag;
	public ImageView mBackAction;
	private TextView mTvTitle;
	private TextView oponion_qq_warming;
	protected ImageButton submitButton;
	protected View actionBarRoot;
	/**
	 * Base address of the QQ online-check service; checkLinkType appends the entered number as the
	 * query value.
	 */
	private String QQUrl="http://www.webxml.com.cn/webservices/qqOnlineWebService.asmx/qqCheckOnline?qqCode=";
	/**
	 * This handler is created while the activity is built on the main thread, so messages posted
	 * from the lookup thread in checkLinkType are handled where toasts and views may be touched.
	 * Codes: 0 is an invalid QQ, 1 is a network failure, 2 means the lookup passed and the
	 * feedback is sent with contact type 4 (QQ).
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ToastTool.show(OpinionFeedBackActivity.this, "请输入有效的QQ");
			}else if(msg.what == 1){
				ToastTool.show(OpinionFeedBackActivity.this, "当前网络故障，请检查网络设置");
			}else if (msg.what == 2) {
				// Both fields are read again when the message arrives, so any edits made while the
				// lookup ran are what gets sent.
				String content = opinionContent.getText().toString().trim();
				String lType = opinionLinkType.getText().toString().trim();
				sendOpinion(content, 4, lType);
			}
		}
	};
	
	
	/**
	 * Launches the screen for a result; the caller gets the feedback JSON from sendOpinion with
	 * result code RESULT_FIRST_USER + 1. Pass tag "1" to clear any saved draft first.
	 */
	public static void startActivity(Activity context, int requestCode, String tag) {
		Intent intent = new Intent(context, OpinionFeedBackActivity.class);
		intent.putExtra("tag", tag);
		context.startActivityForResult(intent,requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayout(this, "setting_opinion"));
		// The order matters: init binds the action bar views, initView binds the form and its
		// listeners, and initEvent needs both before it restores the draft.
		init();
		initView();
		initEvent();
	}
	
	private void init() {
		mBackAction = (ImageView) findViewById(MResource.getID(this, "action_back"));
		mTvTitle = (TextView) findViewById(MResource.getID(this, "action_title"));
		submitButton = (ImageButton) findViewById(MResource.getID(this, "submit"));
		actionBarRoot = findViewById(MResource.getID(this, "layout_action"));
		mTvTitle.setText(MResource.getString(this, "mine_opinion_feedback"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics page time for TAG covers only the time this screen
		// is in front.
		UmengUtil.getInstance().onResume(TAG, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPause(TAG, this);
	}
	
	protected void initView(){
		loading = (LinearLayout) findViewById(MResource.getID(this, "loding"));
		opinionContent = (EditText) findViewById(MResource.getID(this, "et_content"));
		opinionLinkType = (EditText) findViewById(MResource.getID(this, "et_linktype"));
		linkType = (RadioGroup) findViewById(MResource.getID(this, "rg_opinion_type"));
		linkQQ = (RadioButton) findViewById(MResource.getID(this, "rb_qq"));
		linkWeixin = (RadioButton) findViewById(MResource.getID(this, "rb_weixin"));
		linkPhone = (RadioButton) findViewById(MResource.getID(this, "rb_phone"));
		linkEmail = (RadioButton) findViewById(MResource.getID(this, "rb_email"));
		helpLayout = (LinearLayout) findViewById(MResource.getID(this,"oponion_help"));
		oponion_qq_warming = (TextView) findViewById(MResource.getID(this,"oponion_qq_warming"));
		callPhone = (TextView) findViewById(MResource.getID(this, "callPhone"));
		
		// The stored type codes differ from sendOpinion's. Here QQ is 1, phone 2, WeChat 3 and
		// email 4; sendOpinion uses phone 1, email 2, WeChat 3 and QQ 4. initEvent restores the
		// button from this stored code, so keep its switch in step with this one.
		linkType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==MResource.getID(OpinionFeedBackActivity.this, "rb_qq")) {
					PreferencesTool.putInt(OpinionFeedBackActivity.this, "Opinion_TYPE", 1);
					opinionLinkType.setInputType(InputType.TYPE_CLASS_NUMBER);
					oponion_qq_warming.setVisibility(View.VISIBLE);
				}else if (checkedId==MResource.getID(OpinionFeedBackActivity.this, "rb_phone")) {
					PreferencesTool.putInt(OpinionFeedBackActivity.this, "Opinion_TYPE", 2);
					opinionLinkType.setInputType(InputType.TYPE_CLASS_PHONE);
					oponion_qq_warming.setVisibility(View.GONE);
				}else if (checkedId==MResource.getID(OpinionFeedBackActivity.this, "rb_email")) {
					PreferencesTool.putInt(OpinionFeedBackActivity.this, "Opinion_TYPE", 4);
					opinionLinkType.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					oponion_qq_warming.setVisibility(View.GONE);
				}else if (checkedId==MResource.getID(OpinionFeedBackActivity.this, "rb_weixin")) {
					PreferencesTool.putInt(OpinionFeedBackActivity.this, "Opinion_TYPE", 3);
					opinionLinkType.setInputType(InputType.TYPE_CLASS_TEXT);
					oponion_qq_warming.setVisibility(View.GONE);
				}
			}
		});
		
		// Every edit is written to preferences so the draft survives leaving the screen; initEvent
		// reloads it unless tag is "1".
		opinionContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				PreferencesTool.putString(OpinionFeedBackActivity.this, "Opinion_CONTENT", s.toString());
			}
		});
		
		// The same draft saving applies to the contact field, under Opinion_NUMBER.
		opinionLinkType.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				PreferencesTool.putString(OpinionFeedBackActivity.this, "Opinion_NUMBER", s.toString());
			}
		});
	}
	
	protected void initEvent() {
		
		submitButton.setVisibility(View.VISIBLE);
		mBackAction.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		helpLayout.setOnClickListener(this);
		callPhone.setOnClickListener(this);
		
		tag = getIntent().getStringExtra("tag");
		
		// With tag "1" the stored draft is reset: both texts are emptied and the type becomes 0,
		// which matches no radio button.
		if (StringUtil.isValid(tag) && "1".equalsIgnoreCase(tag)) {
			
			PreferencesTool.putString(this, "Opinion_NUMBER", "");
			PreferencesTool.putString(this, "Opinion_CONTENT", "");
			PreferencesTool.putInt(this, "Opinion_TYPE", 0);
		}else {
			String content = PreferencesTool.getString(this, "Opinion_CONTENT");
			String number = PreferencesTool.getString(this, "Opinion_NUMBER");
			int type = PreferencesTool.getInt(this, "Opinion_TYPE", 0);
			// The QQ hint is shown by default and hidden again below when a non-QQ type is
			// restored; with type 0 it stays visible and no button is checked.
			oponion_qq_warming.setVisibility(View.VISIBLE);
			if(type>0) {
				if (type == 1) {
					// Checking a button also fires the group listener in initView, which writes
					// the same type code again and sets the field's input type.
					linkQQ.setChecked(true);
					oponion_qq_warming.setVisibility(View.VISIBLE);
				}else if (type == 2) {
					linkPhone.setChecked(true);
					oponion_qq_warming.setVisibility(View.GONE);
				}else if (type == 4) {
					linkEmail.setChecked(true);
					oponion_qq_warming.setVisibility(View.GONE);
				}else if (type == 3) {
					linkWeixin.setChecked(true);
					oponion_qq_warming.setVisibility(View.GONE);
				}
			}
			if (StringUtil.isValid(content)) {
				opinionContent.setText(content);
				// Moves the cursor to the end of the restored text; setText also fires the text
				// watcher, which saves the same value back.
				opinionContent.setSelection(content.length());
			}
			if (StringUtil.isValid(number)) {
				opinionLinkType.setText(number);
				opinionLinkType.setSelection(number.length());
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getID(this, "oponion_help")) {//帮助中心
			UmengUtil.getInstance().onEvent(this, "C0009");
		}else if(v.getId() == MResource.getID(this, "callPhone")){//客服号码
			// Dials whatever text the customer service view shows; ACTION_DIAL only opens the
			// dialer with the number filled in and does not place the call.
			String number = callPhone.getText().toString();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			this.startActivity(intent);
		}else if (v.getId() == MResource.getID(this, "action_back")) {
			finish();
		}else if (v.getId()==MResource.getID(this, "submit")) {
			// Checks run in order: content, then contact, then the selected type. The first
			// failing check shows a toast and stops.
			String content = opinionContent.getText().toString().trim();
			String lType = opinionLinkType.getText().toString().trim();
			if(StringUtil.isEmpty(content)){
				ToastTool.show(this, "请输入反馈内容");
			}else if (StringUtil.isEmpty(lType)) {
				ToastTool.show(this, "请输入联系方式");
			}else if (linkQQ.isChecked()) {
				// A QQ entry longer than 12 characters is rejected before any network lookup; a
				// shorter one goes to checkLinkType, which finishes later through the handler.
				if (lType.length()>12) {
					ToastTool.show(OpinionFeedBackActivity.this, "请输入有效的QQ");
				}else {
					checkLinkType(lType);
				}
			}else {
				// A radio group allows at most one checked button, so at most one of these three
				// blocks sends; if none is checked, nothing happens.
				if (linkPhone.isChecked()) {
					if(StringUtil.isPhoneNumber(lType)){
						sendOpinion(content, 1, lType);
					}else {
						ToastTool.show(this, "手机号码无效");
						return;
					}
				}
				if (linkEmail.isChecked()) {
					if (StringUtil.isEmailAddress(lType)) {
						sendOpinion(content, 2, lType);
					}else {
						ToastTool.show(this, "邮件地址格式不对");
						return;
					}
				}
				if (linkWeixin.isChecked()) {
						if (StringUtil.isValid(lType)) {
						sendOpinion(content, 3, lType);
					}else {
						ToastTool.show(this, "请输入微信号");
					}
				}
				
			}
			
		}
	}
	
	/**
	 * The lookup runs on a new thread because Android does not allow network access on the main
	 * thread; results reach the UI only through handler messages.
	 */
	private void checkLinkType(final String lType){
		final String webUrl = QQUrl+lType;
		new Thread(new Runnable() {
			public void run() {
				try {
					 URL url = new URL(webUrl);   
					 URLConnection conn = url.openConnection();
					 BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
					 String data = "";
					 String line = null;
						while ((line = br.readLine()) != null) {
							// Only lines containing "E" are kept, joined with newlines, so the
							// marker search below sees just those lines.
							if (line.contains("E")) {
								data+=line;
								data+="\n";
							}
					 } 
						br.close();
						// Finds the first `">` and reads the one character after it. For example,
						// a kept line `<r a="b">E1</r>` yields "E", so message 0 (invalid QQ) is
						// sent. When no kept line has the marker, message 2 sends the feedback.
						int index = data.indexOf("\">");
						if(index != -1){
							String substring = data.substring(index + 2, index+3);
							if (substring.equals("E")) {
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
								return;
							}
						}else{
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
							return;
						}
						
				} catch (IOException e) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} 
			}
		}).start();
		
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == MResource.getID(this, "rb_qq")){
			linkQQ.setChecked(true);
		}else if (checkedId == MResource.getID(this, "rb_phone")) {
			linkPhone.setChecked(true);
		}else if (checkedId == MResource.getID(this, "rb_email")) {
			linkEmail.setChecked(true);
		}else if (checkedId == MResource.getID(this, "rb_weixin")) {
			linkWeixin.setChecked(true);
		}
	}
	
	/**
	 * 发送意见
	 */
	public void sendOpinion(String content, int type, String contact) {
		loading.setVisibility(View.GONE);
		Intent intent = new Intent();
		Map<String,String> map = new HashMap<String,String>();
		map.put("title", "");
		map.put("content", content);
		if(type == 1) {//phone
			map.put("phone", contact);
		}else {
			map.put("phone", "");
		}
		if(type == 2) {//mail
			map.put("mail", contact);
		}else {
			map.put("mail", "");
		}
		if(type ==3) {//weixin
			map.put("weixin", contact);
		}else {
			map.put("weixin", "");
		}
		if (type==4) {//qq
			map.put("qq", contact);
		}else {
			map.put("qq", "");
		}
		// Device details as a query-style string, e.g.
		// "model=X&displayWidth=1080&displayHeight=1920&system=9", stored as one plain string
		// inside the JSON.
		String Basic ="model="+Build.MODEL+"&displayWidth="+PhoneUtil.getRealScreenWidth(this)+"&displayHeight="+PhoneUtil.getRealScreenHeight(this)+"&system="+Build.VERSION.RELEASE;
		map.put("uadetail", Basic);

		String feedback = new Gson().toJson(map);
		Log.i("sendOpinion", feedback);
		// The JSON goes back as a one-element String array under "msg", with result code
		// RESULT_FIRST_USER + 1, which is 2.
		intent.putExtra("msg", new String[]{feedback});
		setResult(Activity.RESULT_FIRST_USER+1, intent);
		finish();
	}
}
