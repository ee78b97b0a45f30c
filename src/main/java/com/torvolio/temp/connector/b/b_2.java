package com.torvolio.temp.connector.b;

import com.torvolio.temp.connector.callback.ConnectionListener;

/**
 * ConnectionListener under the name the SDK's callers use.
 */
public interface b_2 extends ConnectionListener {
}
