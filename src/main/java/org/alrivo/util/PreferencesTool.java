/*
 * Every read and write opens the same private SharedPreferences file by name, so a value set
 * anywhere is seen by any caller with a context. Each put commits synchronously, so the value is
 * on disk when the call returns and the calling thread waits for that write.
 */
package org.alrivo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings of the app, kept in one SharedPreferences file.
 */
public class PreferencesTool {

	private static final String NAME = "preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key is unset.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	/**
	 * The default comes back only when the key is missing; a key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return get(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}
}
