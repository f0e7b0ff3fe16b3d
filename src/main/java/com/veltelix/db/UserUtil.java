package com.veltelix.db;

public class UserUtil {
    /**
     * Every user event row as a JSON array; "[]" for no rows or on any error.
     */
    public static String list(DatabaseHelper helper) {
        return SystemUtil.listAll(helper.getUserDao());
    }
}
