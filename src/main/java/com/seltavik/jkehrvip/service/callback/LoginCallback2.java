package com.seltavik.jkehrvip.service.callback;

import com.seltavik.jkehrvip.sync.callback.ImLoginCallback;

/**
 * The chat login answer under its third name.
 */
public interface LoginCallback2 extends ImLoginCallback {
}
