package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.mode.CallbackMode;

/**
 * BandData as the parser builds it, typed by its bean.
 */
public class CallbackData<T> extends BandData {

    public CallbackData(CallbackMode mode, T data) {
        super(mode, data);
    }
}
