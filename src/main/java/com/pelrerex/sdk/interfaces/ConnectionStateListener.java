package com.pelrerex.sdk.interfaces;

/**
 * api.ConnectionStateListener under the name of the interfaces package.
 */
public interface ConnectionStateListener extends com.pelrerex.sdk.api.ConnectionStateListener {
}
