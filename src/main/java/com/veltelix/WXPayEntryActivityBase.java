package com.veltelix;

import com.billing.PayHandlerActivity;

/**
 * The WeChat pay answer receiver that each wxapi package's WXPayEntryActivity puts at the path
 * WeChat looks up.
 */
public class WXPayEntryActivityBase extends PayHandlerActivity {
}
