package com.veltelix.db;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.alrivo.util.StringUtil;

/**
 * Keeps a static in-memory map from task_id to TaskBean that mirrors the task table. TaskUtil
 * fills it after loading rows and updates it after each successful write. isStop reads a task's
 * status from this map, not from the database.
 */
public class TaskResponse implements Serializable {

    /**
     * Merges loaded tasks into the map; a bean whose id is already present replaces the old entry,
     * and a null or empty list changes nothing.
     */
    public static void addTasks(List<TaskBean> listTask) {
        if (listTask != null && listTask.size() > 0) {
            for (TaskBean bean : listTask) {
                downMap.put(bean.getTask_id(), bean);
            }
        }
    }
    /**
     * Treats a task as stopped unless it is in the map with status "downloading" or "waiting". An
     * id that is unknown to the map, for example "x_1", also gives true.
     */
    public static boolean isStop(String task_id) {
        boolean stop = true;
        TaskBean bean = downMap.get(task_id);
        if (bean != null) {
            Log.i("executorService","stop===bean!=null"+bean.getStatus());
            if ("downloading".equals(bean.getStatus())||"waiting".equals(bean.getStatus())) {
                stop = false;
                Log.i("executorService","stop===false");
            }else{
                Log.i("executorService","stop===true");
            }
        }
        return stop;
    }

    public static void create(TaskBean task) {
        if (task != null) {
            downMap.put(task.getTask_id(), task);
        }
    }

    /**
     * Returns without change when StringUtil.isValid rejects the id; otherwise it removes the
     * first entry whose key equals task_id, which has the same effect as removing that key.
     */
    public static void delete(String task_id) {
        if (!StringUtil.isValid(task_id)) {
            return;
        }
        Iterator<Map.Entry<String, TaskBean>> iter = downMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, TaskBean> entry = iter.next();
            String key = entry.getKey();
            if (task_id.equals(key)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Changes only tasks already in the map, and only status, priority and loginKey; the signKey
     * and path written to the database by TaskUtil are not copied into the cached bean.
     */
    public static void updateTask(String task_id, String status, int priority, String loginKey) {
        TaskBean bean = downMap.get(task_id);
        if (bean != null) {
            bean.setStatus(status);
            bean.setPriority(priority);
            bean.setLoginkey(loginKey);
            downMap.put(task_id, bean);
        }
    }

    /**
     * Shared mutable cache keyed by task_id, holding the same bean instances that updateTask
     * changes in place.
     */
    public static Map<String, TaskBean> downMap = new HashMap<>();
}
