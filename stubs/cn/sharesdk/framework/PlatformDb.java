/*
 * Fields live only in this map; ShareSDK's own PlatformDb keeps them between launches.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's stored account of a platform: a map of its fields.
 */
public class PlatformDb {

    final HashMap<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getToken() {
        return get("token");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    boolean isValid() {
        String token = getToken();
        return token != null && token.length() > 0;
    }
}
