/*
 * Builds request URLs by joining a domain with a path and, for GET, an encoded query string.
 */
package com.veltelix.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class API {

	/**
	 * Appends a query string only when the map has entries, so a null or empty map yields
	 * domain+path unchanged.
	 */
	public static String getDomainUrl(String domain, String path, Map<String, Object> map) {
		StringBuilder stringBuilder = new StringBuilder(domain);
		stringBuilder.append(path);
		if (map != null && map.size() > 0) {
			stringBuilder.append("?").append(API.param(map));
		}
		return stringBuilder.toString().trim();
	}

	public static String getPostDomainUrl(String domain, String path) {
		StringBuilder stringBuilder = new StringBuilder(domain);
		stringBuilder.append(path);
		return stringBuilder.toString().trim();
	}

	/**
	 * Each value's toString is URL-encoded as UTF-8 while keys go in as given, pairs are joined by
	 * '&' in map iteration order, and the final substring drops the trailing '&'; e.g. {a="x y"}
	 * gives "a=x+y".
	 */
	public static String param(Map<String, Object> map) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				stringBuilder.append( entry.getKey() +"="+ URLEncoder.encode(entry.getValue().toString(),"utf-8"));
				stringBuilder.append("&");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String query = stringBuilder.toString().trim();
		Log.i("URL",query);
		return query.substring(0, query.length() - 1);
	}
}
