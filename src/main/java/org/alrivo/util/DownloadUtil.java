/*
 * Supports downloads in two ways. It runs pre-download checks on free storage, network
 * availability and network type. It also resolves a task's package URL by fetching the task path
 * and reading a JSON reply. Each failure while resolving is written to the task's status through
 * TaskUtil and, in most cases, also sent to JS through the messager under the same error word. An
 * empty string tells the caller that no URL was found.
 */
package org.alrivo.util;

import android.content.Context;
import android.os.StatFs;

import com.veltelix.db.DatabaseHelper;
import com.veltelix.db.TaskBean;
import com.veltelix.db.TaskUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.cocos2dx.javascript.CocosActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.alrivo.APIBase;
import org.alrivo.Network;

public class DownloadUtil {

	/**
	 * 检测下载条件
	 */
	public static boolean checkDownload(CocosActivity context, int type) {
		if (!isValidStorageFree(context, 200L)
				|| !(NetworkTool.getInstance().init(context).isAvailable())
				|| checkNetworkType(context, type)) {
			return true;
		}
		return false;
	}

	/**
	 * 检测网络类型
	 */
	private static boolean checkNetworkType(CocosActivity cocosActivity, int type) {
		String network = new Network(cocosActivity)
				.getNetworkType();
		if ("0".equals(network) || type == 0
				|| (type == 1 && network.equals("2"))
				|| (type == 2 && network.equals("1"))) {
			return true;
		}
		return false;
	}

	/**
	 * 检测存储设备
	 */
	public static boolean isValidStorageFree(Context context, long minFreeBytes) {
		boolean res = false;
		StatFs state = getDownloadDirStatFs(context);
		if (state != null) {
			long blockSize = state.getBlockSize();
			long blocks = state.getBlockCount();
			long availableBlocks = state.getAvailableBlocks();
			long free = availableBlocks * blockSize;
			if (free > minFreeBytes) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 检测存储使用空间
	 */
	public static StatFs getDownloadDirStatFs(Context context) {
		StatFs fs = null;
		try {
			// Any failure to stat the download directory is swallowed, and callers receive null.
			fs = new StatFs(PathUtil.getBaseDownloadDir(context));
		} catch (Exception e) {
		}
		return fs;
	}

	/**
	 * 获取下载地址
	 */
	public static String getDownloadURL(Context context, TaskBean task,
			APIBase.JSPipelineMessager messager, int type, DatabaseHelper helper) {
		// A null task, or one with an empty path, returns "" without messaging JS; only a non-null
		// task gets the "error-net" status.
		if (task == null || StringUtil.isEmpty(task.getPath())) {
			if (task != null) {
				TaskUtil.updateTaskStatus(task.getTask_id(),
						"error-net", 0, "", "", "", helper);
			}
			return "";
		}
		String path = task.getPath();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				if (is != null) {
					// The whole reply body is read and decoded as UTF-8 before any JSON parsing.
					String json = changeInputStream(is, "utf-8");
					try {
						JSONObject jsonObject = new JSONObject(json);
						int result = jsonObject.getInt("result");
						// Only a result of 1 yields packageUrl. Any other result, a missing key or
						// bad JSON falls through to "error-denied".
						if (result == 1) {
							return jsonObject.getString("packageUrl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				messager.sendMessage(task.getTask_id(),
						"error-denied");
				TaskUtil.updateTaskStatus(task.getTask_id(),
						"error-denied", 0, "", "", "",
						helper);
			} else {
				TaskUtil.updateTaskStatus(task.getTask_id(),
						"error-server", 0, "", "", "",
						helper);
				messager.sendMessage(task.getTask_id(),
						"error-server");
			}
		} catch (MalformedURLException e) {
			messager.sendMessage(task.getTask_id(),
					"error-net");
			TaskUtil.updateTaskStatus(task.getTask_id(),
					"error-net", 0, "", "", "", helper);
			e.printStackTrace();
		} catch (ProtocolException e) {
			messager.sendMessage(task.getTask_id(),
					"error-net");
			TaskUtil.updateTaskStatus(task.getTask_id(),
					"error-net", 0, "", "", "", helper);

			e.printStackTrace();
		} catch (IOException e) {
			messager.sendMessage(task.getTask_id(),
					"error-io");
			TaskUtil.updateTaskStatus(task.getTask_id(),
					"error-io", 0, "", "", "", helper);

			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of packageUrl.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	/**
	 * Reads the stream in chunks of up to 1024 bytes until end of stream. An I/O error leaves the
	 * result "", which the JSON parse then rejects.
	 */
	private static String changeInputStream(InputStream is, String encode) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = "";
		if (is != null) {
			try {
				while ((len = is.read(data)) != -1) {
					bos.write(data, 0, len);
				}
				result = new String(bos.toByteArray(), encode);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
