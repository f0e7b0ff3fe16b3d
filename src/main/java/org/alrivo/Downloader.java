/*
 * Bridges script-side download requests to a background file downloader. onRequest hands each
 * action to the UI thread, where tasks are created, listed, queued or stopped through TaskUtil and
 * the task database. config must run before any download is queued, because it sets the network
 * mode, the messager used for status callbacks, and a fixed-size thread pool fed by a priority
 * queue. Tasks reach the pool in one of two ways: all at once from startDownload, which picks the
 * stored tasks marked waiting or downloading, or one at a time from prepareDownloading once
 * startDownload has run. Each pool job streams the URL into a file, reports status strings through
 * the messager, records the same status in the database, and then moves the file to its
 * destination.
 */
package org.alrivo;

import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.veltelix.db.DatabaseHelper;
import com.veltelix.db.TaskBean;
import com.veltelix.db.TaskResponse;
import com.veltelix.db.TaskUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.util.ComparePriority;
import org.alrivo.util.DownloadUtil;
import org.alrivo.util.FileUtil;
import org.alrivo.util.PathUtil;
import org.alrivo.util.RunnablePriority;
import org.alrivo.util.StringUtil;

public class Downloader extends APIBase {
	//watting|downloading|finish
    public static final String not_ready="not-ready";//任务未准备
    public static final String waiting="waiting";//任务等待下载中
    public static final String downloading="downloading";//任务下载中
    public static final String finish="finish";//任务下载完成
    public static final String error_env="error-env";//网络,存储异常
    public static final String error_denied="error-denied";//应用未获得存储权限
    public static final String error_net="error-net";//网络异常
    public static final String error_server="error-server";//服务器异常,或者资源不存在
    public static final String error_io="error-io";//文件载入或写入异常
	// 网络配置
	private int networkConfig; // 网络配置
	/**
	 * Rebuilt by each config call; the previous pool is shut down, which lets jobs it already
	 * accepted finish but takes no new ones.
	 */
	private ThreadPoolExecutor threadPoolExecutor = null;
	/**
	 * Orders pending jobs with ComparePriority using the priority given to RunnablePriority, so
	 * once all threads are busy the waiting jobs are not taken in arrival order.
	 */
	private PriorityBlockingQueue<Runnable> workQueue;
	private CocosActivity context;
	private DatabaseHelper helper;
	private APIBase.JSPipelineMessager messager;
	/**
	 * Set by startDownload and never cleared here; until then prepareDownloading only marks tasks
	 * waiting, leaving them for the bulk start to queue.
	 */
	private boolean startDownload = false;

	public Downloader(final CocosActivity cocosActivity) {
		super(cocosActivity);
		context = cocosActivity;
		helper = DatabaseHelper.getHelper(cocosActivity);
	}

