package com.seltavik.jkehrvip.helper;

/**
 * The name the landing page uses for {@link com.seltavik.jkehrvip.sync.WeChatLoginHelper}.
 */
public class WeChatLoginHelper extends com.seltavik.jkehrvip.sync.WeChatLoginHelper {
}
