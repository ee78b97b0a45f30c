package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

/**
 * Result of a bind request and, on success, the firmware version. DeviceControl copies result into
 * resultMode before handing it on.
 */
public class BindResult extends BindResultBean {

    public ResultMode result;

    public String version;
}
