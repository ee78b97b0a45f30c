package com.seltavik.jkehrvip.utils;

/**
 * The name one screen uses for {@link AppManager}.
 */
public class ActivityStack extends AppManager {
}
