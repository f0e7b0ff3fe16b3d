/*
 * setDebugMode and init do nothing; level calls only add to events.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for Umeng's game analytics agent: its events are kept with MobclickAgent's.
 */
public class UMGameAgent extends MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void startLevel(String level) {
        record("startLevel", level, null, null);
    }

    public static void failLevel(String level) {
        record("failLevel", level, null, null);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level, null, null);
    }
}
