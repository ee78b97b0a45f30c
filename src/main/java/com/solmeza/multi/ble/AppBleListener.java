package com.solmeza.multi.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Link events of the band, from BleManager, always on the main thread. linkType names the call that
 * opened the link: "connect" or "reConnect".
 */
public interface AppBleListener {

	/** The link to the band is opened; its services are looked up next. */
	void onBLEConnected(BluetoothGatt gatt);

	/** The band dropped the link. */
	void onBLEDisConnected(String linkType);

	/** A link to the band is being opened. */
	void onBLEConnecting(String linkType);

	/** The link could not be used: a GATT status, or BluetoothGatt.GATT_FAILURE for a missing
	 * adapter, a bad address or a band without the protocol's service. The link is closed. */
	void onBlueToothError(int errorCode);

	/** The band did not answer within BleManager.CONNECT_TIME_OUT ms. The link is closed. */
	void onBLEConnectTimeOut();

	/** The band did not confirm this frame within BleManager.SEND_TIME_OUT ms; the next one goes. */
	void onDataSendTimeOut(byte[] values);

	/** The protocol's service is found and the band's notifications are on: frames can go both ways. */
	void onServiceDiscover(BluetoothGatt gatt, int status);
}
