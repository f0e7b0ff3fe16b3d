package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's SDK set-up: there is no Umeng service here, so set-up only counts its
 * calls.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static int initCount = 0;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initCount++;
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
