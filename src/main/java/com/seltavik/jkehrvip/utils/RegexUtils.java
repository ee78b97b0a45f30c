package com.seltavik.jkehrvip.utils;

/**
 * The name SmartButlerActivity uses for {@link PhoneUtils}.
 */
public class RegexUtils extends PhoneUtils {
}
