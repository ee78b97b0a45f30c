package cn.jalvovio.core.lib.bluetooth.device.bp;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.sync.handler.ConnectionService;

/**
 * The blood-pressure driver's name for ConnectionService, the serial link.
 */
public class GattService extends ConnectionService {

    public interface GattListener extends ConnectionListener {
    }

    public GattService(Context context, DataProtocol parser) {
        super(context, parser);
    }
}
