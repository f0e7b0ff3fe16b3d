package org.alrivo.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.alrivo.APIBase;

public class FileUtil {

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}

	public static boolean unZip(String zipFile, String destDir) {
		try {
			return unZip(new FileInputStream(zipFile), destDir);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unpacks a zip stream into destDir, over what is there; an entry that would land outside
	 * destDir stops it with false.
	 */
	public static boolean unZip(InputStream zipStream, String destDir) {
		ZipInputStream zis = new ZipInputStream(zipStream);
		try {
			String base = new File(destDir).getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(base)) {
					return false;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(zis, out);
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unpacks each archive over dest in order, then deletes the archives.
	 */
	public static void PatchShell(Context context, String dest, List<String> archives) {
		for (String archive : archives) {
			unZip(archive, dest);
		}
		for (String archive : archives) {
			new File(archive).delete();
		}
	}

	/**
	 * Moves a file, making the parent folders and replacing an old destination.
	 */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		File dest = new File(to);
		if (!src.isFile()) {
			return false;
		}
		dest.getParentFile().mkdirs();
		if (dest.exists()) {
			deleteDir(dest);
		}
		return src.renameTo(dest);
	}

	/**
	 * Puts a copy of the picture at destPath and tells the media scanner of it; name is the
	 * picture's file name.
	 */
	public static void moveFile(Context context, File file, String destPath, String name) throws IOException {
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		copyAndClose(new FileInputStream(file), new FileOutputStream(dest));
		MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
	}

	/**
	 * Unpacks and answers "1" on success, else "0".
	 */
	public static void unzipAsyn(String zipFile, String destDir, APIBase.JSPipelineMessager messager) {
		messager.sendMessage(unZip(zipFile, destDir) ? "1" : "0");
	}

	public static void unzipAsyn(InputStream zipStream, String destDir, APIBase.JSPipelineMessager messager) {
		messager.sendMessage(unZip(zipStream, destDir) ? "1" : "0");
	}

	/**
	 * Downloads params[0] to the file params[1]; answers "200" and the path, or "-1".
	 */
	public static void downFile(List<String> params, APIBase.JSPipelineMessager messager) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params.get(0)).openConnection();
			conn.setConnectTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				messager.sendMessage("-1");
				return;
			}
			File file = new File(params.get(1));
			file.getParentFile().mkdirs();
			copyAndClose(conn.getInputStream(), new FileOutputStream(file));
			messager.sendMessage("200", file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			messager.sendMessage("-1");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts the file params[1] to params[0] as multipart form data in the field "file"; answers
	 * "200" and the reply's body, or "-1".
	 */
	public static void uploadFile(List<String> params, APIBase.JSPipelineMessager messager) {
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			File file = new File(params.get(1));
			InputStream in = new FileInputStream(file);
			conn = (HttpURLConnection) new URL(params.get(0)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				copy(in, out);
				out.writeBytes("\r\n--" + boundary + "--\r\n");
			} finally {
				in.close();
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				messager.sendMessage("-1");
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copyAndClose(conn.getInputStream(), body);
			messager.sendMessage("200", body.toString("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
			messager.sendMessage("-1");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
