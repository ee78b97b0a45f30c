package com.seltavik.jkehrvip.im.callback;

/**
 * The chat login answer under its second name.
 */
public interface ImLoginCallback extends com.seltavik.jkehrvip.sync.callback.ImLoginCallback {
}
