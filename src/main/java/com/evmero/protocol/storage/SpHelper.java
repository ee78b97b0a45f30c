package com.evmero.protocol.storage;

import android.content.Context;

/**
 * sp.SpHelper under the name some operates use.
 */
public class SpHelper extends com.evmero.protocol.sp.SpHelper {

    protected SpHelper(Context context) {
        super(context);
    }
}
