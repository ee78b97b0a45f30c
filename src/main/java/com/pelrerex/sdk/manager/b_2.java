package com.pelrerex.sdk.manager;

/**
 * CallbackData under the name the SDK's callers use.
 */
public class b_2<T> extends CallbackData<T> {

	public b_2(CallbackData<T> data) {
		setCallbackType(data.getCallbackType());
		setNotifyType(data.getNotifyType());
		setResult(data.getResult());
		setStatus(data.getStatus());
	}
}
