/*
 * Opens the app's SQLite database through ORMLite, creates tables for three bean types, and hands
 * out one shared helper instance. Each DAO is created on first request and then cached in a field.
 * close() drops those cached DAOs, so a later getter builds a fresh one. On a schema version
 * change, every table is dropped and rebuilt, so the stored rows are lost.
 */
package com.veltelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The database file name passed to the open helper.
     */
    private static final String DATABASE_NAME = "sqlite_veltelix.db";

    /**
     * Cached DAO for TaskBean rows; it stays null until getTaskDao succeeds, and close() resets it
     * to null.
     */
    private Dao<TaskBean, Integer> taskDao;

    private Dao<UserStatisticBean, Integer> userDao;

    private Dao<SystemStatisticBean, Integer> systemDao;

    /**
     * Process-wide helper created by getHelper; it keeps the Context from the first call.
     */
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        // Schema version 1; raising it makes the open helper run onUpgrade on existing databases.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Creates the three tables in order; if one creation throws, the exception is printed and
        // the tables after it are not created.
        try {
            TableUtils.createTable(connectionSource, TaskBean.class);
            TableUtils.createTable(connectionSource, UserStatisticBean.class);
            TableUtils.createTable(connectionSource, SystemStatisticBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors for tables that do not exist, so the upgrade still
            // reaches onCreate; all stored rows are discarded.
            TableUtils.dropTable(connectionSource, TaskBean.class, true);
            TableUtils.dropTable(connectionSource, UserStatisticBean.class, true);
            TableUtils.dropTable(connectionSource, SystemStatisticBean.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared helper. Only the first caller's Context is used to build it; the Context
     * passed by later callers is ignored.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }

    /**
     * Lazily builds the TaskBean DAO. If getDao throws, the error is printed and null is returned,
     * and the next call tries again.
     */
    public Dao<TaskBean, Integer> getTaskDao() throws android.database.SQLException {

        if (taskDao == null) {
            try {
                taskDao = getDao(TaskBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return taskDao;

    }

    /**
     * Lazily builds the UserStatisticBean DAO. If creation fails, it returns null and retries on
     * the next call.
     */
    public Dao<UserStatisticBean, Integer> getUserDao() throws android.database.SQLException {

        if (userDao == null) {
            try {
                userDao = getDao(UserStatisticBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userDao;

    }

    /**
     * Lazily builds the SystemStatisticBean DAO. If creation fails, it returns null and retries on
     * the next call.
     */
    public Dao<SystemStatisticBean, Integer> getSystemDao() throws android.database.SQLException {

        if (systemDao == null) {
            try {
                systemDao = getDao(SystemStatisticBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return systemDao;

    }

    @Override
    public void close() {
        // Closes the underlying helper first, then clears the cached DAOs so later getters do not
        // reuse DAOs bound to the closed connection.
        super.close();
        taskDao = null;
        systemDao = null;
        userDao = null;
    }
}
