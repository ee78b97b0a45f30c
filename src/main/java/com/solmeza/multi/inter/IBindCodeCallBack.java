package com.solmeza.multi.inter;

/**
 * The band's answer to ProtocolUtils.setBind (bind reply frame 0x04 0x81).
 */
public interface IBindCodeCallBack {

	/** Result 1: the band refused. */
	void bindFail();

	/** Result 2: the band waits for the user to confirm on it; a further reply follows. */
	void bindAuth();

	/** Result 0: the band is bound to this phone. */
	void bindSuccess();
}
