/*
 * Runs create, read, update and delete operations on the task table through DatabaseHelper's
 * TaskBean DAO. After each write that affects at least one row, it mirrors the change into
 * TaskResponse.downMap. Each method catches both the runtime android.database.SQLException and
 * ORMLite's checked java.sql.SQLException, prints the error, and returns a fallback value instead
 * of throwing.
 */
package com.veltelix.db;

import android.database.SQLException;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class TaskUtil {
    /**
     * Reads every task row, puts the rows into the cache, and returns them as a JSON array. It
     * returns "[]" when the table is empty or a query fails, and in that case leaves the cache
     * unchanged.
     */
    public static String listTask(DatabaseHelper helper) {
        try {
            List<TaskBean> listTask = helper.getTaskDao().queryForAll();
            if (listTask != null && listTask.size() > 0) {
                TaskResponse.addTasks(listTask);
                return new Gson().toJson(listTask);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return "[]";
    }

    public static void updateTaskStatus(String task_id, String status, int priority,
                                        String loginKey, String signKey, String path, DatabaseHelper helper) {

        UpdateBuilder<TaskBean, Integer> updateBuilder;
        try {
            updateBuilder = helper.getTaskDao().updateBuilder();
            // Matches rows by the task_id column, so every row with that id receives the five new
            // column values.
            updateBuilder.where().eq("task_id", task_id);
            updateBuilder.updateColumnValue("status", status);
            updateBuilder.updateColumnValue("priority", priority);
            updateBuilder.updateColumnValue("loginKey", loginKey);
            updateBuilder.updateColumnValue("signKey", signKey);
            updateBuilder.updateColumnValue("path", path);
            int code = updateBuilder.update();
            // The cache is updated only when at least one row changed, so an id that is not in the
            // table leaves downMap alone.
            if (code > 0) {
                TaskResponse.updateTask(task_id, status, priority, loginKey);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the task id at index 0 of listPara. It returns the number of rows deleted, or 0 when
     * none matched or an error occurred.
     */
    public static int deleteTask(List<String> listPara, DatabaseHelper helper) {
        String task_id = listPara.get(0);
        DeleteBuilder<TaskBean, Integer> deleteBuilder;
        try {
            deleteBuilder = helper.getTaskDao().deleteBuilder();
            deleteBuilder.where().eq("task_id", task_id);
            int code = deleteBuilder.delete();
            if (code > 0) {
                TaskResponse.delete(task_id);
            }
            return code;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the first row whose task_id matches, or null when there is no match or the query
     * fails; the cache is not consulted.
     */
    public static TaskBean gettaskById(String task_id, DatabaseHelper helper) {

        QueryBuilder<TaskBean, Integer> builder;
        try {
            builder = helper.getTaskDao().queryBuilder();
            builder.where().eq("task_id", task_id);
            List<TaskBean> listTask = builder.query();
            if (listTask != null && listTask.size() > 0) {
                return listTask.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects file_id, followed by three more values, at indexes 0 to 3 of listPara. It builds the
     * task id as the current milliseconds, an underscore and the file_id, so 12345 and "abc" give
     * "12345_abc".
     */
    public static String createTask(List<String> listPara, DatabaseHelper helper) {
        String file_id = listPara.get(0);
        String task_id = System.currentTimeMillis() + "_" + file_id;
        // The new bean gets the literal "not-ready", an empty string and 0, with listPara index 0
        // passed again as the file id.
        TaskBean bean = new TaskBean(task_id, listPara.get(0), "not-ready", "",listPara.get(1),
                listPara.get(2) ,listPara.get(3) ,0);
        try {
            int code = helper.getTaskDao().create(bean);
            if (code > 0) {
                TaskResponse.create(bean);
            }
            // Returns the generated id even when create reports zero rows, in which case the task
            // is not cached; an exception makes the method return "".
            return task_id;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return "";
    }

}
