package com.evmero.protocol.listener.base;

/**
 * Base of the listeners an operate receives through handler(byte[], BaseListener).
 */
public interface BaseListener {
}
