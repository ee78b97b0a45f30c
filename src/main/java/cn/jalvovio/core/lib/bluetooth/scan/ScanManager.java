package cn.jalvovio.core.lib.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the timed LE scans: each one is started on an adapter and stopped by its timeout on the
 * main thread, unless stopScan ends it first.
 */
public final class ScanManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Map<BluetoothAdapter.LeScanCallback, Scan> scans = new HashMap<>();

    private ScanManager() {
    }

    private static final class Scan implements Runnable {
        final BluetoothAdapter adapter;
        final TimedLeScanCallback callback;

        Scan(BluetoothAdapter adapter, TimedLeScanCallback callback) {
            this.adapter = adapter;
            this.callback = callback;
        }

        @Override
        public void run() {
            synchronized (scans) {
                if (scans.get(callback) != this) {
                    return;
                }
                scans.remove(callback);
            }
            adapter.stopLeScan(callback);
            callback.onScanTimeout();
        }
    }

    /**
     * Starting a callback that is already scanning restarts its scan and its time limit.
     */
    public static void startScan(BluetoothAdapter adapter, TimedLeScanCallback callback) {
        stopScan(callback);
        Scan scan = new Scan(adapter, callback);
        synchronized (scans) {
            scans.put(callback, scan);
        }
        adapter.startLeScan(callback);
        handler.postDelayed(scan, callback.scanTime);
    }

    /**
     * Stops the scan of callback without a timeout call; null stops every running scan.
     */
    public static void stopScan(BluetoothAdapter.LeScanCallback callback) {
        ArrayList<Scan> stopped = new ArrayList<>();
        synchronized (scans) {
            if (callback == null) {
                stopped.addAll(scans.values());
                scans.clear();
            } else if (scans.containsKey(callback)) {
                stopped.add(scans.remove(callback));
            }
        }
        for (Scan scan : stopped) {
            handler.removeCallbacks(scan);
            scan.adapter.stopLeScan(scan.callback);
        }
    }
}
