package com.veltelix;

/**
 * Build settings of the app. The ad SDK's fields are not here: the app reads them by reflection
 * and goes on without them.
 */
public class Setting {

    /**
     * Part of the key under which the unpacked game marks its folder: a new build unpacks again.
     */
    public static final String APK_BUILD_TIME = "20201201";

    public static final String SDK_shareSDK_Appkey = "";

    public static final String SDK_shareSDK_App_Secret = "";
}
