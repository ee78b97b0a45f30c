/*
 * A GATT manager moves through CONNECTING and then CONNECTED, and falls back to DISCONNECT on any
 * failure or drop.
 */
package com.pelrerex.sdk.manager;

/**
 * 设备连接状态
 */
public enum CONNECTION_STATE {
	DISCONNECT,
	CONNECTING,
	CONNECTED
}
