package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.mode.CallbackMode;

/**
 * Data from the band as apps receive it: a is the kind, b the bean.
 */
public class BandData {

    public CallbackMode a;

    public Object b;

    public BandData(CallbackMode a, Object b) {
        this.a = a;
        this.b = b;
    }
}
