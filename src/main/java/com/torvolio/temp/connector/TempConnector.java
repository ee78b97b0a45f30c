/*
 * Manages one Bluetooth LE link per patch MAC address and turns its values into listener calls.
 * init must run first; without it adapter is null and connect reports failure. After connect, the
 * GATT callback discovers services, queues reads and notification enables in pending, and runs
 * them one by one, each completion starting the next. Temperature packets go through the provider
 * together with the sample and status kept from the previous packet. Every decoded value goes to
 * each registered data listener.
 */
package com.torvolio.temp.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.torvolio.temp.algorithm.a.TempProvider;
import com.torvolio.temp.algorithm.bean.TempResult;
import com.torvolio.temp.algorithm.utils.AlgorithmTempProvider;
import com.torvolio.temp.connector.callback.ConnectionListener;
import com.torvolio.temp.connector.callback.ErrorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 体温贴连接器，每个 MAC 一个实例。
 * 体温服务 FFE0 的 FFE1 通知 6 字节：贴肤温度(0.01℃，小端 16 位)、外侧温度(0.01℃，小端 16 位)、
 * 重新佩戴标志、充电标志；电量取 180F/2A19，序列号与硬件版本取 180A/2A25、2A27。
 */
public class TempConnector {
    public static final UUID TEMP_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID TEMP_DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private static final UUID HARD_VERSION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * context and adapter are set by init; connect reports failure while adapter is null.
     */
    private static Context context;
    private static BluetoothAdapter adapter;
    /**
     * Holds one connector per MAC string, created on the first getInstance and never removed here.
     * The lookup is case-sensitive, so differently cased spellings of one address give two
     * connectors.
     */
    private static final Map<String, TempConnector> connectors = new HashMap<>();

    private final String mac;
    private final TempProvider provider = new AlgorithmTempProvider();
    /**
     * Data listeners are shared across connects. connect only adds a listener, skipping one
     * already present, and only removeAllDataListener clears them.
     */
    private final List<ErrorListener> dataListeners = Collections.synchronizedList(new ArrayList<ErrorListener>());
    /**
     * Holds GATT operations waiting to run; each one starts only after the callback of the one
     * before calls next.
     */
    private final LinkedList<Runnable> pending = new LinkedList<>();
    private ConnectionListener connectionListener;
    private BluetoothGatt gatt;
    private boolean connected;
    /**
     * sample and status carry the provider's previous result into the next temperature packet;
     * connect zeroes both.
     */
    private int sample;
    private int status;

    private TempConnector(String mac) {
        this.mac = mac;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
    }

    public static synchronized TempConnector getInstance(String mac) {
        TempConnector connector = connectors.get(mac);
        if (connector == null) {
            connector = new TempConnector(mac);
            connectors.put(mac, connector);
        }
        return connector;
    }

    public void connect(ConnectionListener connectionListener, ErrorListener dataListener) {
        this.connectionListener = connectionListener;
        if (dataListener != null && !dataListeners.contains(dataListener)) {
            dataListeners.add(dataListener);
        }
        // An invalid MAC fails at once without touching Bluetooth; checkBluetoothAddress accepts
        // only the upper-case, colon-separated form.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            connectionListener.onConnectFaild();
            return;
        }
        sample = 0;
        status = 0;
        // A previous link of this connector is closed before a new one opens, so one connector
        // holds at most one link.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // With autoConnect false this makes a direct connection attempt, whose outcome arrives in
        // onConnectionStateChange.
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    public void removeAllDataListener() {
        dataListeners.clear();
    }

