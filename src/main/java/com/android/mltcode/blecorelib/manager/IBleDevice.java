package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothDevice;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.CommandCallback;
import com.android.mltcode.blecorelib.listener.ConnectListener;
import com.android.mltcode.blecorelib.listener.DataListener;
import com.android.mltcode.blecorelib.listener.AutoConnectListener;

/**
 * The band as apps drive it: link, listeners and command writes.
 */
public interface IBleDevice {

    /**
     * Link states in the order a connection passes them; commands are accepted only in
     * DISCOVERSERVICES_COMPLETED.
     */
    enum DeviceStatus {
        NONE, CONNECTING, CONNECTED, DISCOVERSERVICESING, DISCOVERSERVICES_COMPLETED, DISCONNECT
    }

    void connect(BluetoothDevice device);

    void disconnect();

    void registerConnectListener(ConnectListener listener);

    void registerDataListenr(DataListener listener);

    /**
     * After a link loss, reconnect up to times times when enable is true.
     */
    void setAutoConnect(boolean enable, int times, AutoConnectListener listener);

    void writeData(Command command);

    void writeData(CommandCallback callback, Command command);
}
