package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

/**
 * Bind result as the app reads it: resultMode is the result.
 */
public class BindResultBean {

    public ResultMode resultMode;
}
