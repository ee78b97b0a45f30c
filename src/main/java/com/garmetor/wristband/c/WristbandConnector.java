/*
 * Runs the connect and handshake steps on top of BandConnection by registering with its sender,
 * which reports link changes and packets. When the link comes up it sends bind or login; a zero
 * result marks it connected, switches later reconnects to login, caches the device and notifies
 * listeners. A nonzero result closes the link and retries stop. A lost link or a failed attempt
 * schedules a reconnect on the main-thread handler through TryTimeStrategy, unless close was
 * called.
 */
package com.garmetor.wristband.c;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.garmetor.wristband.BandConnection;
import com.garmetor.wristband.DeviceCache;
import com.garmetor.wristband.bean.DeviceInfo2;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.connector.DeviceConnector;
import com.garmetor.wristband.protocol.transport.PacketBody;
import com.garmetor.wristband.protocol.transport.PacketHeader;
import com.garmetor.wristband.protocol.transport.SyncListener;
import com.user.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.imengya.bluetoothle.connector.TryTimeStrategy;

/**
 * 手环连接器。连上后先绑定或登录：绑定 (3,1) 带用户 id、身高、体重与佩戴手，登录 (3,3) 带用户 id；
 * 手环以 (3,2)/(3,4) 回复 [结果(0 成功), 固件版本...]。连接失败或意外断开时按 TryTimeStrategy 重连。
 */
public class WristbandConnector implements DeviceConnector, SyncListener {
    private static final byte MAJOR_HANDSHAKE = 3;
    private static final byte MINOR_BIND = 1;
    private static final byte MINOR_BIND_RESULT = 2;
    private static final byte MINOR_LOGIN = 3;
    private static final byte MINOR_LOGIN_RESULT = 4;
    /**
     * Passed to onConnectFailed when an attempt fails and no retry is scheduled; a rejected
     * handshake passes the band's result instead.
     */
    public static final int ERROR_CONNECT = 1;

    private final BandConnection connection;
    /**
     * Copy-on-write, so callbacks can iterate on other threads while listeners are added or
     * removed.
     */
    private final List<ConnectorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Retries run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TryTimeStrategy tryTimeStrategy;
    private BluetoothDevice device;
    private UserInfo userInfo;
    private boolean bind;
    private boolean connected;
    /**
     * Set by close and by a rejected handshake; it stops retries and is passed, inverted, as
     * onDisconnect's second argument.
     */
    private boolean closing;
    /**
     * Counts attempts since the last connect or the last successful handshake, and is fed to the
     * strategy.
     */
    private int tryCount;

    public WristbandConnector(BandConnection connection) {
        this.connection = connection;
        connection.sender.addListener(this);
    }

    public void setTryTimeStrategy(TryTimeStrategy strategy) {
        this.tryTimeStrategy = strategy;
    }

    @Override
    public void addConnectorListener(ConnectorListener listener) {
        // Adding the same listener twice is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeConnectorListener(ConnectorListener listener) {
        listeners.remove(listener);
    }

    public void connectWithBind(BluetoothDevice device, UserInfo userInfo) {
        connect(device, userInfo, true);
    }

    public void connectWithLogin(BluetoothDevice device, UserInfo userInfo) {
        connect(device, userInfo, false);
    }

    private synchronized void connect(BluetoothDevice device, UserInfo userInfo, boolean bind) {
        this.device = device;
        this.userInfo = userInfo;
        this.bind = bind;
        // Reset so a connect after close can retry again from the first attempt.
        this.closing = false;
        this.tryCount = 0;
        connection.connect(device);
    }

    @Override
    public boolean isConnect() {
        // True only when the handshake succeeded and the link is still up.
        return connected && connection.isConnect();
    }

    @Override
    public synchronized void close() {
        closing = true;
        // Pending retries are dropped; a retry already queued also checks closing under the same
        // lock.
        handler.removeCallbacksAndMessages(null);
        connection.close();
    }

