/*
 * Runs the garment SDK as a lazily created singleton. init must come first to obtain the adapter
 * and context, then searchDevice lists garments advertising the main service, and connectDevice
 * hands one to a BleGattManager made once and retargeted afterwards. That manager reports through
 * events, from its own thread. Every callback to the app is posted to mainHandler, so scan results
 * are added and listeners are called on the main thread. ECG and body-data samples pass through
 * two RateMeters that are rebuilt on each connect.
 */
package cc.norvaria.sdk.ble.manger;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.GattAttributes;
import cc.norvaria.sdk.ble.utils.FoundDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The garment SDK's entry: finds garments, keeps the connection to one of them and turns what it
 * reports into the app's callbacks (ConnectionListener), on the main thread. Heart rate is counted
 * from the ECG stream, breathing from the body data blocks.
 */
public class CoreConnectManger {

    /**
     * Picked in connectDevice from the bond flag set by the latest addConnectionListener call.
     */
    public enum ConnectType {
        /** First connection: bond, then read the versions. */
        BOND,
        /** The garment is bonded already. */
        CONNECT
    }

    /**
     * After this time stopSearchTask ends the scan.
     */
    private static final long SCAN_PERIOD = 10 * 1000;
    /**
     * With the 2 s window this gives a 500-sample ring, and the 0.25 s refractory gives 62 samples
     * (62.5 truncated).
     */
    private static final int ECG_SAMPLE_RATE = 250;
    /**
     * With the 10 s window this gives a 250-sample ring, and the 1.5 s refractory gives 37 samples
     * (37.5 truncated).
     */
    private static final int BREATH_SAMPLE_RATE = 25;

    private static CoreConnectManger instance;

    private Context context;
    private BluetoothAdapter adapter;
    /**
     * App callbacks and the scan timeout are posted here so they run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so posted loops can iterate while the app adds or removes listeners.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One flag for all listeners: the latest addConnectionListener call decides the connect mode.
     */
    private boolean bond;
    private final ArrayList<FoundDevice> foundDevices = new ArrayList<>();
    /**
     * Null until the first connectDevice; after that the same object is retargeted with
     * updateDevice.
     */
    private BleManagerBase gattManager;
    /**
     * Replaced on every connectDevice, so no peaks or intervals carry over from an earlier
     * connection.
     */
    private RateMeter heartMeter;
    private RateMeter breathMeter;

    protected CoreConnectManger() {
    }

    public static synchronized CoreConnectManger getInstance() {
        if (instance == null) {
            instance = new CoreConnectManger();
        }
        return instance;
    }

