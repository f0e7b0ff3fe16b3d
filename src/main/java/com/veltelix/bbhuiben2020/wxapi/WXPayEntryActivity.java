/*
 * Declares this package's pay entry activity; every behavior comes from WXPayEntryActivityBase,
 * and this class adds nothing to it.
 */
package com.veltelix.bbhuiben2020.wxapi;

import com.veltelix.WXPayEntryActivityBase;

public class WXPayEntryActivity extends WXPayEntryActivityBase {

}
