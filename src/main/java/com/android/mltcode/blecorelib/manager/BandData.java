package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.mode.CallbackMode;

/**
 * Data from the band as apps receive it: mode is the kind, data the bean.
 */
public class BandData {

    public CallbackMode mode;

    public Object data;

    public BandData(CallbackMode mode, Object data) {
        this.mode = mode;
        this.data = data;
    }
}
