package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK's set-up: there is no Mob service here, so there is nothing to set up.
 */
public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
