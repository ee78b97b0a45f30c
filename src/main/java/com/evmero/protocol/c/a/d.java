package com.evmero.protocol.c.a;

import com.evmero.protocol.listener.base.OadCallback;

/**
 * OadCallback under the name apps use.
 */
public interface d extends OadCallback {
}