    /**
     * Must run before searchDevice and connectDevice, which use adapter and context directly.
     */
    public void init(Application application) {
        context = application;
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * @param bond whether connectDevice bonds the garment (ConnectType.BOND) rather than
     *             reconnecting to it
     */
    public void addConnectionListener(ConnectionListener listener, boolean bond) {
        // A repeated listener keeps a single entry, but the bond flag is still overwritten.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        this.bond = bond;
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Scans for garments for 10 s; each new one reports the whole list as message 110.
     */
    public void searchDevice() {
        // Cancels any running scan and pending timeout first, so repeated searches don't stack
        // scans and an old timeout can't end the new scan early.
        stopSearch();
        foundDevices.clear();
        // Only advertisers of MAIN_SERVICE reach scanCallback.
        adapter.startLeScan(new UUID[]{GattAttributes.MAIN_SERVICE}, scanCallback);
        mainHandler.postDelayed(stopSearchTask, SCAN_PERIOD);
    }

    public void connectDevice(FoundDevice device) {
        stopSearch();
        // Peaks must be at least 62 samples apart, which caps heart rate near 60×250/62 ≈ 242 a
        // minute.
        heartMeter = new RateMeter(ECG_SAMPLE_RATE, 2, 0.25);
        // Peaks must be at least 37 samples apart, which caps breathing near 60×25/37 ≈ 41 a
        // minute.
        breathMeter = new RateMeter(BREATH_SAMPLE_RATE, 10, 1.5);
        // The manager is built once; later connects reuse it with the new device and a blank
        // DeviceInfo.
        if (gattManager == null) {
            gattManager = new BleGattManager(context, device.getDevice(), new DeviceInfo(), events);
        } else {
            gattManager.updateDevice(device.getDevice(), new DeviceInfo());
        }
        gattManager.connect(bond ? ConnectType.BOND : ConnectType.CONNECT);
    }

    public void switchEcgChannel(boolean enable) {
        if (gattManager != null) {
            gattManager.switchEcgChannel(enable);
        }
    }

    public void disconnect() {
        stopSearch();
        // Before any connect this only stops the scan.
        if (gattManager != null) {
            gattManager.closeThread();
            gattManager.disconnect();
        }
    }

    private void stopSearch() {
        // Dropping the pending timeout keeps it from cutting a later scan short.
        mainHandler.removeCallbacks(stopSearchTask);
        // adapter is null until init, so stopSearch can be called before it.
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
    }

    private final Runnable stopSearchTask = new Runnable() {
        @Override
        public void run() {
            adapter.stopLeScan(scanCallback);
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Moved to the main thread, so changes to foundDevices and listener calls all happen
            // there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A garment advertises many times; one already listed by MAC address is
                    // skipped, so message 110 fires once per new garment.
                    for (FoundDevice found : foundDevices) {
                        if (found.getMacAddress().equals(device.getAddress())) {
                            return;
                        }
                    }
                    foundDevices.add(new FoundDevice(device));
                    Message message = Message.obtain(null, 110);
                    // A copy, so later finds don't change a list the app already holds.
                    message.obj = new ArrayList<>(foundDevices);
                    for (ConnectionListener listener : listeners) {
                        // Each listener gets its own copy of the message.
                        listener.bleDispatchMessage(Message.obtain(message));
                    }
                }
            });
        }
    };

    private final BleEventListener events = new BleEventListener() {
        @Override
        public void reBondSucceed(final DeviceInfo deviceInfo) {
            // Bond success goes through handleMessage, which posts it and, since 111 is neither
            // 117 nor 122, hands it to bleDispatchMessage.
            final Message message = Message.obtain(null, 111);
            message.obj = deviceInfo;
            handleMessage(message);
        }

        @Override
        public void reConnectSucceed(final DeviceInfo deviceInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : listeners) {
                        listener.bleReConnectDevice(deviceInfo);
                    }
                }
            });
        }

        @Override
        public void reDisconnect() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : listeners) {
                        listener.bleDeviceDisconnect();
                    }
                }
            });
        }

        @Override
        public void reCoreModle(final byte[] coreMode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : listeners) {
                        // Only the first byte of the core mode reaches the app.
                        listener.bleCoreModule(coreMode[0]);
                    }
                }
            });
        }

        @Override
        public void reEcgData(byte[] data) {
            report(3, heartMeter, data, data.length);
        }

        /**
         * The block ends with its CRC byte.
         */
        @Override
        public void reBodyData(byte[] data) {
            // Passing length minus one keeps the trailing CRC from being paired in as a sample.
            report(4, breathMeter, data, data.length - 1);
        }

        @Override
        public void handleMessage(final Message message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : listeners) {
                        // 117 hands over the first byte of obj as the level, 122 becomes
                        // bleHeartDataError, and any other number goes on as a copied message.
                        if (message.what == 117) {
                            listener.blePowerLevel(((byte[]) message.obj)[0]);
                        } else if (message.what == 122) {
                            listener.bleHeartDataError();
                        } else {
                            listener.bleDispatchMessage(Message.obtain(message));
                        }
                    }
                }
            });
        }

        // The app has no use for timestamps, garment states and test results.
        @Override
        public void reSetTimeStamp(byte[] frame) {
        }

        @Override
        public void reGarmentState(byte[] garmentState) {
        }

        @Override
        public void reS02Test(short command, byte[] result) {
        }
    };

    /**
     * Feeds little-endian 16-bit samples to the meter and reports each new rate as cmdid.
     */
    private void report(final int cmdid, RateMeter meter, byte[] data, int length) {
        // Pairs bytes low first, and an odd trailing byte is skipped. For example {0x34, 0x12}
        // gives 0x1234 = 4660, and the short cast makes {0x00, 0x80} give -32768.
        for (int i = 0; i + 1 < length; i += 2) {
            final int rate = meter.add((short) ((data[i] & 0xFF) | data[i + 1] << 8));
            // Each peak that yields a rate is posted on its own, so one packet may produce several
            // callbacks.
            if (rate > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectionListener listener : listeners) {
                            listener.bleDataCallBack(cmdid, rate);
                        }
                    }
                });
            }
        }
    }

    /**
     * Counts peaks of a waveform: a peak is a rise through 60% of the range of the last window,
     * no sooner than the refractory time after the previous one. The rate comes from the mean of
     * the last four intervals.
     */
    private static class RateMeter {
        private final int sampleRate;
        /**
         * Fewest samples allowed between two counted peaks.
         */
        private final int refractory;
        /**
         * Ring of the latest samples, whose min and max set the threshold.
         */
        private final int[] window;
        /**
         * Ring of the latest peak-to-peak intervals, in samples.
         */
        private final long[] intervals = new long[4];
        private int intervalCount;
        private long index;
        /**
         * -1 until the first peak, which only marks a start and gives no interval.
         */
        private long lastPeak = -1;
        /**
         * Whether the previous sample was over the threshold; a peak counts only on the crossing
         * upward.
         */
        private boolean above;

        RateMeter(int sampleRate, double windowSeconds, double refractorySeconds) {
            this.sampleRate = sampleRate;
            this.window = new int[(int) (sampleRate * windowSeconds)];
            this.refractory = (int) (sampleRate * refractorySeconds);
        }

        /**
         * @return the rate a minute when this sample ends a peak and three intervals are known,
         * else 0
         */
        int add(int sample) {
            // The sample is stored before the range is taken, so the range includes it.
            window[(int) (index % window.length)] = sample;
            index++;
            // Nothing is judged until the ring has filled once; for ECG that skips the first 499
            // samples.
            if (index < window.length) {
                return 0;
            }
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (int value : window) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            // Threshold at 60% of the range in integer math: min 100 and max 600 give 100 +
            // 500×3/5 = 400. A flat window (max == min) is never above.
            boolean nowAbove = max > min && sample >= min + (max - min) * 3 / 5;
            boolean rising = nowAbove && !above;
            above = nowAbove;
            // A crossing inside the refractory time is dropped and leaves lastPeak unchanged,
            // while above is already set, so the same crossing can't count on the next sample.
            if (!rising || (lastPeak >= 0 && index - lastPeak < refractory)) {
                return 0;
            }
            if (lastPeak >= 0) {
                intervals[intervalCount % intervals.length] = index - lastPeak;
                intervalCount++;
            }
            lastPeak = index;
            // Three intervals are needed, so the first rate comes with the fourth accepted peak.
            if (intervalCount < 3) {
                return 0;
            }
            // Until four intervals exist only the filled slots are averaged; after that the ring
            // holds the latest four.
            int n = Math.min(intervalCount, intervals.length);
            long sum = 0;
            for (int i = 0; i < n; i++) {
                sum += intervals[i];
            }
            // Intervals 200, 210, 190 and 200 sum to 800 ECG samples, giving 60×250×4/800 = 75 a
            // minute.
            return (int) Math.round(60.0 * sampleRate * n / sum);
        }
    }
}
