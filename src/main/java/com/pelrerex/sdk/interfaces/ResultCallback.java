/*
 * Generic over the result type carried in CallbackData.
 */
package com.pelrerex.sdk.interfaces;

import com.pelrerex.sdk.manager.CallbackData;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {
	void onResultCallback(CallbackData<T> callbackData);
}
