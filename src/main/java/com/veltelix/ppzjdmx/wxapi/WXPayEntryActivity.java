/*
 * WXPayEntryActivityBase bound under the second package's wxapi path.
 */
package com.veltelix.ppzjdmx.wxapi;

import com.veltelix.WXPayEntryActivityBase;

public class WXPayEntryActivity  extends WXPayEntryActivityBase{
}
