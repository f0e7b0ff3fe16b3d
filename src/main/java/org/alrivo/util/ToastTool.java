/*
 * Shows long-duration toasts from either a text string or a string resource id.
 */
package org.alrivo.util;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {

	
	public static void show(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		return;
	}
	
	
	public static void show(Context context,int resId){
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		return;
	}
	
}
