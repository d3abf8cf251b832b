package com.netease.chengduqipai.yixin.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

/**
 * Subclasses the sharing SDK's WXEntry unchanged, placing it under this package's wxapi path.
 */
public class WXEntryActivity extends WXEntry {
}
