package com.pelrerex.sdk.b;

import com.pelrerex.sdk.api.ResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.CallbackDataCopy;

/**
 * ResultCallback under the name the SDK's callers use; results arrive as CallbackDataCopy.
 */
public interface CopyingResultCallback<T> extends ResultCallback<T> {
	void onResultCallback(CallbackDataCopy<T> callbackData);

	@Override
	default void onResultCallback(CallbackData<T> callbackData) {
		onResultCallback(callbackData instanceof CallbackDataCopy ? (CallbackDataCopy<T>) callbackData : new CallbackDataCopy<T>(callbackData));
	}
}
