/*
 * Lazily created singleton that sends POSTs through HttpTool with "utf-8" and hands the outcome to
 * a HttpResultInterface. The two push methods read an event list string from the database helper,
 * wrap it as a single parameter and post it with empty callbacks, so their results are dropped.
 */
package com.veltelix.http;

import android.content.Context;
import android.widget.LinearLayout;

import com.veltelix.db.DatabaseHelper;
import com.veltelix.db.SystemUtil;
import com.veltelix.db.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.util.HttpTool;
import org.alrivo.util.StringHandler;

public class HttpPostMethod {
	private static HttpPostMethod httpMethod;

	public static HttpPostMethod getInstance() {
		if (httpMethod == null) {
			synchronized (HttpPostMethod.class) {
				if (httpMethod == null) {
					httpMethod = new HttpPostMethod();
				}
			}
		}
		return httpMethod;
	}

	public void httpPost(Context context, LinearLayout loadinglayout,
			final HttpResultInterface httpResult, String url,
			Map<String, Object> params) {

		// The push methods pass null for the loading layout, which is handed to StringHandler
		// unchanged.
		HttpTool.post(context, url, params, new StringHandler(loadinglayout) {
			@Override
			public void success(String response) {
				httpResult.onHttpSuccess(response);
			}

			@Override
			public void failure(int statusCode, String responseString, Throwable e) {
				httpResult.onHttpError(statusCode, responseString, e);
			}
		},"utf-8");
	}

	public void pushSystemEvent(CocosActivity context, DatabaseHelper helper) {
		// The whole string from SystemUtil.list travels as one map entry, not one parameter per
		// record.
		String list = SystemUtil.list(helper);
		String url = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("", list);
		httpPost(context, null, new HttpResultInterface() {

			@Override
			public void onHttpSuccess(String result) {

			}

			@Override
			public void onHttpError(int statusCode, String responseString, Throwable e) {
	
			}
		}, url, map);
	}

	public void pushOperEvent(CocosActivity context, DatabaseHelper helper) {
		String url = "";
		// Same flow as pushSystemEvent, with the string taken from UserUtil.list.
		String list = UserUtil.list(helper);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("", list);
		httpPost(context, null, new HttpResultInterface() {

			@Override
			public void onHttpSuccess(String result) {

			}

			@Override
			public void onHttpError(int statusCode, String responseString, Throwable e) {

			}
		}, url, map);
	}

}
