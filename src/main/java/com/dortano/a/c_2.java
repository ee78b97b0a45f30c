package com.dortano.a;

import com.dortano.callback.SearchCallback;

/**
 * SearchCallback under its other name.
 */
public interface c_2<T> extends SearchCallback<T> {
}
