/*
 * Keeps one BLE GATT link to the band and moves bytes over it. connect opens GATT. The callback
 * then discovers the service, stores the write characteristic and enables notifications by writing
 * the client configuration descriptor. Only when that descriptor write succeeds is the link marked
 * connected and sender told. write queues each frame on one writer thread, which sends it in
 * 20-byte chunks and waits for onCharacteristicWrite under writeLock after each. Notifications go
 * to syncHelper while sender is in raw mode, else to sender.receive. Sync results go to the
 * listener last set, or are dropped if none is set. A failed setup step or a disconnect always
 * ends in close.
 */
package com.garmetor.wristband;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;

import com.garmetor.wristband.bean.EcgData;
import com.garmetor.wristband.bean.HeartRateSample;
import com.garmetor.wristband.bean.SleepRecord;
import com.garmetor.wristband.bean.SyncConfig;
import com.garmetor.wristband.bean.TodayTotal;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.command.PerformerListener;
import com.garmetor.wristband.protocol.transport.CommandSender;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与手环的蓝牙连接：FFF0 服务的 FFF2 写入、FFF1 通知。收到的字节交给 sender，
 * 透传模式下交给数据同步。同步结果回调给 setSyncListener 设置的监听。
 */
public class BandConnection {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * At most this many bytes per characteristic write; a 45-byte frame goes out as 20, 20 and 5
     * bytes.
     */
    private static final int CHUNK_SIZE = 20;
    /**
     * How long one chunk waits for its write callback; when it expires, the rest of that frame is
     * not sent.
     */
    private static final long WRITE_TIMEOUT_MS = 1000;

    /**
     * Created with this connection; setConnected reports every link change to it, and it receives
     * notification bytes outside raw mode.
     */
    public final CommandSender sender = new CommandSender(this);

    private final Context context;
    /**
     * The same instance for the connection's whole life, handed out by getSettings.
     */
    private final WristbandConfig settings = new WristbandConfig();
    private final SyncDataHelper syncHelper;
    /**
     * Volatile and read once into a local in each relay, so a listener replaced or cleared between
     * the null check and the call is never hit.
     */
    private volatile PerformerListener syncListener;
    /**
     * Set by connect and cleared by close; callbacks compare their GATT with it to drop stale
     * links.
     */
    private BluetoothGatt gatt;
    /**
     * Set only after discovery finds both the write characteristic and the notify descriptor;
     * until then, and after close, write refuses.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Read from caller threads through isConnect while GATT callbacks change it.
     */
    private volatile boolean connected;
    /**
     * One thread, so frames go out in the order write was called and chunks of two frames never
     * interleave.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Object writeLock = new Object();
    /**
     * Guarded by writeLock: set before each chunk write, cleared by onCharacteristicWrite or on
     * timeout.
     */
    private boolean writePending;

    public BandConnection(Context context) {
        // The application context is kept so the connection does not hold on to an activity for
        // its lifetime.
        this.context = context.getApplicationContext();
        this.syncHelper = new SyncDataHelper(this, new SyncDataHelper.SyncDataCallback() {
            @Override
            public void onSyncDataStart(int type) {
                // Each relay follows this shape: results that arrive with no listener set are
                // dropped.
                PerformerListener listener = syncListener;
                if (listener != null) {
                    listener.onSyncDataStart(type);
                }
            }

            @Override
            public void onSyncDataResult(List<HeartRateSample> datas) {
                PerformerListener listener = syncListener;
                if (listener != null) {
                    listener.onSyncDataResult(datas);
                }
            }

            @Override
            public void onEcgDataResult(List<EcgData> datas) {
                PerformerListener listener = syncListener;
                if (listener != null) {
                    listener.onSyncDataEcgResult(datas);
                }
            }

            @Override
            public void onTodayTotalDataResult(TodayTotal total) {
                PerformerListener listener = syncListener;
                if (listener != null) {
                    listener.onSyncDataTodayTotalData(total);
                }
            }

            @Override
            public void onSleepTotalDataResult(List<SleepRecord> sleeps) {
                PerformerListener listener = syncListener;
                if (listener != null) {
                    listener.onSyncDataSleepTotalData(sleeps);
                }
            }

            @Override
            public void onSyncDataEnd(boolean success) {
                PerformerListener listener = syncListener;
                if (listener != null) {
                    listener.onSyncDataEnd(success);
                }
            }
        });
    }

