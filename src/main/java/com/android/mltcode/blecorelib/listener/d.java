package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.c_2;

/**
 * Data the band sends: a is the kind, b the bean. onCallbackFailure reports a frame that could not
 * be handled.
 */
public interface d {

    void onDataCallback(c_2 callback);

    void onCallbackFailure(String message);
}
