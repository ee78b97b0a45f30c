/*
 * Carries one result to device callbacks along with its callback type, notify type and status. All
 * fields are set through setters after construction, and toString leaves out notifyType.
 */
package com.pelrerex.sdk.manager;

public class CallbackData<T> {

	private short callbackType;

	private T result;

	/**
	 * Starts at 1, so a new object reads as unsuccessful; only a status of exactly 0 makes
	 * isSuccess return true.
	 */
	private int status = 1;

	private short notifyType;

	public short getCallbackType() {
		return callbackType;
	}

	public short getNotifyType() {
		return notifyType;
	}
	
	public T getResult() {
		return result;
	}
	
	public int getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return status == 0;
	}

	public void setCallbackType(short callbackType) {
		this.callbackType = callbackType;
	}

	public void setNotifyType(short notifyType) {
		this.notifyType = notifyType;
	}

	public void setResult(T result) {
		this.result = result;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "CallbackData{ status=" + status + ", type=" + callbackType + ", result=" + result +  "}";
	}

	

}
