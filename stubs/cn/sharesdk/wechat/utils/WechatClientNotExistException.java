package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's error when no WeChat client is installed; the app checks its name.
 */
public class WechatClientNotExistException extends Throwable {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
