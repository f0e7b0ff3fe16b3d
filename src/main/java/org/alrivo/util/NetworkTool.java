/*
 * One shared instance keeps the application context given to init and asks ConnectivityManager for
 * the active network on each query. init must run before any query, because the context starts
 * null; HttpTool.checkNetwork calls it each time. isNetFileAvailable opens a blocking HTTP
 * connection and reduces every failure to false.
 */
package org.alrivo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {

	private static final NetworkTool instance = new NetworkTool();

	private Context context;

	public static NetworkTool getInstance() {
		return instance;
	}

	public NetworkTool init(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// an activity.
		this.context = context.getApplicationContext();
		return this;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// No active network gives null, which counts here as not connected.
		return info != null && info.isConnected();
	}

	public boolean isAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * "" with no connected network, "WIFI" on Wi-Fi, else the network's type name.
	 */
	public String getNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getTypeName();
	}

	/**
	 * True when the URL answers HTTP 200.
	 */
	public boolean isNetFileAvailable(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Five seconds each to connect and to read; a timeout, a bad URL or any other failure
			// reaches the catch and gives false.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
