/*
 * Builds a new AsyncHttpClient for each request with the given timeout, 30 seconds by default, and
 * hands GET or form POST calls to it, with the handler receiving the answer. checkNetwork asks
 * NetworkTool and initializes it with the context on every call.
 */
package org.alrivo.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

/**
 * HTTP requests through android-async-http; the handler answers on the caller's looper.
 */
public class HttpTool {

	/**
	 * Milliseconds, as passed to setTimeout.
	 */
	private static final int TIMEOUT = 30000;

	private static AsyncHttpClient newClient(int timeout) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		return client;
	}

	public static void get(Context context, String url, ResponseHandlerInterface handler) {
		get(context, url, TIMEOUT, handler);
	}

	public static void get(Context context, String url, int timeout, ResponseHandlerInterface handler) {
		newClient(timeout).get(context, url, handler);
	}

	public static void post(Context context, String url, Map<String, Object> params,
			ResponseHandlerInterface handler, String... encoding) {
		post(context, url, TIMEOUT, params, handler, encoding);
	}

	/**
	 * Posts params as a form; the first encoding given, if any, is the form's encoding.
	 */
	public static void post(Context context, String url, int timeout, Map<String, Object> params,
			ResponseHandlerInterface handler, String... encoding) {
		RequestParams requestParams = new RequestParams();
		// Only encoding[0] is used and any further values are ignored; with none, the
		// RequestParams default encoding stays.
		if (encoding.length > 0) {
			requestParams.setContentEncoding(encoding[0]);
		}
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Every value goes in as text through String.valueOf, so 5 becomes "5" and a null
				// value becomes "null".
				requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		newClient(timeout).post(context, url, requestParams, handler);
	}

	/**
	 * True when a network is connected.
	 */
	public static boolean checkNetwork(Context context) {
		return NetworkTool.getInstance().init(context).isConnected();
	}
}
