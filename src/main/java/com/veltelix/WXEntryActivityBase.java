package com.veltelix;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * The WeChat sign-in and share answer receiver that each wxapi package's WXEntryActivity puts at
 * the path WeChat looks up.
 */
public class WXEntryActivityBase extends WechatHandlerActivity {
}
