/*
 * Scans for BLE watches and reports matches to the registered SearchListeners as state codes: 0
 * search started, 1 device found, 2 finished, 3 cancelled or ended with no scan running.
 * addSearchListener calls performSearch, which first enables Bluetooth through ActionQueue if
 * needed; startScan then runs an unfiltered scan with batched reports. Each device seen goes
 * through onDeviceFound. A name already resolved in resultMap is posted again, some names are
 * queued in scanResults for ResultThread, and the rest are posted straight away. ResultThread
 * connects to each queued watch, may clear its match code, reads its name, disconnects and posts
 * it. All results reach listeners through ActionQueue's main handler.
 */
package com.zalvelio.sportwatch.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.SearchListener;
import com.zalvelio.sportwatch.ble.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public final class BluetoothLeSearcher {
    private final int STATE_IDLE = 0;
    private final int STATE_SEARCHING = 1;
    /**
     * Number of extra scan rounds onScanStop allows when a round ends with nothing queued.
     */
    private final int MAX_RETRY = 3;
    final BluetoothManager bluetoothManager;
    Handler timeoutHandler;
    Handler deviceHandler;
    /**
     * Watches whose name was read over a connection, keyed by address. Later sightings are posted
     * from this map without reconnecting.
     */
    Map<String, BluetoothDeviceSearchResult> resultMap;
    boolean running;
    int retryCount = MAX_RETRY;
    /**
     * Prefix replacements used by translateName.
     */
    Map<String, String> nameMap;
    private BluetoothAdapter bluetoothAdapter;
    private boolean searching = false;
    int rssiThreshold = -200;
    /**
     * The list is synchronized, but add and remove also lock it, so the contains check and the
     * change happen as one step.
     */
    List<SearchListener> callbacks = Collections.synchronizedList(new ArrayList<SearchListener>());
    private boolean scanning = false;
    /**
     * The same callback object goes to both startScan and stopScan, because the scanner identifies
     * the scan to stop by its callback.
     */
    private ScanCallback scanCallback = new SearcherScanCallback(this);
    // filled on the main thread and taken by the result thread
    LinkedBlockingDeque<BluetoothDeviceSearchResult> scanResults;
    ResultThread resultThread;

    /**
     * Needs ActionQueue's context. Both handlers run on the main looper, and the result thread
     * starts at once and loops until release clears running.
     */
    protected BluetoothLeSearcher() {
        scanResults = new LinkedBlockingDeque<BluetoothDeviceSearchResult>();
        resultMap = new HashMap<String, BluetoothDeviceSearchResult>();
        nameMap = new HashMap<String, String>();
        // Set before the thread starts, because the thread's loop exits as soon as it reads false.
        running = true;
        timeoutHandler = new ManagerHandler(this, ActionQueue.getContext().getMainLooper());
        deviceHandler = new ScanHandler(this, ActionQueue.getContext().getMainLooper());
        bluetoothManager = (BluetoothManager) ActionQueue.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        resultThread = new ResultThread();
        resultThread.start();
        nameMap.put("", "");
        nameMap.put("", "");
    }

    /**
     * Uses the first key, in HashMap iteration order, that prefixes the name. A name with no
     * matching key comes back unchanged. String.replace substitutes every occurrence of that text,
     * not only the leading one.
     */
    private String translateName(String name) {
        for (String ss : nameMap.keySet()) {
            String value = nameMap.get(ss);
            if (name.startsWith(ss)) {
                name = name.replace(ss, value);
                break;
            }
        }
        return name;
    }

    /**
     * Listeners are reached only through the Runnable posted to ActionQueue's main handler,
     * whatever thread found the result.
     */
    void postSearchResult(int state, BluetoothDeviceSearchResult result) {
        if (result != null) {
            Logger.log("callbackSearch :" + result.getName() + ",device :" + result.getDevice().getAddress());
        }
        ActionQueue.getMainHandler().post(new SearchResultRunnable(this, state, result));
    }

    /**
     * Does nothing after release. The search ends with success if any watch is queued or no
     * retries are left; otherwise a new round starts. Example: retryCount 3 allows rounds that
     * leave it at 2, 1 and 0, and the next stop at 0 finishes.
     */
    void onScanStop() {
        Logger.logStep("stopScan");
        if (running) {
            stopScan3();
            if (scanResults.size() > 0) {
                finishSearch(true);
                return;
            }
            if (retryCount <= 0) {
                finishSearch(true);
                return;
            }
            // performSearch gives a new search all its retries, so this one keeps its count
            int retries = retryCount - 1;
            performSearch();
            retryCount = retries;
        }
    }

    /**
     * Drops devices with no name or no address. For supported names, an address already in
     * resultMap is re-posted with its stored result, a name needing a connection is queued, and
     * any other is posted directly.
     */
    void onDeviceFound(BluetoothDevice device, int rssi) {
        if (device != null) {
            String address = device.getAddress();
            if (!TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(address)) {
                boolean known = false;
                boolean supported;
                if (device != null && !TextUtils.isEmpty(device.getName())) {
                    String name = device.getName();
                    supported = name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || name.startsWith("") || name.startsWith("")
                            || name.startsWith("") || "".equalsIgnoreCase(name)
                            || "EZON SPORT".equalsIgnoreCase(name);
                } else {
                    supported = false;
                }
                if (supported && device != null) {
                    String deviceAddress = device.getAddress();
                    String name = device.getName();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(deviceAddress)) {
                        if (resultMap.get(deviceAddress) != null) {
                            postSearchResult(1, resultMap.get(deviceAddress));
                            return;
                        }
                        String deviceName = device.getName();
                        // these watches are connected first to read their real name
                        if (deviceName.startsWith("") && deviceName.endsWith("") && deviceName.length() == 3
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)
                                || "EZON SPORT".equalsIgnoreCase(deviceName) || "".equalsIgnoreCase(deviceName)) {
                            // A device already waiting in the queue is not added a second time,
                            // however often the scanner reports it.
                            for (BluetoothDeviceSearchResult queued : scanResults) {
                                if (queued.getDevice().getAddress().equals(deviceAddress)) {
                                    known = true;
                                    break;
                                }
                            }
                            if (!known) {
                                BluetoothDeviceSearchResult result = new BluetoothDeviceSearchResult();
                                result.setDevice(device);
                                result.setRssi(rssi);
                                scanResults.add(result);
                                // The result is only queued here. ResultThread posts it later,
                                // once a watch name has been read.
                                resultThread.signalIdle();
                            }
                            return;
                        }
                        // Other supported devices are reported at once, using the translated
                        // advertised name.
                        BluetoothDeviceSearchResult result = new BluetoothDeviceSearchResult();
                        result.setName(translateName(name));
                        result.setRssi(rssi);
                        result.setDevice(device);
                        postSearchResult(1, result);
                    }
                }
            }
        }
    }

    /**
     * Stops the scan, then posts state 2 on success or 3 otherwise, with no result attached.
     */
    private void finishSearch(boolean success) {
        stopScan3();
        postSearchResult(success ? 2 : 3, null);
    }

    /**
     * Compares by address. A device with an empty name is always reported as absent.
     */
    private static boolean containsAddress(List<BluetoothDevice> list, BluetoothDevice device) {
        if (device != null && !TextUtils.isEmpty(device.getName())) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).getAddress().equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects LE devices that are already connected: GATT connections from the manager, then
     * bonded devices whose hidden isConnected returns true, skipping addresses already listed.
     * Each device is sent to deviceHandler as message 1 with arg1 and arg2 set to 20.
     */
    void searchConnectedDevices() {
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        // Profile 7 is GATT, so only GATT connections are returned.
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(7);
        for (BluetoothDevice device : connectedDevices) {
            // Type 2 is DEVICE_TYPE_LE, so classic and dual-mode devices are left out.
            if (device != null && device.getType() == 2) {
                list.add(device);
            }
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            Logger.logDevice("BluetoothLESearcher getConnect devices:" + bondedDevices.size()
                    + ",deviceList :" + connectedDevices.size());
            for (BluetoothDevice device : bondedDevices) {
                // Each bonded device has its own try, so a reflection failure on one does not stop
                // the others.
                try {
                    // isConnected is hidden, so it is called by reflection
                    Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                    isConnected.setAccessible(true);
                    if ((Boolean) isConnected.invoke(device, (Object[]) null) && device != null && device.getType() == 2
                            && !containsAddress(list, device)) {
                        list.add(device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice device = list.get(i);
            deviceHandler.obtainMessage(1, 20, 20, device).sendToTarget();
            Logger.logDevice("BluetoothLESearcher search getConnectedDevice device :" + device.getName()
                    + ",address :" + device.getAddress());
        }
    }

    /**
     * Does nothing after release or while a scan is running. Clears the queue, posts state 0, and
     * queues message 0 on timeoutHandler for 60 seconds later. It then starts a scan in mode 2
     * (low latency) with no filters and results batched every 2000 ms, and queues message 0 on
     * deviceHandler for one second later.
     */
    final void startScan() {
        if (!running) {
            return;
        }
        if (!scanning) {
            scanning = true;
            // Drops watches left from an earlier round, so each round resolves only the devices it
            // sees itself.
            scanResults.clear();
            postSearchResult(0, null);
            timeoutHandler.sendEmptyMessageDelayed(0, 60 * 1000);

            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(2).setReportDelay(2000).setUseHardwareBatchingIfSupported(false).build();
            scanner.startScan(new ArrayList<>(), settings, scanCallback);
            deviceHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Clears both flags, stops the scanner and removes deviceHandler messages 0 and 1. Pending
     * messages on timeoutHandler are left queued.
     */
    final void stopScan3() {
        searching = false;
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(scanCallback);
        deviceHandler.removeMessages(0);
        deviceHandler.removeMessages(STATE_SEARCHING);
        scanning = false;
    }

    /**
     * Synchronized on the searcher. Stops any running search and resets the retry budget to
     * MAX_RETRY. searching is set before the Bluetooth check, so addSearchListener will not start
     * a second search meanwhile. With the adapter off, ActionQueue is asked to enable it and given
     * a StateCallbackAdapter for this searcher.
     */
    protected final synchronized void performSearch() {
        if (searching) {
            stopScan3();
        }
        retryCount = MAX_RETRY;
        Logger.logStep("performSearch");
        searching = true;
        ActionQueue.getInstance();
        if (!ActionQueue.isBluetoothAdapterEnable()) {
            ActionQueue.getInstance().enableBluetooth(new StateCallbackAdapter(this));
        } else {
            startScan();
        }
    }

    protected final void setRssiThreshold(int threshold) {
        rssiThreshold = threshold;
    }

    /**
     * A listener is added at most once. A new search starts only when none is running; otherwise
     * the listener joins the running one.
     */
    protected final synchronized void addSearchListener(SearchListener l) {
        synchronized (callbacks) {
            if (!callbacks.contains(l)) {
                callbacks.add(l);
            }
        }

        if (searching == true) {
            return;
        }

        performSearch();
    }

    /**
     * cancelSearch must run first, because it still uses resultThread, which is nulled last. After
     * running turns false, startScan does nothing and the thread's loop ends.
     */
    public final void release() {
        cancelSearch();
        running = false;
        scanResults.clear();
        resultThread.interrupt();
        resultThread = null;
    }

    protected final synchronized void removeSearchListener(SearchListener l) {
        synchronized (callbacks) {
            if (callbacks.contains(l)) {
                callbacks.remove(l);
            }
        }
    }

    /**
     * Removes the pending message 0 from timeoutHandler, stops the scan with state 3, and resets
     * ResultThread. The reset's signal ends whichever wait that thread is in.
     */
    protected final void cancelSearch() {
        timeoutHandler.removeMessages(0);
        finishSearch(false);
        resultThread.reset();
    }

    protected final boolean isSearching() {
        return searching;
    }

    /**
     * Resolves queued watches one at a time, on its own thread. Each step's callback receives this
     * thread, and the loop waits on lock after every command.
     */
    final class ResultThread extends Thread {
        private Object lock = new Object();
        /**
         * needClear and watchName are both cleared before each connect and by reset; the step
         * callbacks can set them while the loop waits.
         */
        boolean needClear = false;
        String watchName;
        // set while the thread waits for a queued watch, so a found watch wakes no step's wait
        private boolean idle = false;

        public ResultThread() {
            super();
        }

        /**
         * A single wait with no flag, so only a notify sent after the wait has begun ends it. An
         * interrupt is printed and the method returns.
         */
        private void awaitSignal() {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        final void signal() {
            synchronized (lock) {
                lock.notify();
            }
        }

        final void signalIdle() {
            synchronized (lock) {
                if (idle) {
                    lock.notify();
                }
            }
        }

        /**
         * Empties the queue and the step state, then wakes the thread from any wait.
         */
        public final void reset() {
            scanResults.clear();
            needClear = false;
            watchName = null;
            signal();
        }

        public final void run() {
            while (running) {
                // pollFirst does not block. An empty queue falls through to the idle wait below.
                BluetoothDeviceSearchResult result = scanResults.pollFirst();
                if (result != null)
                {
                    needClear = false;
                    watchName = null;
                    ActionQueue.getInstance().connectDevice(result, new SearchConnectCallback(this));
                    awaitSignal();
                    if (needClear) {
                        BleCommands.clearMatchCode(new ClearMatchCodeCallback(this));
                        awaitSignal();
                    }
                    // The name read and the posting happen only when the earlier steps left a
                    // watch name. Otherwise the device is dropped with no result.
                    if (!TextUtils.isEmpty(watchName)) {
                        BleCommands.readWatchIdName(new ReadWatchIdCallback(this));
                        awaitSignal();
                        // Runs after the id read's wait, so the name translated is whatever
                        // watchName holds at that point.
                        result.setName(translateName(watchName));
                        resultMap.put(result.getDevice().getAddress(), result);
                        // The connection is closed before the result is posted and before the next
                        // queued watch is taken.
                        BleSdk.getInstance().disconnect();
                        postSearchResult(STATE_SEARCHING, result);
                    }
                    continue;
                }
                // a search ends itself (stopScan3 clears searching); only one left on with no scan is ended here
                if (searching && !scanning) {
                    finishSearch(false);
                }
                // a watch queued since the queue was found empty is taken without waiting
                synchronized (lock) {
                    if (scanResults.isEmpty()) {
                        idle = true;
                        awaitSignal();
                        idle = false;
                    }
                }
            }
        }
    }
}
