/*
 * Drives one ECG card per MAC address over BLE, from scan through connection to decoded data. init
 * stores the application context and adapter in static fields and must come before scanDevice or
 * connectEcgCard; without an adapter those report onScanCanceled or onConnectFaild. After services
 * are found, reads and notification enables run one at a time from a queue, each started when the
 * previous one's callback arrives. Every value that arrives by read or notify goes through
 * receive, which decodes it by characteristic UUID. ECG samples also pass through per-card filter
 * state that is reset on each connection and reports heart rate as beats are detected.
 */
package com.torvolio.ecgcard.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.l.a.b.b_2;
import com.l.a.b.d;
import com.torvolio.ecgcard.parser.DeviceDataParser;
import com.torvolio.ecgcard.uuid.DeviceUuids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * details: 心电卡入口。扫描、连接心电卡，解析心电、电量、序列号、版本、BFR 与双击数据，
 * 对心电数据滤波并计算心率，结果交给 setDataListener 设置的监听。
 * 心电数据为 500Hz 单导联，每个采样为小端有符号 16 位整数，单位 uV。
 */

public class EcgCard {
    /**
     * Samples per second; it sets the 125-sample minimum beat gap and the factor in the heart-rate
     * formula.
     */
    private static final int SAMPLE_RATE = 500;
    /**
     * Passed with every filtered batch that receive sends.
     */
    private static final int LEAD = 1;
    /**
     * Descriptor that enableNotify writes the notification-enable value to; a characteristic
     * without it only gets the local switch, and the queue moves on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Fixed UUIDs, looked up in onServicesDiscovered and compared as strings, ignoring case, in
     * receive.
     */
    private static final DeviceUuids UUIDS = new DeviceUuids() {
        @Override
        public String getDeviceInfoServiceUUID() {
            return "0000180a-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getCharactorVersionUUID() {
            return "00002a26-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getCharactorSearialUUID() {
            return "00002a25-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getCharactorDoubleTouchUUID() {
            return "0000fff5-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getEcgServiceUUID() {
            return "0000fff0-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getCharactorDataEcgUUID() {
            return "0000fff1-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getCharactorBatteryUUID() {
            return "0000fff2-0000-1000-8000-00805f9b34fb";
        }

        @Override
        public String getCharactorBfrUUID() {
            return "0000fff3-0000-1000-8000-00805f9b34fb";
        }
    };

    /**
     * Decoders chosen by receive per characteristic; the single-byte values read only the first
     * byte, unsigned 0 to 255, and ignore any further bytes.
     */
    private static final DeviceDataParser PARSER = new DeviceDataParser() {
        @Override
        public String parseHardVersion(byte[] bytes) {
            // Bytes are decoded with the platform default charset, then trimmed of leading and
            // trailing spaces and control characters.
            return new String(bytes).trim();
        }

        @Override
        public String parseSerial(byte[] bytes) {
            return new String(bytes).trim();
        }

        @Override
        public int parseBattery(byte[] bytes) {
            return bytes[0] & 0xFF;
        }

        @Override
        public List<Float> parseEcgData(byte[] bytes) {
            List<Float> samples = new ArrayList<>(bytes.length / 2);
            // Two bytes per sample, low byte first; an odd trailing byte is skipped.
            for (int i = 0; i + 1 < bytes.length; i += 2) {
                // The high byte keeps its sign, so bytes 0x18 0xFC give -1000, and the division
                // below turns that into -1.0.
                short uv = (short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8));
                samples.add(uv / 1000f);
            }
            return samples;
        }

        @Override
        public int parseBFRData(byte[] bytes) {
            return bytes[0] & 0xFF;
        }

