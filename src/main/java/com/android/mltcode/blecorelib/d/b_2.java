package com.android.mltcode.blecorelib.d;

import com.android.mltcode.blecorelib.device.BaseDevice;

/**
 * BaseDevice under the name apps see in command callbacks.
 */
public abstract class b_2 extends BaseDevice {
}
