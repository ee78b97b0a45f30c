package com.solmeza.multi.nativedatabase;

/**
 * The band's notice switches, as its config frame (0x08 0x82, see ProtocolUtils) reports them.
 */
public class NoticeOnOff {
	private final boolean callonOff;

	public NoticeOnOff(boolean callonOff) {
		this.callonOff = callonOff;
	}

	/** Whether the band wants incoming-call alerts. */
	public boolean getCallonOff() {
		return callonOff;
	}
}
