package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x engine's script side: the native FunctionFactory.callNative
 * (stubs/jni/cocos2djs.c) hands each call here. Every call is kept as {name, params} and
 * answered with "".
 */
public class ScriptRecorder {

    public static final List<String[]> calls = new ArrayList<String[]>();

    public static String record(String name, String params) {
        synchronized (calls) {
            calls.add(new String[]{name, params});
        }
        return "";
    }
}
