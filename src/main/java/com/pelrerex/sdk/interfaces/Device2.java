package com.pelrerex.sdk.interfaces;

/**
 * api.Device2 under the name of the interfaces package.
 */
public interface Device2 extends com.pelrerex.sdk.api.Device2 {
}