    public void setSyncListener(PerformerListener listener) {
        this.syncListener = listener;
    }

    public void setSyncConfig(SyncConfig config) {
        syncHelper.setSyncConfig(config);
    }

    public boolean startSync() {
        // When not connected, syncHelper is not asked and false is returned.
        return isConnect() && syncHelper.startSync();
    }

    public WristbandConfig getSettings() {
        return settings;
    }

    public boolean isConnect() {
        return connected;
    }

    public synchronized void connect(BluetoothDevice device) {
        // Any earlier GATT is closed first, so only one is open; if it was active, sender hears of
        // the drop before the new attempt starts.
        close();
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * 断开连接；有连接或连接尝试时通知 sender
     */
    public synchronized void close() {
        // Taken before the fields are cleared, so a pending attempt (GATT open, not yet connected)
        // is still reported, as a false-to-false change, while a second close with nothing open
        // reports nothing.
        boolean active = gatt != null || connected;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // Cleared so write fails at once after close.
        writeCharacteristic = null;
        if (active) {
            setConnected(false);
        }
    }

    private void setConnected(boolean state) {
        boolean old = connected;
        connected = state;
        // Passing the old state lets sender tell a lost link (true to false) from a failed attempt
        // (false to false).
        sender.onConnectionChanged(old, state);
    }

    /**
     * 排队写入，在写线程上分段写出，每段等待写入完成；未连接时返回 false
     */
    public boolean write(final byte[] data) {
        // Snapshots are taken so the queued task writes to the link present at call time, even if
        // close clears the fields later; true means queued, not written.
        final BluetoothGatt current = gatt;
        final BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (current == null || characteristic == null) {
            return false;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                writeChunks(current, characteristic, data);
            }
        });
        return true;
    }

    private void writeChunks(BluetoothGatt current, BluetoothGattCharacteristic characteristic, byte[] data) {
        // The lock is held for the whole frame; wait releases it so onCharacteristicWrite can
        // clear the flag.
        synchronized (writeLock) {
            // Empty data runs no iteration, so nothing is written although write returned true.
            for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
                characteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK_SIZE)));
                // Set before the write is issued and tested by the loop below, so a callback that
                // arrives before the wait is not lost.
                writePending = true;
                // If the stack refuses a chunk, the rest of the frame is dropped.
                if (!current.writeCharacteristic(characteristic)) {
                    writePending = false;
                    return;
                }
                // The deadline is per chunk, so a frame of three chunks can take up to three
                // seconds.
                long deadline = SystemClock.uptimeMillis() + WRITE_TIMEOUT_MS;
                // Looping rechecks the flag and the remaining time after spurious wakeups.
                while (writePending) {
                    long left = deadline - SystemClock.uptimeMillis();
                    if (left <= 0) {
                        writePending = false;
                        return;
                    }
                    try {
                        writeLock.wait(left);
                    } catch (InterruptedException e) {
                        // An interrupt abandons the rest of the frame as well.
                        return;
                    }
                }
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Callbacks from a GATT that connect or close has already replaced are closed and
            // ignored.
            if (g != gatt) {
                g.close();
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link coming up only starts discovery; connected stays false until the
                // descriptor write succeeds.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close still sees gatt set, so sender is told of the drop.
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            // Looked up null-safely; a missing service or notify characteristic yields a null
            // descriptor, which the check below catches.
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG);
            if (status != BluetoothGatt.GATT_SUCCESS || write == null || config == null) {
                close();
                return;
            }
            // Stored before notifications are enabled, so writes work by the time sender learns
            // the link is up.
            writeCharacteristic = write;
            // Enables delivery on this side; the descriptor write asks the band to send
            // notifications.
            g.setCharacteristicNotification(notify, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(config)) {
                close();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The descriptor write is the last setup step, so the link is reported up only
                // here.
                setConnected(true);
            } else {
                close();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The status is not checked, so any completed chunk, failed or not, releases the
            // writer.
            synchronized (writeLock) {
                writePending = false;
                writeLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Notifications without a value are ignored.
            if (value == null) {
                return;
            }
            // sender decides raw mode; while it holds, bytes go to syncHelper instead of sender.
            if (sender.isRawMode()) {
                syncHelper.onRawDataReceived(value);
            } else {
                sender.receive(value);
            }
        }
    };
}
