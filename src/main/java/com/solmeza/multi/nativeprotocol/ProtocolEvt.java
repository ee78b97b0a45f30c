package com.solmeza.multi.nativeprotocol;

/**
 * Event codes of the band's system event frame (0x07 0x01, see ProtocolUtils).
 */
public enum ProtocolEvt {
	/** A code this list does not know. */
	UNKNOWN(-1),
	/** The band was unbound from its own menu. */
	BIND_CMD_REMOVE(0x01);

	private final int code;

	ProtocolEvt(int code) {
		this.code = code;
	}

	public static ProtocolEvt valueOf(int code) {
		for (ProtocolEvt evt : values()) {
			if (evt.code == code) {
				return evt;
			}
		}
		return UNKNOWN;
	}
}
