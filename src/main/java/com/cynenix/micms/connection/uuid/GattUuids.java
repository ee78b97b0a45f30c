/*
 * Re-exposes the inherited gatt UUID constants under the names the connection manager uses. Each
 * new field is set at class load from the parent's static field, so both sets of names refer to
 * the same UUIDs.
 */
package com.cynenix.micms.connection.uuid;

import java.util.UUID;

/**
 * The gatt package's UUIDs under the names the connection manager uses.
 */
public class GattUuids extends com.cynenix.micms.connection.gatt.GattUuids {
	public static final UUID DATA_NOTIFY_UUID = ecgWaveUuid;
	public static final UUID COMMAND_UUID = commandResponseUuid;
	/**
	 * The extra notify channel is the step-data characteristic.
	 */
	public static final UUID EXTRA_NOTIFY_UUID = stepDataUuid;
	public static final UUID BATTERY_LEVEL_UUID = batteryLevelUuid;
	public static final UUID MANUFACTURER_NAME_UUID = manufacturerNameUuid;
	public static final UUID SERIAL_NUMBER_UUID = serialNumberUuid;
	public static final UUID HARDWARE_VERSION_UUID = hardwareRevisionUuid;
	public static final UUID FIRMWARE_VERSION_UUID = firmwareRevisionUuid;
}
