/*
 * Upgrade summary payload that writes its versions, length and addresses in a fixed order.
 */
package com.pelrerex.sdk.core.heartbreath.packet;

import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;

/**
 * 升级概要：旧版本、新版本、文件总长度与应用的输入、输出地址
 */
public class UpgradeRequest extends DataPacket.UpdateSummaryPacket {
	private final Version oldVersion;
	private final Version newVersion;
	private final int appInput;
	private final int appOutput;

	public UpgradeRequest(Version oldVersion, Version newVersion, int totalLength, int appInput, int appOutput) {
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
		this.totalLength = totalLength;
		this.appInput = appInput;
		this.appOutput = appOutput;
	}

	/**
	 * Writes 16 bytes: old major, old minor, new major, new minor, then three 4-byte ints in the
	 * buffer's byte order. totalLength is the inherited field set by the constructor.
	 */
	@Override
	public void fill(ByteBuffer buffer) {
		oldVersion.fill(buffer);
		newVersion.fill(buffer);
		buffer.putInt(totalLength);
		buffer.putInt(appInput);
		buffer.putInt(appOutput);
	}
}
