package com.pelrerex.sdk.api;

/**
 * interfaces.ResultCallback under the name of the api package.
 */
public interface ResultCallback<T> extends com.pelrerex.sdk.interfaces.ResultCallback<T> {
}
