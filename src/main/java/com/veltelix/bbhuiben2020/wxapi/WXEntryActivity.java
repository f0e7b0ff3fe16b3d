/*
 * Declares this package's entry activity; every behavior comes from WXEntryActivityBase, and this
 * class adds nothing to it.
 */
package com.veltelix.bbhuiben2020.wxapi;

import com.veltelix.WXEntryActivityBase;

public class WXEntryActivity extends WXEntryActivityBase {

}