        @Override
        public int parseDoubleTouchData(byte[] bytes) {
            return bytes[0] & 0xFF;
        }
    };

    /**
     * Set by init and shared by every card.
     */
    private static Context context;
    private static BluetoothAdapter adapter;
    /**
     * One card per MAC, so callers using the same address share its connection and filter state.
     */
    private static final Map<String, EcgCard> instances = new HashMap<>();
    private static d scanListener;
    /**
     * Addresses already reported in the current scan; scanDevice clears it.
     */
    private static final Set<String> scanned = new HashSet<>();

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // add returns false for an address seen before, so repeats of an advertisement are not
            // reported.
            if (scanListener != null && scanned.add(device.getAddress())) {
                scanListener.onDeviceFound(new com.l.a.a.a_2(device));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A scan that fails is reported as canceled.
            if (scanListener != null) {
                scanListener.onScanCanceled();
            }
        }
    };

    private final String mac;
    private com.torvolio.ecgcard.a.a.EcgCardDataListener dataListener;
    private b_2 connectListener;
    private BluetoothGatt gatt;
    private boolean connected;
    /**
     * GATT operations waiting their turn; next runs the head, and each completion callback calls
     * next again.
     */
    private final LinkedList<Runnable> pending = new LinkedList<>();

    //滤波与心率状态
    private float lastRaw;
    /**
     * Previous high-pass output, the feedback term of the filter.
     */
    private float lastHighPass;
    /**
     * Ring of the last four high-pass values; smoothIndex points at the slot overwritten next.
     */
    private final float[] smooth = new float[4];
    private int smoothIndex;
    /**
     * Decaying running maximum of the absolute value; the beat threshold is 60 percent of it.
     */
    private float peakLevel;
    /**
     * Whether the previous sample was above threshold, so only a rising crossing counts as a beat.
     */
    private boolean aboveThreshold;
    /**
     * Samples seen since reset, the time base for beat intervals.
     */
    private long sampleIndex;
    /**
     * Stays -1 until the first beat is seen.
     */
    private long lastPeak = -1;
    /**
     * The most recent beat intervals, in samples, at most eight.
     */
    private final LinkedList<Long> rrIntervals = new LinkedList<>();

    private EcgCard(String mac) {
        this.mac = mac;
    }

    /**
     * Falls back to the default adapter when the system service is missing.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
    }

    /**
     * Replaces any earlier listener and forgets earlier results; with no adapter or LE scanner, it
     * reports onScanCanceled at once and starts nothing.
     */
    public static void scanDevice(d listener) {
        scanListener = listener;
        scanned.clear();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onScanCanceled();
            return;
        }
        scanner.startScan(scanCallback);
    }

    /**
     * The listener gets onScanStopped and is then dropped, so results arriving after this are not
     * delivered.
     */
    public static void stopScan() {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (scanListener != null) {
            scanListener.onScanStopped();
            scanListener = null;
        }
    }

    /**
     * Synchronized on the class, as the removal in disConnect is, so two callers with one address
     * get the same object.
     */
    public static synchronized EcgCard getInstance(String mac) {
        EcgCard card = instances.get(mac);
        if (card == null) {
            card = new EcgCard(mac);
            instances.put(mac, card);
        }
        return card;
    }

    public void setDataListener(com.torvolio.ecgcard.a.a.EcgCardDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Fails at once on a missing adapter or a malformed address; an earlier GATT of this card is
     * closed before a new direct connection opens, and the outcome arrives in gattCallback.
     */
    public void connectEcgCard(b_2 listener) {
        this.connectListener = listener;
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            listener.onConnectFaild();
            return;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    /**
     * Removes the card from the registry, so a later getInstance with this address builds a fresh
     * object, then closes the GATT.
     */
    public void disConnect(String mac) {
        synchronized (EcgCard.class) {
            instances.remove(mac);
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Nothing is reported yet; success is announced only from onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                if (connectListener == null) {
                    return;
                }
                // connected separates the drop of an established link (onDisconnect) from a failed
                // attempt, including one cut short by a failed discovery (onConnectFaild).
                if (connected) {
                    connected = false;
                    connectListener.onDisconnect();
                } else {
                    connectListener.onConnectFaild();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService info = g.getService(UUID.fromString(UUIDS.getDeviceInfoServiceUUID()));
            BluetoothGattService ecg = g.getService(UUID.fromString(UUIDS.getEcgServiceUUID()));
            // Without the ECG service the link is dropped; that arrives as a disconnect while
            // connected is still false, so it reports onConnectFaild.
            if (status != BluetoothGatt.GATT_SUCCESS || ecg == null) {
                g.disconnect();
                return;
            }
            // Queue order: version read, serial read and double-touch notify when the info service
            // exists, then battery read, battery notify, BFR notify and ECG notify; read and
            // enableNotify skip missing characteristics.
            pending.clear();
            if (info != null) {
                read(g, info.getCharacteristic(UUID.fromString(UUIDS.getCharactorVersionUUID())));
                read(g, info.getCharacteristic(UUID.fromString(UUIDS.getCharactorSearialUUID())));
                enableNotify(g, info.getCharacteristic(UUID.fromString(UUIDS.getCharactorDoubleTouchUUID())));
            }
            read(g, ecg.getCharacteristic(UUID.fromString(UUIDS.getCharactorBatteryUUID())));
            enableNotify(g, ecg.getCharacteristic(UUID.fromString(UUIDS.getCharactorBatteryUUID())));
            enableNotify(g, ecg.getCharacteristic(UUID.fromString(UUIDS.getCharactorBfrUUID())));
            enableNotify(g, ecg.getCharacteristic(UUID.fromString(UUIDS.getCharactorDataEcgUUID())));
            // Filter and beat state start fresh on each connection, so samples from an earlier
            // link do not bias the new one.
            resetFilter();
            connected = true;
            // Success is reported before the queued reads and enables have run.
            if (connectListener != null) {
                connectListener.onConnectSuccess();
            }
            // Starts the chain; each later step is started from onCharacteristicRead or
            // onDescriptorWrite.
            next();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read still advances the queue, so one bad characteristic does not stall the
            // rest.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                receive(characteristic.getUuid(), characteristic.getValue());
            }
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notified values are outside the queue and do not call next.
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
                // A read that cannot start brings no callback, so the queue is advanced here.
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
                // Switches on local delivery first; the descriptor write then asks the card to
                // send.
                g.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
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

    /**
     * Runs at most one queued operation; an empty queue ends the chain until the next discovery.
     */
    private void next() {
        Runnable op = pending.poll();
        if (op != null) {
            op.run();
        }
    }

    private void receive(UUID uuid, byte[] value) {
        // Nothing is decoded without a listener, and null or empty values are ignored.
        if (dataListener == null || value == null || value.length == 0) {
            return;
        }
        String id = uuid.toString();
        if (id.equalsIgnoreCase(UUIDS.getCharactorDataEcgUUID())) {
            List<Float> source = PARSER.parseEcgData(value);
            // Raw samples go out before the filtered copy; filtering also runs beat detection,
            // which may call receiverHeartRate during this call.
            dataListener.receiveEcgSourceData(source);
            dataListener.receiveEcgFilterData(new com.torvolio.ecgcard.algorithm.bean.FilteredEcgData(filter(source)), LEAD);
        } else if (id.equalsIgnoreCase(UUIDS.getCharactorBatteryUUID())) {
            dataListener.receiveBattery(PARSER.parseBattery(value));
        } else if (id.equalsIgnoreCase(UUIDS.getCharactorBfrUUID())) {
            dataListener.receiveBFR(PARSER.parseBFRData(value));
        } else if (id.equalsIgnoreCase(UUIDS.getCharactorDoubleTouchUUID())) {
            dataListener.receiveTouchMode(PARSER.parseDoubleTouchData(value));
        } else if (id.equalsIgnoreCase(UUIDS.getCharactorSearialUUID())) {
            dataListener.receiveSerial(PARSER.parseSerial(value));
        } else if (id.equalsIgnoreCase(UUIDS.getCharactorVersionUUID())) {
            dataListener.receiveHardVersion(PARSER.parseHardVersion(value));
        }
    }

    private void resetFilter() {
        lastRaw = 0;
        lastHighPass = 0;
        for (int i = 0; i < smooth.length; i++) {
            smooth[i] = 0;
        }
        smoothIndex = 0;
        peakLevel = 0;
        aboveThreshold = false;
        sampleIndex = 0;
        lastPeak = -1;
        rrIntervals.clear();
    }

    /**
     * 高通去基线漂移（约 0.4Hz）后做 4 点滑动平均，同时按 R 波检测心率。
     */
    private List<Float> filter(List<Float> source) {
        List<Float> out = new ArrayList<>(source.size());
        for (Float raw : source) {
            // First-order high-pass: y = 0.995 * (previous y + x - previous x). After a reset, a
            // first sample of 1.0 gives 0.995, and the average below gives 0.995 / 4, about 0.249,
            // since the other three slots are still 0.
            float highPass = 0.995f * (lastHighPass + raw - lastRaw);
            lastRaw = raw;
            lastHighPass = highPass;
            smooth[smoothIndex] = highPass;
            // Advances the ring so the next value overwrites the oldest.
            smoothIndex = (smoothIndex + 1) % smooth.length;
            float sum = 0;
            for (float v : smooth) {
                sum += v;
            }
            float value = sum / smooth.length;
            out.add(value);
            detectBeat(value);
        }
        return out;
    }

    private void detectBeat(float value) {
        sampleIndex++;
        // The peak decays by 0.1 percent per sample, to about 0.61 of its level after 500 samples
        // (one second), so the threshold follows a weakening signal.
        peakLevel = Math.max(Math.abs(value), peakLevel * 0.999f);
        // Only positive values can cross; with a zero peak, from a flat signal, nothing counts as
        // above.
        boolean above = peakLevel > 0 && value > peakLevel * 0.6f;
        if (above && !aboveThreshold) {
            if (lastPeak < 0) {
                lastPeak = sampleIndex;
            } else if (sampleIndex - lastPeak > SAMPLE_RATE / 4) {
                rrIntervals.add(sampleIndex - lastPeak);
                lastPeak = sampleIndex;
                // Keeps the eight newest intervals.
                if (rrIntervals.size() > 8) {
                    rrIntervals.removeFirst();
                }
                long total = 0;
                for (Long rr : rrIntervals) {
                    total += rr;
                }
                // Rate = 60 * 500 * count / summed interval samples; eight intervals of 400
                // samples give 60 * 500 * 8 / 3200 = 75. The sum is never zero, since each
                // interval exceeds 125.
                dataListener.receiverHeartRate((int) (60L * SAMPLE_RATE * rrIntervals.size() / total));
            }
        }
        aboveThreshold = above;
    }
}
