package com.seltavik.jkehrvip.modules.im.utils;

/**
 * The name some screens use for {@link com.seltavik.jkehrvip.utils.StringUtils}.
 */
public class StringUtils extends com.seltavik.jkehrvip.utils.StringUtils {
}
