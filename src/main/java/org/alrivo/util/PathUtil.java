/*
 * Resolves folders under the app's private files directory and creates a named subfolder when it
 * is missing. getBaseDownloadDir returns the path of the files directory itself.
 */
package org.alrivo.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	/***
	 * 获取应用程序的下载根目录
	 */
	public static String getBaseDownloadDir(Context context) {
		// A null subdirectory gives getFilesDir itself. context must not be null here, because
		// getApplicationInternalStorage then returns null and getAbsolutePath would throw.
		return PathUtil.getApplicationInternalStorage(context, null)
				.getAbsolutePath();
	}
	
	public static File getApplicationInternalStorage(Context context, String subDirectory) {
		File dir = null;
		if(context != null) {
			dir = context.getFilesDir();
			// A null or empty subdirectory means the files directory itself. mkdirs also creates
			// missing parents, e.g. for "a/b". Its result is not checked, so the returned File may
			// not exist.
			if(subDirectory != null && !subDirectory.equalsIgnoreCase("")) {
				dir = new File(dir.getAbsolutePath() + File.separator + subDirectory);
				if(!dir.exists()){ dir.mkdirs();}
			}
		}
		return dir;
	}

}
