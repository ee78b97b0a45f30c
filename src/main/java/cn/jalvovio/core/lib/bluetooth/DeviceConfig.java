package cn.jalvovio.core.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.callback.CharacteristicCallback;
import cn.jalvovio.core.lib.bluetooth.callback.DescriptorCallback;
import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.exception.GattException;
import cn.jalvovio.core.lib.bluetooth.exception.InitiatedException;
import cn.jalvovio.core.lib.bluetooth.exception.OtherException;
import cn.jalvovio.core.lib.bluetooth.exception.TimeoutException;
import cn.jalvovio.core.lib.bluetooth.scan.ScanManager;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * The phone's Bluetooth adapter and the one GATT link the drivers share.
 *
 * connect opens the link with BluetoothDevice.connectGatt and reports it to a ConnectCallback.
 * newBleConnector() gives a connector for one characteristic (and descriptor) of that link; its
 * requests run one at a time, in the order they were made, because Android serves one GATT request
 * at a time. A request that gets no answer within REQUEST_TIMEOUT fails with a TimeoutException,
 * and when the link drops or is closed every open request fails.
 */
public class DeviceConfig {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long REQUEST_TIMEOUT = 10 * 1000;

    private static DeviceConfig instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Callback of the current connect; events of earlier (closed) links are ignored.
     */
    private Link link;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean servicesDiscovered;

    /**
     * Notification and indication callbacks, by characteristic UUID.
     */
    private final Map<UUID, CharacteristicCallback> notifyCallbacks = new HashMap<>();

