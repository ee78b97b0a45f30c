package com.seltavik.jkehrvip.modules.common;

/**
 * The in-app web page under its second name, as the report details open it.
 */
public class H5WebActivity extends com.seltavik.jkehrvip.modules.h5.H5WebActivity {
}
