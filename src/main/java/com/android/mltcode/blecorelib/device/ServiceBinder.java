package com.android.mltcode.blecorelib.device;

import android.os.Binder;

/**
 * Binder handed to clients of a band service.
 */
public class ServiceBinder extends Binder {
}
