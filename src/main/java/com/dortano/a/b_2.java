package com.dortano.a;

import com.dortano.callback.ConnectCallback;

/**
 * ConnectCallback under its other name.
 */
public interface b_2 extends ConnectCallback {
}