    private byte[] handshakeData() {
        int id = userInfo == null ? 0 : userInfo.getId();
        // Little-endian: id 258 gives 02 01 00 00.
        byte[] idBytes = {(byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24)};
        if (!bind) {
            return idBytes;
        }
        // Height and weight keep only their low byte, so a height of 300 is sent as 44; the last
        // byte is 0 for the left wrist, else 1.
        return new byte[]{idBytes[0], idBytes[1], idBytes[2], idBytes[3],
                (byte) userInfo.getHeight(), (byte) userInfo.getWeight(), (byte) (userInfo.isWearLeft() ? 0 : 1)};
    }

    /**
     * 按 TryTimeStrategy 安排下一次连接，策略不许再试时返回 false
     */
    private boolean retry() {
        if (closing || tryTimeStrategy == null || device == null) {
            return false;
        }
        // tryCount is incremented first, so the first retry asks for attempt 1; a negative delay
        // ends retrying.
        int delay = tryTimeStrategy.nextTryTimes(++tryCount);
        if (delay < 0) {
            return false;
        }
        // The task reconnects only if close was not called and no new connect changed the device
        // meanwhile.
        final BluetoothDevice target = device;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (WristbandConnector.this) {
                    if (!closing && target == device) {
                        connection.connect(target);
                    }
                }
            }
        }, delay);
        return true;
    }

    @Override
    public boolean onSyncStatus(int state) {
        return false;
    }

    @Override
    public boolean onConnectionChanged(boolean oldState, boolean newState) {
        if (newState) {
            // If the handshake cannot be sent, the link is closed, and that drop returns here as a
            // false change.
            if (!connection.sender.send(MAJOR_HANDSHAKE, bind ? MINOR_BIND : MINOR_LOGIN, handshakeData())) {
                connection.close();
            }
            return false;
        }
        // wasConnected means the handshake completed and oldState means the link was up; if either
        // holds, listeners hear of the disconnect and a retry is tried. Otherwise the attempt
        // failed, and only when not closing and no retry was scheduled is ERROR_CONNECT reported.
        boolean wasConnected = connected;
        connected = false;
        if (wasConnected || oldState) {
            for (ConnectorListener listener : listeners) {
                listener.onDisconnect(wasConnected, !closing);
            }
            retry();
        } else if (!closing && !retry()) {
            for (ConnectorListener listener : listeners) {
                listener.onConnectFailed(ERROR_CONNECT);
            }
        }
        return false;
    }

    @Override
    public boolean onDataReceived(PacketHeader header, PacketBody body) {
        if (header.getMajorType() != MAJOR_HANDSHAKE
                || (body.getMinorType() != MINOR_BIND_RESULT && body.getMinorType() != MINOR_LOGIN_RESULT)) {
            return false;
        }
        byte[] data = body.getData();
        // An empty reply counts as -1; the result byte is signed.
        int result = data == null || data.length == 0 ? -1 : data[0];
        if (result != 0) {
            // Set before closing so retry refuses the drop that follows.
            closing = true;
            connection.close();
            for (ConnectorListener listener : listeners) {
                listener.onConnectFailed(result);
            }
            return true;
        }
        connected = true;
        // Cleared so automatic reconnects log in instead of binding again.
        bind = false;
        tryCount = 0;
        DeviceInfo2 info = new DeviceInfo2();
        info.setName(device.getName());
        info.setAddress(device.getAddress());
        // Everything after the result byte, trimmed; a one-byte reply gives an empty version.
        info.setVersion(new String(data, 1, data.length - 1).trim());
        DeviceCache.cacheLastConnectDevice(info);
        for (ConnectorListener listener : listeners) {
            listener.onConnect(info);
        }
        return true;
    }

    @Override
    public boolean onDataSent(boolean ack, PacketHeader header, PacketBody body) {
        // A handshake packet that the sender reports without ack closes the link.
        if (header.getMajorType() == MAJOR_HANDSHAKE && !ack) {
            connection.close();
            return true;
        }
        return false;
    }

    @Override
    public boolean canHandleAsync() {
        return false;
    }
}
