package com.dortano.a;

import com.dortano.callback.BloodSugarDataCallback;

/**
 * BloodSugarDataCallback under its other name.
 */
public interface e<T> extends BloodSugarDataCallback<T> {
}
