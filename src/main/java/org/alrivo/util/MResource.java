/*
 * Looks resource ids up by name and type through getIdentifier in the app's own package, so
 * callers can reach resources without the generated R class. getIdentifier gives 0 when no
 * resource of that name and type exists, so each getter here can return 0.
 */
package org.alrivo.util;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class MResource {

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getID(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getStyle(Context context, String name) {
		return get(context, name, "style");
	}

	public static int getDrawable(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getRAW(Context context, String name) {
		return get(context, name, "raw");
	}

	public static int getString(Context context, String name) {
		return get(context, name, "string");
	}
}
