package com.evmero.protocol;

import android.content.Context;

/**
 * WatchManager under the name apps use.
 */
public class e_2 extends WatchManager {

    protected e_2(Context context) {
        super(context);
    }

    public static e_2 getMangerInstance(Context context) {
        return (e_2) WatchManager.getMangerInstance(context);
    }
}
