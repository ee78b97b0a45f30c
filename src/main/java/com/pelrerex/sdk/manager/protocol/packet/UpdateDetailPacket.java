package com.pelrerex.sdk.manager.protocol.packet;

import com.pelrerex.sdk.manager.ble.DataPacket;

/**
 * ble.DataPacket.UpdateDetailPacket under the name of the protocol package.
 */
public class UpdateDetailPacket extends DataPacket.UpdateDetailPacket {

	public UpdateDetailPacket(int index, short length, byte[] data) {
		super(index, length, data);
	}
}
