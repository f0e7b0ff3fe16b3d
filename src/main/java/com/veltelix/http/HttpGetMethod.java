/*
 * Lazily created singleton that runs GET requests through HttpTool and forwards the StringHandler
 * outcome to a HttpResultInterface: success passes the body, failure passes status code, body and
 * throwable.
 */
package com.veltelix.http;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import org.alrivo.util.HttpTool;
import org.alrivo.util.StringHandler;

public class HttpGetMethod {
	private static HttpGetMethod httpMethod;

	public static HttpGetMethod getInstance() {
		if (httpMethod == null) {
			synchronized (HttpGetMethod.class) {
				if (httpMethod == null) {
					httpMethod = new HttpGetMethod();
				}
			}
		}
		return httpMethod;
	}

	public void httpGet(Context context, LinearLayout loadinglayout,
			final HttpResultInterface httpResult, String url) {
		HttpTool.get(context, url, new StringHandler(loadinglayout) {
			@Override
			public void success(String response) {
				httpResult.onHttpSuccess(response);
			}

			@Override
			public void failure(int statusCode, String responseString, Throwable e) {
				httpResult.onHttpError(statusCode, responseString, e);
			}
		});
	}
	
	/**
	 * Does nothing when HttpTool reports no network, so the callback is never invoked then;
	 * otherwise logs the URL and requests it without a loading layout.
	 */
	public void getQQUnionid(Context context,String url,HttpResultInterface httpResult) {
		if (HttpTool.checkNetwork(context)) {
			Log.i("URL",url);
			httpGet(context,null, httpResult,url);
		}
	}
}
