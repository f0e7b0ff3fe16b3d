package com.veltelix.db;

import android.database.SQLException;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class SystemUtil {
    /**
     * Every system event row as a JSON array; "[]" for no rows or on any error.
     */
    public static String list(DatabaseHelper helper) {
        return listAll(helper.getSystemDao());
    }

    /**
     * Every row of the DAO's table as a JSON array; "[]" for no rows or on any error.
     */
    static String listAll(Dao<?, Integer> dao) {
        try {
            List<?> list = dao.queryForAll();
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
