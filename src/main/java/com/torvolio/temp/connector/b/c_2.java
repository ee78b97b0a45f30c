package com.torvolio.temp.connector.b;

import com.torvolio.temp.connector.callback.ErrorListener;

/**
 * ErrorListener under the name the SDK's callers use.
 */
public interface c_2 extends ErrorListener {
}
