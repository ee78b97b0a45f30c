package com.pelrerex.sdk.manager;

/**
 * CallbackData under the name the SDK's callers use.
 */
public class CallbackDataCopy<T> extends CallbackData<T> {

	public CallbackDataCopy(CallbackData<T> data) {
		setCallbackType(data.getCallbackType());
		setNotifyType(data.getNotifyType());
		setResult(data.getResult());
		setStatus(data.getStatus());
	}
}
