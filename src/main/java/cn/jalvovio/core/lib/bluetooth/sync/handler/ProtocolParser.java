package cn.jalvovio.core.lib.bluetooth.sync.handler;

import cn.jalvovio.core.lib.bluetooth.device.callback.Callback;

import java.io.OutputStream;

/**
 * Hands each chunk received over the serial link to the device's data store, which parses it and
 * answers the device on out, then tells callback.
 */
public class ProtocolParser {

    private final DeviceDataSync sync;
    private final Callback callback;

    public ProtocolParser(DeviceDataSync sync, Callback callback) {
        this.sync = sync;
        this.callback = callback;
    }

    public void parse(byte[] data, int len, OutputStream out) {
        write(data, len, out);
        callback.call();
    }

    protected void write(byte[] data, int len, OutputStream out) {
        sync.write(data, len, out);
    }
}
