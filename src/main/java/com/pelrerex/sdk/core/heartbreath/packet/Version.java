/*
 * Two-byte firmware version, written major then minor; fill is package-private for UpgradeRequest.
 */
package com.pelrerex.sdk.core.heartbreath.packet;

import java.nio.ByteBuffer;

/**
 * 固件版本：主版本与次版本
 */
public class Version {
	private final byte major;
	private final byte minor;

	public Version(byte major, byte minor) {
		this.major = major;
		this.minor = minor;
	}

	void fill(ByteBuffer buffer) {
		buffer.put(major);
		buffer.put(minor);
	}
}
