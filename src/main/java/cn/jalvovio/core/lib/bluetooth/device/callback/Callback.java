package cn.jalvovio.core.lib.bluetooth.device.callback;

/**
 * Told by the protocol parser each time a chunk received over the serial link has been handled.
 */
public interface Callback {

    void call();
}
