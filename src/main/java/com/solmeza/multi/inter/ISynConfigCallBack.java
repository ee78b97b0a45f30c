package com.solmeza.multi.inter;

/**
 * The band's config frame (0x08 0x82) has arrived after ProtocolUtils.StartSyncConfigInfo, and
 * ProtocolUtils.getNotice / getUnits now return it.
 */
public interface ISynConfigCallBack {

	void synConfig();
}
