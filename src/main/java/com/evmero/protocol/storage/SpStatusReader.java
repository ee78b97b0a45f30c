package com.evmero.protocol.storage;

import android.content.Context;

/**
 * sp.SpStatusReader under the name some operates use.
 */
public class SpStatusReader extends com.evmero.protocol.sp.SpStatusReader {

    protected SpStatusReader(Context context) {
        super(context);
    }
}
