package com.veltelix.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class API {

	/**
	 * Appends a query string only when the map has entries, so a null or empty map yields
	 * domain+str unchanged.
	 */
	public static String getDomainUrl(String domain, String str, Map<String, Object> map) {
		StringBuilder stringBuilder = new StringBuilder(domain);
		stringBuilder.append(str);
		if (map != null && map.size() > 0) {
			stringBuilder.append("?").append(API.param(map));
		}
		String str2 = stringBuilder.toString().trim();
		return str2;
	}

	public static String getPostDomainUrl(String domain, String str) {
		StringBuilder stringBuilder = new StringBuilder(domain);
		stringBuilder.append(str);
		String str2 = stringBuilder.toString().trim();
		return str2;
	}

	/**
	 * Builds "k=v&k=v" with URL-encoded values but raw keys; the final substring drops the
	 * trailing "&", so an empty map throws because the length is zero.
	 */
	public static String param(Map<String, Object> map) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// A null value throws a NullPointerException here.
				stringBuilder.append( entry.getKey() +"="+ URLEncoder.encode(entry.getValue().toString(),"utf-8"));
				stringBuilder.append("&");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String str = stringBuilder.toString().trim();
		Log.i("URL",str);
		return str.substring(0, str.length() - 1);
	}
}
