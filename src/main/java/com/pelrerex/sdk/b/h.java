package com.pelrerex.sdk.b;

import com.pelrerex.sdk.api.ResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.b_2;

/**
 * ResultCallback under the name the SDK's callers use; results arrive as b_2.
 */
public interface h<T> extends ResultCallback<T> {
	void onResultCallback(b_2<T> callbackData);

	@Override
	default void onResultCallback(CallbackData<T> callbackData) {
		onResultCallback(callbackData instanceof b_2 ? (b_2<T>) callbackData : new b_2<T>(callbackData));
	}
}
