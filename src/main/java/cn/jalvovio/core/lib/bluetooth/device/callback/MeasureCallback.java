package cn.jalvovio.core.lib.bluetooth.device.callback;

import cn.jalvovio.core.lib.bluetooth.sync.callback.DataCallback;

/**
 * The name the Kangtai drivers use for sync.callback.DataCallback.
 */
public interface MeasureCallback extends DataCallback {
}
