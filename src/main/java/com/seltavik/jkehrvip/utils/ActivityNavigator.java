package com.seltavik.jkehrvip.utils;

/**
 * The name some screens use for {@link ActivityUtils}.
 */
public class ActivityNavigator extends ActivityUtils {
}
