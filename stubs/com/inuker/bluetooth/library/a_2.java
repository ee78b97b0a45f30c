// Stand-in for com.inuker.bluetooth.library.a_2, the client of the obfuscated BLE library the
// watch SDK was built on. The library is not served here (its published artifact has readable
// names only), so this client does the same work over Android's Bluetooth APIs: connect and
// discover services, enable notifications, write characteristics one operation at a time, search
// for devices, and report link changes. It sends and reports only what the device (or a test
// driving Android's Bluetooth classes) sends.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.c.i;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class a_2 {

    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SEARCH_MILLIS = 10000;

    public interface ConnectResponse {
        void onResponse(int code, BleGattProfile profile);
    }

    public interface NotifyListener {
        void onNotify(UUID service, UUID character, byte[] value);
    }

    public interface ConnectStatusListener {
        void onConnectStatusChanged(String mac, int status);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, ConnectStatusListener> statusListeners = new HashMap<>();
    private ScanCallback scanCallback;
    private SearchResponse searchResponse;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void registerConnectStatusListener(String mac, ConnectStatusListener listener) {
        statusListeners.put(mac, listener);
    }

    public synchronized void connect(String mac, ConnectResponse response) {
        disconnect(mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            response.onResponse(-1, null);
            return;
        }
        Link link = new Link(mac, response);
        links.put(mac, link);
        link.gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, link);
        if (link.gatt == null) {
            links.remove(mac);
            response.onResponse(-1, null);
        }
    }

    public synchronized void disconnect(String mac) {
        Link link = links.remove(mac);
        if (link != null) {
            link.close();
        }
    }

    public synchronized void notify(String mac, UUID service, UUID character, NotifyListener listener, i response) {
        Link link = links.get(mac);
        if (link == null) {
            response.onResponse(-1);
            return;
        }
        link.notifyListener = listener;
        link.enqueue(new Op(service, character, null, response));
    }

    public synchronized void write(String mac, UUID service, UUID character, byte[] value, i response) {
        Link link = links.get(mac);
        if (link == null) {
            if (response != null) {
                response.onResponse(-1);
            }
            return;
        }
        link.enqueue(new Op(service, character, value, response));
    }

    /**
     * Searches for 10 s, reporting every device seen.
     */
    public void search(final SearchResponse response) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            response.onSearchCanceled();
            return;
        }
        searchResponse = response;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                response.onDeviceFounded(new SearchResult(result.getDevice()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopSearch();
            }
        };
        scanner.startScan(scanCallback);
        response.onSearchStarted();
        handler.postDelayed(searchTimeout, SEARCH_MILLIS);
    }

    public void stopSearch() {
        SearchResponse response = searchResponse;
        if (stopScan() && response != null) {
            response.onSearchCanceled();
        }
    }

    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            SearchResponse response = searchResponse;
            if (stopScan() && response != null) {
                response.onSearchStopped();
            }
        }
    };

    private boolean stopScan() {
        handler.removeCallbacks(searchTimeout);
        if (scanCallback == null) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        searchResponse = null;
        return true;
    }

    private void reportStatus(final String mac, final int status) {
        final ConnectStatusListener listener;
        synchronized (this) {
            listener = statusListeners.get(mac);
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectStatusChanged(mac, status);
                }
            });
        }
    }

    /**
     * A write (value set) or the enabling of notifications (value null) on one characteristic.
     */
    private static final class Op {
        final UUID service;
        final UUID character;
        final byte[] value;
        final i response;

        Op(UUID service, UUID character, byte[] value, i response) {
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }
    }

    /**
     * One GATT link. Operations run one at a time; each waits for its GATT callback.
     */
    private final class Link extends BluetoothGattCallback {
        final String mac;
        ConnectResponse connectResponse;
        NotifyListener notifyListener;
        BluetoothGatt gatt;
        boolean ready;
        final LinkedList<Op> ops = new LinkedList<>();
        Op current;

        Link(String mac, ConnectResponse connectResponse) {
            this.mac = mac;
            this.connectResponse = connectResponse;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
                return;
            }
            synchronized (a_2.this) {
                if (links.get(mac) == this) {
                    links.remove(mac);
                }
            }
            boolean wasReady = ready;
            close();
            if (connectResponse != null) {
                finishConnect(-1, null);
            } else if (wasReady) {
                reportStatus(mac, STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect(mac);
                finishConnect(-1, null);
                return;
            }
            List<BleGattService> services = new ArrayList<>();
            for (BluetoothGattService service : g.getServices()) {
                services.add(new BleGattService(service.getUuid()));
            }
            ready = true;
            finishConnect(0, new BleGattProfile(services));
            reportStatus(mac, STATUS_CONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            complete(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            complete(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            NotifyListener listener = notifyListener;
            if (listener != null) {
                listener.onNotify(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
            }
        }

        private void finishConnect(final int code, final BleGattProfile profile) {
            final ConnectResponse response = connectResponse;
            connectResponse = null;
            if (response != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(code, profile);
                    }
                });
            }
        }

        synchronized void enqueue(Op op) {
            ops.add(op);
            if (current == null) {
                next();
            }
        }

        private synchronized void next() {
            current = ops.poll();
            if (current == null) {
                return;
            }
            BluetoothGattService service = gatt == null ? null : gatt.getService(current.service);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(current.character);
            boolean started = false;
            if (characteristic != null && current.value != null) {
                characteristic.setValue(current.value);
                started = gatt.writeCharacteristic(characteristic);
            } else if (characteristic != null) {
                BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                if (config != null && gatt.setCharacteristicNotification(characteristic, true)) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = gatt.writeDescriptor(config);
                }
            }
            if (!started) {
                complete(-1);
            }
        }

        private synchronized void complete(final int code) {
            final Op op = current;
            current = null;
            if (op != null && op.response != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        op.response.onResponse(code);
                    }
                });
            }
            next();
        }

        synchronized void close() {
            ready = false;
            for (final Op op : ops) {
                if (op.response != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            op.response.onResponse(-1);
                        }
                    });
                }
            }
            ops.clear();
            current = null;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }
    }
}
