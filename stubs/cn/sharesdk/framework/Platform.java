/*
 * Nothing reaches a real platform app or server, unlike ShareSDK: showUser copies the test-set
 * client fields into the stored account, and showUser and share answer onComplete only when client
 * has a non-empty token, else onError; SSOSetting does nothing.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK sign-in and share platform. No platform client (WeChat, QQ) is
 * installed here: client stays empty, so showUser and share answer onError. A test may fill
 * client (the account the platform's client would sign in with) to take the signed-in path.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    public final PlatformDb client = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.values.clear();
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        db.values.putAll(client.values);
        answer(ACTION_USER_INFOR, db.values);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, params.values);
    }

    private void answer(int action, HashMap<String, ?> res) {
        if (!client.isValid()) {
            listener.onError(this, action, clientMissing());
            return;
        }
        listener.onComplete(this, action, new HashMap<String, Object>(res));
    }

    protected Throwable clientMissing() {
        return new Throwable(name + " client is not installed");
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
