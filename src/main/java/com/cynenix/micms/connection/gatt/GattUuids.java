/*
 * Holds the GATT service, characteristic and descriptor UUIDs that the service layer matches
 * against, all built on the Bluetooth base UUID.
 */
package com.cynenix.micms.connection.gatt;

import java.util.UUID;

public class GattUuids {
	/**
	 * The ECG wave, step data and command response UUIDs use the 16-bit values ffa0–ffa3 on the
	 * same base.
	 */
	public static final UUID customServiceUuid = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
	public static final UUID ecgWaveUuid = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
	public static final UUID stepDataUuid = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
	public static final UUID commandResponseUuid = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");

	/**
	 * These are standard assigned numbers: 0x180F is the Battery Service with 0x2A19 Battery
	 * Level, and 0x180A is Device Information with its name, serial and revision strings.
	 */
	public static final UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID manufacturerNameUuid = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
	public static final UUID serialNumberUuid = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
	public static final UUID hardwareRevisionUuid = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
	public static final UUID firmwareRevisionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2902 is the Client Characteristic Configuration descriptor, which is written to switch
	 * notifications on or off.
	 */
	public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