    private final LinkedList<Request> requests = new LinkedList<>();
    private Request current;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Request request;
            synchronized (DeviceConfig.this) {
                request = current;
                current = null;
            }
            if (request != null) {
                request.fail(new TimeoutException(request.name));
                runNext();
            }
        }
    };

    private DeviceConfig(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * One instance per application context.
     */
    public static synchronized DeviceConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DeviceConfig(appContext);
        }
        return instance;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on; an Activity gets the answer in onActivityResult with
     * requestCode.
     */
    public void enableBluetoothIfDisabled(Context context, int requestCode) {
        if (isEnabled()) {
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Scans until callback.scanTime has passed, then calls callback.onScanTimeout.
     */
    public void startLeScan(TimedLeScanCallback callback) {
        ScanManager.startScan(adapter, callback);
    }

    /**
     * Stops the scan of callback, or every scan when callback is null.
     */
    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        ScanManager.stopScan(callback);
    }

    /**
     * Closes any earlier link and connects to device. callback hears onConnectSuccess when the
     * link is up (isConnected() is then true), onServicesDiscovered after discoverServices, and
     * onConnectFailure with a ConnectException when the attempt fails or the link drops.
     */
    public void connect(BluetoothDevice device, boolean autoConnect, ConnectCallback callback) {
        closeBluetoothGatt();
        Link newLink = new Link(callback);
        synchronized (this) {
            link = newLink;
        }
        BluetoothGatt newGatt = device.connectGatt(context, autoConnect, newLink);
        boolean stale;
        synchronized (this) {
            stale = link != newLink;
            if (!stale && newGatt == null) {
                link = null;
            } else if (!stale) {
                gatt = newGatt;
            }
        }
        if (stale) {
            if (newGatt != null) {
                newGatt.disconnect();
                newGatt.close();
            }
            return;
        }
        if (newGatt == null) {
            callback.onConnectFailure(new InitiatedException("connectGatt"));
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * True while the link is up and leads to device.
     */
    public synchronized boolean isConnected(BluetoothDevice device) {
        return connected && gatt != null
                && gatt.getDevice().getAddress().equalsIgnoreCase(device.getAddress());
    }

    public synchronized boolean isServiceDiscoered() {
        return servicesDiscovered;
    }

    /**
     * Disconnects and closes the link; open requests fail. Safe to call again, or with no link.
     */
    public void closeBluetoothGatt() {
        BluetoothGatt closed;
        synchronized (this) {
            closed = gatt;
            link = null;
            gatt = null;
            connected = false;
            servicesDiscovered = false;
            notifyCallbacks.clear();
        }
        if (closed != null) {
            closed.disconnect();
            closed.close();
        }
        abortRequests(new ConnectException(closed, 0));
    }

    public BleConnector newBleConnector() {
        return new BleConnector();
    }

    private final class Link extends BluetoothGattCallback {

        private final ConnectCallback callback;

        Link(ConnectCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (DeviceConfig.this) {
                if (link != this) {
                    return;
                }
                gatt = g;
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) {
                    servicesDiscovered = false;
                    notifyCallbacks.clear();
                }
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onConnectSuccess(g, status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                abortRequests(new ConnectException(g, status));
                callback.onConnectFailure(new ConnectException(g, status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (DeviceConfig.this) {
                if (link != this) {
                    return;
                }
                servicesDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            }
            callback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            CharacteristicCallback notifyCallback;
            synchronized (DeviceConfig.this) {
                if (link != this) {
                    return;
                }
                notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            }
            if (notifyCallback != null) {
                notifyCallback.onSuccess(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            answer(this, characteristic.getUuid(), null, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            answer(this, characteristic.getUuid(), null, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            answer(this, descriptor.getCharacteristic().getUuid(), descriptor.getUuid(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            answer(this, descriptor.getCharacteristic().getUuid(), descriptor.getUuid(), status);
        }
    }

    /**
     * Hands an answer of the device to the running request it belongs to.
     */
    private void answer(Link from, UUID characteristicUuid, UUID descriptorUuid, int status) {
        Request request;
        synchronized (this) {
            if (link != from) {
                return;
            }
            request = current;
            if (request == null || !request.awaits(characteristicUuid, descriptorUuid)) {
                return;
            }
            current = null;
            handler.removeCallbacks(timeout);
        }
        request.answer(status);
        runNext();
    }

    private static UUID uuid(String text) {
        return TextUtils.isEmpty(text) ? null : UUID.fromString(text);
    }

    private void enqueue(Request request) {
        synchronized (this) {
            requests.add(request);
        }
        runNext();
    }

    private void runNext() {
        Request request;
        BluetoothGatt target;
        synchronized (this) {
            if (current != null || requests.isEmpty()) {
                return;
            }
            request = requests.poll();
            current = request;
            target = gatt;
            handler.postDelayed(timeout, REQUEST_TIMEOUT);
        }
        try {
            if (target == null) {
                throw new OtherException("No GATT link for " + request.name);
            }
            request.start(target);
        } catch (BleException e) {
            request.fail(e);
            finish(request);
        }
    }

    /**
     * Ends request if it is the running one and starts the next.
     */
    private void finish(Request request) {
        synchronized (this) {
            if (current != request) {
                return;
            }
            current = null;
            handler.removeCallbacks(timeout);
        }
        runNext();
    }

    private void abortRequests(BleException e) {
        ArrayList<Request> aborted = new ArrayList<>();
        synchronized (this) {
            if (current != null) {
                aborted.add(current);
            }
            aborted.addAll(requests);
            requests.clear();
            current = null;
            handler.removeCallbacks(timeout);
        }
        for (Request request : aborted) {
            request.fail(e);
        }
    }

    /**
     * One GATT request. start issues it (or throws when it cannot be issued); the device's answer
     * for the characteristic or descriptor it names goes to answer.
     */
    private abstract static class Request {
        final String name;
        UUID characteristicUuid;
        UUID descriptorUuid;

        Request(String name) {
            this.name = name;
        }

        abstract void start(BluetoothGatt gatt) throws BleException;

        abstract void answer(int status);

        abstract void fail(BleException e);

        boolean awaits(UUID characteristic, UUID descriptor) {
            return characteristicUuid != null && characteristicUuid.equals(characteristic)
                    && (descriptorUuid == null ? descriptor == null : descriptorUuid.equals(descriptor));
        }
    }

    /**
     * Requests on one characteristic, and on one of its descriptors, named by withUUIDString.
     */
    public class BleConnector {

        private UUID serviceUuid;
        private UUID characteristicUuid;
        private UUID descriptorUuid;

        /**
         * Full 128-bit UUID strings. A null or empty one names nothing, so a request that needs it
         * fails with an OtherException.
         */
        public BleConnector withUUIDString(String serviceUUID, String characteristicUUID, String descriptorUUID) {
            serviceUuid = uuid(serviceUUID);
            characteristicUuid = uuid(characteristicUUID);
            descriptorUuid = uuid(descriptorUUID);
            return this;
        }

        private BluetoothGattCharacteristic find(BluetoothGatt target) {
            BluetoothGattService service = serviceUuid != null ? target.getService(serviceUuid) : null;
            return service != null && characteristicUuid != null
                    ? service.getCharacteristic(characteristicUuid) : null;
        }

        private BluetoothGattCharacteristic characteristic(BluetoothGatt target) throws BleException {
            BluetoothGattCharacteristic characteristic = find(target);
            if (characteristic == null) {
                throw new OtherException("No characteristic " + characteristicUuid + " in service " + serviceUuid);
            }
            return characteristic;
        }

        private BluetoothGattDescriptor descriptor(BluetoothGattCharacteristic characteristic) throws BleException {
            BluetoothGattDescriptor descriptor =
                    descriptorUuid != null ? characteristic.getDescriptor(descriptorUuid) : null;
            if (descriptor == null) {
                throw new OtherException("No descriptor " + descriptorUuid);
            }
            return descriptor;
        }

        /**
         * Each notification of the characteristic then reaches callback.onSuccess; onFailure
         * tells that notifications could not be switched on.
         */
        public void enableCharacteristicNotification(CharacteristicCallback callback) {
            enqueue(new Subscription("enableCharacteristicNotification", characteristicUuid,
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, callback));
        }

        /**
         * Like enableCharacteristicNotification with indications; the values are delivered for
         * the characteristic named by uuid. Returns whether the characteristic exists on the
         * link now.
         */
        public boolean enableCharacteristicIndicate(CharacteristicCallback callback, String uuid) {
            BluetoothGatt target;
            synchronized (DeviceConfig.this) {
                target = gatt;
            }
            boolean found = target != null && find(target) != null;
            enqueue(new Subscription("enableCharacteristicIndicate", uuid(uuid),
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, callback));
            return found;
        }

        /**
         * Switches notifications of the characteristic on and writes the enable value to the
         * descriptor; callback.onSuccess gets the descriptor once the device took the write.
         */
        public void enableDescriptorNotification(final DescriptorCallback callback) {
            enqueue(new DescriptorRequest("enableDescriptorNotification", callback) {
                @Override
                void start(BluetoothGatt target) throws BleException {
                    BluetoothGattCharacteristic characteristic = characteristic(target);
                    BluetoothGattDescriptor descriptor = descriptor(characteristic);
                    this.descriptor = descriptor;
                    if (!target.setCharacteristicNotification(characteristic, true)) {
                        throw new InitiatedException(name);
                    }
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!target.writeDescriptor(descriptor)) {
                        throw new InitiatedException(name);
                    }
                }
            });
        }

        public void readCharacteristic(CharacteristicCallback callback) {
            enqueue(new CharacteristicRequest("readCharacteristic", callback) {
                @Override
                void start(BluetoothGatt target) throws BleException {
                    characteristic = characteristic(target);
                    if (!target.readCharacteristic(characteristic)) {
                        throw new InitiatedException(name);
                    }
                }
            });
        }

        public void writeCharacteristic(final byte[] data, CharacteristicCallback callback) {
            enqueue(new CharacteristicRequest("writeCharacteristic", callback) {
                @Override
                void start(BluetoothGatt target) throws BleException {
                    characteristic = characteristic(target);
                    characteristic.setValue(data);
                    if (!target.writeCharacteristic(characteristic)) {
                        throw new InitiatedException(name);
                    }
                }
            });
        }

        public void readDescriptor(DescriptorCallback callback) {
            enqueue(new DescriptorRequest("readDescriptor", callback) {
                @Override
                void start(BluetoothGatt target) throws BleException {
                    descriptor = descriptor(characteristic(target));
                    if (!target.readDescriptor(descriptor)) {
                        throw new InitiatedException(name);
                    }
                }
            });
        }

        public void writeDescriptor(final byte[] data, DescriptorCallback callback) {
            enqueue(new DescriptorRequest("writeDescriptor", callback) {
                @Override
                void start(BluetoothGatt target) throws BleException {
                    descriptor = descriptor(characteristic(target));
                    descriptor.setValue(data);
                    if (!target.writeDescriptor(descriptor)) {
                        throw new InitiatedException(name);
                    }
                }
            });
        }

        private abstract class CharacteristicRequest extends Request {
            final CharacteristicCallback callback;
            BluetoothGattCharacteristic characteristic;

            CharacteristicRequest(String name, CharacteristicCallback callback) {
                super(name);
                this.callback = callback;
                this.characteristicUuid = BleConnector.this.characteristicUuid;
            }

            @Override
            void answer(int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onSuccess(characteristic);
                } else {
                    callback.onFailure(new GattException(status));
                }
            }

            @Override
            void fail(BleException e) {
                callback.onFailure(e);
            }
        }

        private abstract class DescriptorRequest extends Request {
            final DescriptorCallback callback;
            BluetoothGattDescriptor descriptor;

            DescriptorRequest(String name, DescriptorCallback callback) {
                super(name);
                this.callback = callback;
                this.characteristicUuid = BleConnector.this.characteristicUuid;
                this.descriptorUuid = BleConnector.this.descriptorUuid;
            }

            @Override
            void answer(int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onSuccess(descriptor);
                } else {
                    callback.onFailure(new GattException(status));
                }
            }

            @Override
            void fail(BleException e) {
                callback.onFailure(e);
            }
        }

        /**
         * Switches notification or indication on: setCharacteristicNotification, then the enable
         * value into the client configuration descriptor when the characteristic has one. From
         * then on the characteristic's values go to callback, registered under key.
         */
        private final class Subscription extends Request {
            private final UUID key;
            private final byte[] enableValue;
            private final CharacteristicCallback callback;

            Subscription(String name, UUID key, byte[] enableValue, CharacteristicCallback callback) {
                super(name);
                this.key = key;
                this.enableValue = enableValue;
                this.callback = callback;
                this.characteristicUuid = BleConnector.this.characteristicUuid;
                this.descriptorUuid = CLIENT_CHARACTERISTIC_CONFIG;
            }

            @Override
            void start(BluetoothGatt target) throws BleException {
                BluetoothGattCharacteristic characteristic = characteristic(target);
                if (!target.setCharacteristicNotification(characteristic, true)) {
                    throw new InitiatedException(name);
                }
                synchronized (DeviceConfig.this) {
                    notifyCallbacks.put(key, callback);
                }
                BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (config == null) {
                    finish(this);
                    return;
                }
                config.setValue(enableValue);
                if (!target.writeDescriptor(config)) {
                    throw new InitiatedException(name);
                }
            }

            @Override
            void answer(int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    callback.onFailure(new GattException(status));
                }
            }

            @Override
            void fail(BleException e) {
                callback.onFailure(e);
            }
        }
    }
}
