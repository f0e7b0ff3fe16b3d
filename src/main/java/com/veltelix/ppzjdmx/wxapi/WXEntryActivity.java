/*
 * Same WXEntryActivityBase binding for the second application package name.
 */
package com.veltelix.ppzjdmx.wxapi;

import com.veltelix.WXEntryActivityBase;

public class WXEntryActivity  extends WXEntryActivityBase {
}
