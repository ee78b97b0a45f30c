package com.lanralix.qsleeplib.a;

import com.lanralix.qsleeplib.callback.ResultCallback;

/**
 * ResultCallback under the name the SDK's callers use.
 */
public interface b_2 extends ResultCallback {
}
