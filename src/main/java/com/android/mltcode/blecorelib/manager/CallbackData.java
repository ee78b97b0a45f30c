package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.mode.CallbackMode;

/**
 * c_2 as the parser builds it, typed by its bean.
 */
public class CallbackData<T> extends c_2 {

    public CallbackData(CallbackMode mode, T data) {
        super(mode, data);
    }
}