	@Override
	public String onRequest(String action, List<String> params, String fullParam, APIBase.JSPipelineMessager messager) {
		switch (action) {
		case "config": {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					config(params, messager);
				}
			});
			break;
		}
		case "createTask": {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String funString = TaskUtil.createTask(params, helper);
					messager.sendMessage(funString);
				}
			});
			break;
		}
		case "deleteTask": {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int res = TaskUtil.deleteTask(params, helper);
						Log.i("deleteTask", res+"");
						// The reply is 1 whatever count deleteTask returns; the count is only
						// logged.
						messager.sendMessage("1");
					}
				});
			break;
		}
		case "listTask": {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("listTask", TaskUtil.listTask(helper));
					messager.sendMessage(TaskUtil.listTask(helper));
				}
			});
			break;
		}
		case "prepareDownloading": {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("listTask", "prepareDownloading");
					prepareDownloading(params);
				}
			});
			break;
		}
		case "stopTask": {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopTask(params);
				}
			});
			break;
		}
		case "startDownload": {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startDownload();
				}
			});
			break;
		}
		default:
			break;
		}
		return null;
	}

	/**
	 * Expects params[0] as the network mode and params[1] as the thread count, both integers.
	 * networkConfig and the messager are stored before the count is parsed, so a bad count still
	 * updates them but keeps the old pool. A NumberFormatException is only printed.
	 */
	private void config(List<String> params, APIBase.JSPipelineMessager messager) {
		try {
			networkConfig = Integer.parseInt(params.get(0));
			this.messager = messager;
			int maxDownTaskCount = Integer.parseInt(params.get(1));
			// 1000 is only the initial capacity; PriorityBlockingQueue grows as needed, so the
			// pool does not reject jobs for a full queue.
			workQueue = new PriorityBlockingQueue<>(1000, new ComparePriority());
			if (threadPoolExecutor != null) {
				threadPoolExecutor.shutdown();
			}
			// Core and maximum sizes are equal, so the pool keeps maxDownTaskCount threads; for
			// example, "3" runs three downloads at once, and further jobs wait in workQueue.
			threadPoolExecutor = new ThreadPoolExecutor(maxDownTaskCount, maxDownTaskCount, 5, TimeUnit.SECONDS, workQueue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 开始下载 先获取下载的东西，
	private void startDownload() {
		startDownload = true;
		List<TaskBean> downList = getDownFiles();
		Log.i("Downloader", "statr==" + downList.size());
		if(downList!=null&&downList.size()>0)
		for (TaskBean taskBean : downList) {
			if(messager!=null&&taskBean!=null){
				startDownload(taskBean, "startDownload");
			}
		}
	}
	
	//准备下载，首先更新任务状态
	private void prepareDownloading(List<String> params) {
		String taskId = params.get(0);
		String ruleChecker = "";
		String path="";
		if (params.size() > 3) {
			ruleChecker = params.get(3);
		}
		if (params.size() > 4) {
			path =params.get(4);
		}
		TaskBean taskBean=TaskUtil.gettaskById(taskId, helper);
		Log.i("prepareDownloading", (taskBean != null ? taskBean.getStatus() : null)+"");
		if(taskBean!=null){
			String status = taskBean.getStatus();
			if (!"waiting".equalsIgnoreCase(status)&& !"downloading".equalsIgnoreCase(status)) {
				TaskUtil.updateTaskStatus(taskId,"waiting",Integer.parseInt(params.get(2)),"",ruleChecker,path,helper);
				TaskBean updatedTask=TaskUtil.gettaskById(taskId, helper);
				if(updatedTask!=null&&messager!=null){
					if(startDownload){
						Log.i("prepareDownloading", taskBean.getTask_id()+"-------------------jiaru");
						startDownload(updatedTask, "prepareDownloading");
					}
				}
			}
        }
	}
	
	/**
	 * Tells the script side the task is waiting, then submits a job ranked by the task's priority.
	 * It relies on config having set the messager and the pool.
	 */
	private void startDownload(TaskBean taskBean,String out) {
		Log.i("Downloader",out+"----"+taskBean.getTask_id());
		messager.sendMessage(taskBean.getTask_id(),waiting);
		threadPoolExecutor.execute(new RunnablePriority(taskBean.getPriority()) {
			@Override
			public void run() {
				downFile(taskBean);
			}
		});
	}

	/**
	 * Only writes not-ready for the task. Running jobs stop only through their own
	 * TaskResponse.isStop checks, made before connecting and whenever progress reaches a new whole
	 * percent.
	 */
	private void stopTask(List<String> params) {
		String taskId=params.get(0);
		TaskUtil.updateTaskStatus(taskId,not_ready,0,"","","",helper);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onPause() {
		
		
	}

	@Override
	public void onResume() {
	
	}
	/**
	 * 找到数据库里需要下载的东西
	 */
	public List<TaskBean> getDownFiles() {
		List<TaskBean> downList = new ArrayList<TaskBean>();
		try {
			List<TaskBean> taskList = helper.getTaskDao()
					.queryForAll();
			if (taskList != null && taskList.size() > 0) {
				for (TaskBean task : taskList) {
					if(task==null) continue;
					//根据来决定下载那些任务
					if ("waiting".equalsIgnoreCase(task.getStatus())|| "downloading"
							.equalsIgnoreCase(task.getStatus())) {
						downList.add(task);

					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return downList;
	}


	/**
	 * 下载文件
	 */
	@SuppressWarnings("unused")
	private void downFile(TaskBean taskBean) {
		Log.i("Downloader", "taskBean==" + taskBean.getTask_id() + "--" + taskBean.getPriority());
		// A true result means downloading is not allowed now, so the task becomes error-env with
		// the network mode attached.
		if (DownloadUtil.checkDownload(context, networkConfig)) { // 不能下载
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_env, 0, "","","",helper);
			messager.sendMessage(taskBean.getTask_id(),error_env,networkConfig+"");
			return;
		}
		Log.i("Downloader", "下载条件符合1");
		if (taskBean == null || StringUtil.isEmpty(taskBean.getTask_id())) {
			messager.sendMessage(taskBean.getTask_id(),error_env,networkConfig+"");
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_env, 0, "","","",helper);
			return;
		}
		Log.i("Downloader", "下载条件符合2");
		// 应该检查是否为停止状态
		if (TaskResponse.isStop(taskBean.getTask_id()) ) {
			Log.i("Downloader", "stop===");
			messager.sendMessage(taskBean.getTask_id(), not_ready);
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), not_ready, 0, "","","",helper);
			return;
		}

		Log.i("Downloader", "下载条件符合==taskbean");
		String path = DownloadUtil.getDownloadURL(context, taskBean,messager,networkConfig,helper);
		if (StringUtil.isEmpty(path)){
			return;
		}
		Log.i("Downloader", "下载path==正常=="+path);
		// Bytes are written to the getTep file and moved to the getDest file after a complete
		// transfer; both are relative to the base download directory.
		File file = new File(PathUtil.getBaseDownloadDir(context) + File.separator + taskBean.getTep());
		File baseDir = new File(PathUtil.getBaseDownloadDir(context) + File.separator);
		File destFile = new File(PathUtil.getBaseDownloadDir(context) + File.separator + taskBean.getDest());
		// Rejects names that resolve outside the base directory, such as ones climbing out with
		// .., before any file or folder is created.
		if (!isInsideDir(baseDir, file) || !isInsideDir(baseDir, destFile)) {
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_io, 0, "","","",helper);
			messager.sendMessage(taskBean.getTask_id(),error_io);
			return;
		}
		if (file.exists()) {
			file.deleteOnExit();
		}
        // Creates missing parent folders so FileOutputStream can open a name that contains
        // subdirectories.
        if(!file.getParentFile().exists())
        	file.getParentFile().mkdirs();
		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setConnectTimeout(5 * 1000);
			// A read timeout raises an InterruptedIOException rather than a SocketException, so
			// the catches below report it as error-io.
			connection.setReadTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Encoding", "UTF-8");
			connection.connect();
			// Any response code other than 200 is reported as error-net.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 建立连接
				Log.i("Downloader", "connection==200");
				// getContentLength returns -1 when the server sends no length.
				int fileSize = connection.getContentLength();// 根据响应获取文件大小
				input = connection.getInputStream();
				output = new FileOutputStream(file);
				input = connection.getInputStream();
				byte data[] = new byte[10 * 1024];
				int total = 0;
				int newPercent = 0;
				messager.sendMessage(taskBean.getTask_id(),downloading,""+total,""+fileSize);
				if (TaskResponse.isStop(taskBean.getTask_id())) {
					messager.sendMessage(taskBean.getTask_id(),not_ready);
					TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
					return;
				}
				TaskUtil.updateTaskStatus(taskBean.getTask_id(), downloading, 0, "","","",helper);
				int count = 0;
				//开始下载
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					total += count;
					// Widened to long so that total * 100 cannot overflow past about 21 MB; for
					// example, 5242880 of 10485760 bytes gives 50. Progress is sent and the stop
					// flag checked only when this integer percent rises, roughly once per percent.
					int percent = (int) (total * 100L / fileSize);// 该长度占文件总长度的比例
					if (percent <= newPercent)
						continue;
					newPercent = percent;
					if (TaskResponse.isStop(taskBean.getTask_id())) {
						messager.sendMessage(taskBean.getTask_id(),not_ready);
						TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
						// break rather than return, so the check after the loop reports the stop
						// and returns before the move.
						break;
					}
					messager.sendMessage(taskBean.getTask_id(),downloading,""+total,""+fileSize);
					Log.i("Downloader", "taskId:" + taskBean.getTask_id()
							+ "  " + newPercent + "%[" + total + "/"
							+ fileSize + "]");
				}
				// Catches a stop seen in the last chunk, so a stopped task is never moved or
				// marked finished.
				if (TaskResponse.isStop(taskBean.getTask_id())) {
					messager.sendMessage(taskBean.getTask_id(),not_ready);
					TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
					return;
				}
				// Only a complete, unstopped transfer reaches the move; a failed move leaves the
				// task error-io.
				boolean moved=FileUtil.moveFile(PathUtil.getBaseDownloadDir(context)+ File.separator + taskBean.getTep(), PathUtil.getBaseDownloadDir(context)+ File.separator + taskBean.getDest());
				Log.i("Downloader", "moved=="+moved);
				if(moved){
					TaskUtil.updateTaskStatus(taskBean.getTask_id(), finish, 0, "","","",helper);
					messager.sendMessage(taskBean.getTask_id(),finish);
				}else {
					TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_io, 0, "","","",helper);
					messager.sendMessage(taskBean.getTask_id(),error_io);
				}
			} else {
				messager.sendMessage(taskBean.getTask_id(),error_net);
				TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			messager.sendMessage(taskBean.getTask_id(),error_net);
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
		} catch (ProtocolException e) {
			e.printStackTrace();
			messager.sendMessage(taskBean.getTask_id(),error_net);
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			messager.sendMessage(taskBean.getTask_id(),error_io);
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_io, 0, "","","",helper);
		} catch (SocketException e) {
			e.printStackTrace();
			Log.i("downFile",e.getMessage());
			messager.sendMessage(taskBean.getTask_id(),error_net);
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_net, 0, "","","",helper);
		}  catch (IOException e) {
			e.printStackTrace();
			messager.sendMessage(taskBean.getTask_id(),error_io);
			TaskUtil.updateTaskStatus(taskBean.getTask_id(), error_io, 0, "","","",helper);
		} finally {
			try {
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended so that a sibling such as /data/dl2 does not count as inside /data/dl,
	 * and the base directory itself also fails. Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File target) {
		try {
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
