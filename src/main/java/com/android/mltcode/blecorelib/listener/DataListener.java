package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.BandData;

/**
 * Data the band sends: a is the kind, b the bean. onCallbackFailure reports a frame that could not
 * be handled.
 */
public interface DataListener {

    void onDataCallback(BandData callback);

    void onCallbackFailure(String message);
}
