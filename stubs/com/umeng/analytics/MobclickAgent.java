/*
 * setScenarioType and openActivityDurationTrack change nothing here, and a context is kept only as
 * its class's simple name, so two activities sharing that name record alike.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent: nothing is sent anywhere; each event it is given is kept
 * in events as "kind|name|attributes|value".
 */
public class MobclickAgent {

    public static final List<String> events = new ArrayList<String>();

    public enum EScenarioType {
        E_UM_NORMAL, E_UM_GAME
    }

    protected static void record(String kind, String name, Object attributes, Object value) {
        synchronized (events) {
            events.add(kind + "|" + name + "|" + attributes + "|" + value);
        }
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getSimpleName(), null, null);
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getSimpleName(), null, null);
    }

    public static void onPageStart(String page) {
        record("onPageStart", page, null, null);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd", page, null, null);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent", eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("onEvent", eventId, attributes, null);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        record("onEventValue", eventId, attributes, value);
    }

    public static void onKillProcess(Context context) {
        record("onKillProcess", context.getClass().getSimpleName(), null, null);
    }
}
