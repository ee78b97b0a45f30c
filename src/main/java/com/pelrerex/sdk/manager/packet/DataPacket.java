package com.pelrerex.sdk.manager.packet;

/**
 * base.DataPacket under the name of the packet package.
 */
public abstract class DataPacket extends com.pelrerex.sdk.manager.base.DataPacket {

	/**
	 * base.DataPacket.UpdateDetailPacket under the name of the packet package.
	 */
	public static class UpdateDetailPacket extends com.pelrerex.sdk.manager.base.DataPacket.UpdateDetailPacket {

		public UpdateDetailPacket(int offset, short length, byte[] data) {
			super(offset, length, data);
		}
	}
}
