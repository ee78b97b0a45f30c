package com.seltavik.jkehrvip.c;

/**
 * The name SmartButlerActivity uses for {@link com.seltavik.jkehrvip.sync.WeChatLoginHelper}.
 */
public class WeChatLoginHelper extends com.seltavik.jkehrvip.sync.WeChatLoginHelper {
}
