package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.PersonInfoCallback;

/**
 * PersonInfoCallback under the name apps use.
 */
public interface z extends PersonInfoCallback {
}
