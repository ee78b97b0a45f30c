package com.seltavik.jkehrvip.utils;

/**
 * The name LoginActivity uses for {@link WeChatUtil}.
 */
public class WeChatUtils extends WeChatUtil {
}
