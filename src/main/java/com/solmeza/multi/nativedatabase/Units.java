package com.solmeza.multi.nativedatabase;

/**
 * The band's unit settings, as its config frame (0x08 0x82) reports them or ProtocolUtils.setUint
 * last sent them. 0 in a field means not known, and the band keeps its own value when it gets 0.
 */
public class Units {
	private final int mode;
	private final int stride;
	private final int language;

	public Units(int mode, int stride, int language) {
		this.mode = mode;
		this.stride = stride;
		this.language = language;
	}

	/** 1 metric, 2 imperial. */
	public int getMode() {
		return mode;
	}

	/** Stride length, cm. */
	public int getStride() {
		return stride;
	}

	/** Language of the band's display, the band's own code. */
	public int getLanguage() {
		return language;
	}
}