    public void disConnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int state, int newState) {
            // Services are discovered only once connected; the rest of the setup follows in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                if (connectionListener == null) {
                    return;
                }
                // connected tells a working link that dropped (onDisconnect) from one that never
                // finished setup (onConnectFaild).
                if (connected) {
                    connected = false;
                    connectionListener.onDisconnect();
                } else {
                    connectionListener.onConnectFaild();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int state) {
            BluetoothGattService temp = g.getService(TEMP_SERVICE);
            // Without the temperature service the link is dropped. The disconnect that follows
            // reports onConnectFaild, because connected is still false.
            if (state != BluetoothGatt.GATT_SUCCESS || temp == null) {
                g.disconnect();
                return;
            }
            // The queue runs serial, hardware version, battery read, battery notifications, then
            // temperature notifications. Any missing service or characteristic is skipped.
            pending.clear();
            BluetoothGattService info = g.getService(INFO_SERVICE);
            if (info != null) {
                read(g, info.getCharacteristic(SERIAL));
                read(g, info.getCharacteristic(HARD_VERSION));
            }
            BluetoothGattService battery = g.getService(BATTERY_SERVICE);
            if (battery != null) {
                read(g, battery.getCharacteristic(BATTERY_LEVEL));
                enableNotify(g, battery.getCharacteristic(BATTERY_LEVEL));
            }
            enableNotify(g, temp.getCharacteristic(TEMP_DATA));
            // Success is reported before the queued operations run, so serial, version and battery
            // values come after onConnectSuccess.
            connected = true;
            if (connectionListener != null) {
                connectionListener.onConnectSuccess();
            }
            // Starts the first queued operation; the rest are chained from onCharacteristicRead
            // and onDescriptorWrite.
            next();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int state) {
            // A failed read delivers nothing but still advances the queue.
            if (state == BluetoothGatt.GATT_SUCCESS) {
                receive(characteristic.getUuid(), characteristic.getValue());
            }
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int state) {
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queued operations, so they do not call next.
            receive(characteristic.getUuid(), characteristic.getValue());
        }
    };

    private void read(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            return;
        }
        pending.add(new Runnable() {
            @Override
            public void run() {
                // If the read cannot start, no callback will come, so next is called here to keep
                // the queue moving.
                if (!g.readCharacteristic(characteristic)) {
                    next();
                }
            }
        });
    }

    private void enableNotify(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            return;
        }
        pending.add(new Runnable() {
            @Override
            public void run() {
                g.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                // Without the client configuration descriptor there is no write and no callback,
                // so the queue advances directly.
                if (descriptor == null) {
                    next();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!g.writeDescriptor(descriptor)) {
                    next();
                }
            }
        });
    }

    private void next() {
        // An empty queue ends the chain; nothing runs until onServicesDiscovered fills it again.
        Runnable op = pending.poll();
        if (op != null) {
            op.run();
        }
    }

    private void receive(UUID uuid, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        // Iterates over a copy, so listeners can be added or removed from another thread during
        // delivery.
        List<ErrorListener> listeners = new ArrayList<>(dataListeners);
        // Temperature packets shorter than six bytes match no branch and are dropped.
        if (TEMP_DATA.equals(uuid) && value.length >= 6) {
            // Bytes 0-1 hold a little-endian count of 0.01 ℃; for example, 0x10, 0x0E is 3600,
            // which is 36.00.
            float average = ((value[0] & 0xFF) | (value[1] & 0xFF) << 8) / 100f;
            // The outer temperature stays a raw count of 0.01 ℃, for example 3400 for 34.00.
            int tailTemp = (value[2] & 0xFF) | (value[3] & 0xFF) << 8;
            TempResult result = provider.getTemp(average, tailTemp, value[4], sample, status);
            // Both values are kept for the next temperature packet.
            sample = result.getSample();
            status = result.getStatus();
            for (ErrorListener listener : listeners) {
                // Each listener gets the charge flag first, then the temperature; the reset flag
                // in byte 4 goes only to the provider.
                listener.receiveCharge(value[5] != 0);
                listener.receiveCurrentTemp(result.getCurrentTemp());
            }
        } else if (BATTERY_LEVEL.equals(uuid)) {
            for (ErrorListener listener : listeners) {
                // The first byte is read unsigned, giving 0 to 255.
                listener.receiveBattery(value[0] & 0xFF);
            }
        } else if (SERIAL.equals(uuid)) {
            for (ErrorListener listener : listeners) {
                // Decoded with the platform default charset and trimmed of surrounding whitespace.
                listener.receiveSerial(new String(value).trim());
            }
        } else if (HARD_VERSION.equals(uuid)) {
            for (ErrorListener listener : listeners) {
                listener.receiveHardVersion(new String(value).trim());
            }
        }
    }
}
