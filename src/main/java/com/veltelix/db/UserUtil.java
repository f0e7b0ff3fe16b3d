package com.veltelix.db;

import android.database.SQLException;

import com.google.gson.Gson;

import java.util.List;

public class UserUtil {
    /**
     * Every user event row as a JSON array; "[]" for no rows or on any error.
     */
    public static String list(DatabaseHelper helper) {
        try {
            List<UserStatisticBean> list = helper.getUserDao().queryForAll();
            if (list != null && list.size() > 0) {
                return new Gson().toJson(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return "[]";
    }
}
