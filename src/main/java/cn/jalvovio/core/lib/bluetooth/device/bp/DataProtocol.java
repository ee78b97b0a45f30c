package cn.jalvovio.core.lib.bluetooth.device.bp;

import cn.jalvovio.core.lib.bluetooth.device.callback.Callback;
import cn.jalvovio.core.lib.bluetooth.sync.handler.ProtocolParser;

import java.io.OutputStream;

/**
 * ProtocolParser for the blood-pressure monitor: received chunks go to a RecvBuffer; the monitor
 * gets no answers.
 */
public class DataProtocol extends ProtocolParser {

    private final RecvBuffer buffer;

    public DataProtocol(RecvBuffer buffer, Callback callback) {
        super(null, callback);
        this.buffer = buffer;
    }

    @Override
    protected void write(byte[] data, int len, OutputStream out) {
        buffer.write(data, len);
    }
}
