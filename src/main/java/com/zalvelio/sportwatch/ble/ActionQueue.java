/*
 * Runs the watch link: it connects over GATT, enables reply notifications, and sends queued
 * actions one at a time from a dedicated worker thread. The GATT callback sets channelReady once
 * the notify descriptor is written, and only then does addAction accept work. For each action the
 * worker writes the request in pieces, waiting for each write to be confirmed, then blocks on
 * replyLock while onNotify feeds notifications to the action. closeLink clears the link, fails
 * queued actions and wakes the blocked worker so it returns -1. Connection results and heart rates
 * are posted to the main thread.
 */
package com.zalvelio.sportwatch.ble;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.GlobalListener;
import com.zalvelio.sportwatch.ble.callback.HeartRateListener;
import com.zalvelio.sportwatch.ble.callback.SearchListener;
import com.zalvelio.sportwatch.ble.listener.StateListener;
import com.zalvelio.sportwatch.ble.util.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Core of the SDK: owns the search, the GATT link to one watch and the queue of actions.
 *
 * The watch offers one service with a write characteristic and a notify characteristic. Actions
 * run one at a time on a worker thread: the request text is written in 20-byte pieces, then every
 * notification goes to the action until it reports the reply complete. A reply that stops for
 * REPLY_TIMEOUT ms ends the action with -2. Notifications "HR" + bpm that arrive while no action
 * waits are live heart rate.
 */
public class ActionQueue {

    /**
     * The service and characteristics the watch must offer; a link missing any of them is closed
     * in onServicesDiscovered.
     */
    static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The client configuration descriptor; writing it turns on reply notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Requests are written in pieces of this size; for example, a 45-byte request goes out as 20,
     * 20 and 5 bytes.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * The longest wait for onCharacteristicWrite per piece. If it passes, write returns false, and
     * the action ends with -2 while the link is up.
     */
    private static final long WRITE_TIMEOUT = 2000;
    /**
     * The longest allowed gap between reply notifications; the timer restarts with each
     * notification.
     */
    private static final long REPLY_TIMEOUT = 10000;
    /**
     * Request code for the system enable-Bluetooth prompt started from AsistActivity.
     */
    private static final int REQUEST_ENABLE_BT = 999;

    /**
     * Set by initApplication, which must run first: openLink, enableBluetooth and isEnableBle read
     * context, and every report goes through mainHandler.
     */
    private static Context context;
    private static Handler mainHandler;
    private static ActionQueue instance;

    private final BluetoothLeSearcher searcher;
    /**
     * Copy-on-write lists, so the main thread can iterate while listeners are added or removed
     * elsewhere.
     */
    private final List<GlobalListener> globalListeners = new CopyOnWriteArrayList<GlobalListener>();
    private final List<HeartRateListener> heartRateListeners = new CopyOnWriteArrayList<HeartRateListener>();
    /**
     * An unbounded queue fed by addAction and drained only by the worker thread.
     */
    private final LinkedBlockingQueue<BaseAction<?>> actions = new LinkedBlockingQueue<BaseAction<?>>();
    private final Thread worker;
    /**
     * replyLock guards currentAction and replyDone, and writeLock guards writeDone. The worker
     * waits on each, and GATT callbacks or failActions notify them.
     */
    private final Object replyLock = new Object();
    private final Object writeLock = new Object();

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The target, its listener, and whether global listeners hear about this link; all are set in
     * openLink and read by postConnect.
     */
    private BluetoothDeviceSearchResult linkResult;
    private GlobalListener linkListener;
    private boolean notifyGlobal;
    /**
     * True only between a successful descriptor write and closeLink. It is volatile because the
     * worker and callers read it from other threads.
     */
    private volatile boolean channelReady;
    private volatile boolean running = true;

    private BaseAction<?> currentAction;
    /**
     * replyDone becomes true when the current action's onReceive reports its reply complete.
     */
    private boolean replyDone;
    private boolean writeDone;

    /**
     * The worker starts with the instance and runs until destroy.
     */
    private ActionQueue() {
        searcher = new BluetoothLeSearcher();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runActions();
            }
        }, "ActionQueue");
        worker.start();
    }

    public static void initApplication(Application application) {
        context = application.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ActionQueue getInstance() {
        if (instance == null) {
            instance = new ActionQueue();
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isBluetoothAdapterEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isEnableBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    // ---------------------------------------------------------------- search

    public void startSearch(SearchListener listener) {
        searcher.addSearchListener(listener);
    }

    public void stopSearch() {
        searcher.cancelSearch();
    }

    public void reSearch() {
        searcher.performSearch();
    }

    public void removeSearchListener(SearchListener listener) {
        searcher.removeSearchListener(listener);
    }

    public boolean isScaning() {
        return searcher.isSearching();
    }

    /**
     * Asks the user to switch Bluetooth on through AsistActivity; the listener learns whether the
     * adapter is on afterwards.
     */
    public void enableBluetooth(final StateListener listener) {
        // The callback is parked on AsistActivity before the activity is launched. The activity
        // then starts the system prompt and, on its result, clears the callback, finishes, and
        // tells the listener whether the adapter is on now, whatever the result code said.
        AsistActivity.setPendingCallback(new com.zalvelio.sportwatch.ble.assist.StateListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode) {
                AsistActivity.setPendingCallback(null);
                activity.finish();
                listener.onStateChanged(isBluetoothAdapterEnable());
            }
        });
        Intent intent = new Intent(context, AsistActivity.class);
        // NEW_TASK is needed because context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- link

    public void registerGlobalListener(GlobalListener listener) {
        if (!globalListeners.contains(listener)) {
            globalListeners.add(listener);
        }
    }

    public void removeGlobalListener(GlobalListener listener) {
        globalListeners.remove(listener);
    }

    public void addOnHeartRateListener(HeartRateListener listener) {
        if (listener != null && !heartRateListeners.contains(listener)) {
            heartRateListeners.add(listener);
        }
    }

    public void removeOnHeartRateListener(HeartRateListener listener) {
        heartRateListeners.remove(listener);
    }

    /**
     * Connects to the watch and reports to the listener and the global listeners. An open link to
     * the same watch is kept unless must is true; any other open link is closed first.
     */
    public void connect(BluetoothDeviceSearchResult result, GlobalListener listener, boolean must) {
        // With the same address, a ready link and must false, there is no reconnect, only a fresh
        // success report (status 0) to the listener and the global listeners.
        if (!must && channelReady && linkResult != null
                && linkResult.getDevice().getAddress().equals(result.getDevice().getAddress())) {
            postConnect(listener, true, 0, result);
            return;
        }
        openLink(result, listener, true);
    }

    /**
     * Connects for the search's name read; only the callback hears about it.
     */
    void connectDevice(BluetoothDeviceSearchResult result, SearchConnectCallback callback) {
        // global false keeps global listeners out of this link's reports.
        openLink(result, callback, false);
    }

    public void disconnect() {
        closeLink();
    }

    public void destroy() {
        closeLink();
        searcher.release();
        // Setting running to false and interrupting ends the worker, whether it waits in take, in
        // write or for a reply. The next getInstance builds a new queue with a new worker.
        running = false;
        worker.interrupt();
        synchronized (ActionQueue.class) {
            instance = null;
        }
    }

    public boolean isChannelWriteEnable() {
        return channelReady;
    }

    public BluetoothDeviceSearchResult getBluetoothDeviceSearchResult() {
        return channelReady ? linkResult : null;
    }

    private synchronized void openLink(BluetoothDeviceSearchResult result, GlobalListener listener, boolean global) {
        // Any previous link is closed first, which reports -1 to its listener before the new one
        // is stored.
        closeLink();
        Logger.log("connect :" + result.getDevice().getAddress());
        // The link fields are set before connectGatt, so callbacks for the new gatt see them.
        linkResult = result;
        linkListener = listener;
        notifyGlobal = global;
        gatt = result.getDevice().connectGatt(context, false, gattCallback);
    }

    /**
     * Closes the link, fails the actions still waiting and reports -1 if a link was open.
     */
    private synchronized void closeLink() {
        // With no open link nothing is reported, so a second close is silent.
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        gatt.close();
        gatt = null;
        writeCharacteristic = null;
        // channelReady goes false before failActions wakes the worker, so the action in progress
        // sees a lost link and ends with -1 rather than -2.
        channelReady = false;
        failActions();
        postConnect(linkListener, notifyGlobal, -1, linkResult);
        // Cleared after the report, which has already captured the listener.
        linkListener = null;
    }

    private void postConnect(final GlobalListener listener, final boolean global, final int status,
                             final BluetoothDeviceSearchResult result) {
        // Runs on the main thread. The given listener hears first, and with global set every other
        // registered listener hears too, skipping the given one so it is not told twice.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnect(status, result);
                }
                if (global) {
                    for (GlobalListener l : globalListeners) {
                        if (l != listener) {
                            l.onConnect(status, result);
                        }
                    }
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Callbacks from a gatt that is no longer current are ignored.
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                closeLink();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) {
                return;
            }
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG_UUID);
            // The link needs the service, the write characteristic, and the notify characteristic
            // with its configuration descriptor.
            if (status != BluetoothGatt.GATT_SUCCESS || config == null
                    || service.getCharacteristic(WRITE_UUID) == null) {
                closeLink();
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            // Notifications are enabled both locally and on the watch; the link becomes ready only
            // when onDescriptorWrite confirms.
            g.setCharacteristicNotification(notify, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(config)) {
                closeLink();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g != gatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeLink();
                return;
            }
            channelReady = true;
            // Success reaches the listener only now, after notifications work.
            postConnect(linkListener, notifyGlobal, 0, linkResult);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (writeLock) {
                // Records the outcome of the piece that write is waiting on, and wakes it.
                writeDone = status == BluetoothGatt.GATT_SUCCESS;
                writeLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onNotify(characteristic.getValue());
            }
        }
    };

    // ---------------------------------------------------------------- actions

    /**
     * Queues the action; false when no watch is connected, in which case nothing is reported.
     */
    public boolean addAction(BaseAction<?> action) {
        // offer on this unbounded queue succeeds, so the result follows channelReady at the time
        // of the call.
        if (!channelReady) {
            return false;
        }
        return actions.offer(action);
    }

    private void onNotify(byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        synchronized (replyLock) {
            // While an action waits for its reply, every notification goes to it, including ones
            // that look like heart rates. notifyAll lets execute see completion or restart its
            // reply timer.
            if (currentAction != null && !replyDone) {
                replyDone = currentAction.onReceive(value);
                replyLock.notifyAll();
                return;
            }
        }
        // Decoded with the platform charset and trimmed: "HR72" gives 72 bpm, while "HRx" is only
        // logged.
        String text = new String(value).trim();
        if (text.startsWith("HR")) {
            try {
                final int bpm = Integer.parseInt(text.substring(2));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (HeartRateListener listener : heartRateListeners) {
                            listener.onHeartRate(bpm);
                        }
                    }
                });
            } catch (NumberFormatException e) {
                Logger.log("bad heart rate :" + text);
            }
        }
    }

    private void runActions() {
        while (running) {
            BaseAction<?> action;
            try {
                // Blocks until an action is queued; an interrupt from destroy ends the loop.
                action = actions.take();
            } catch (InterruptedException e) {
                return;
            }
            // The result is delivered on the worker thread, not the main thread.
            action.notifyResult(execute(action));
        }
    }

    /**
     * Returns 0 when the reply is complete, -1 when the link failed and -2 on timeout.
     */
    private int execute(BaseAction<?> action) {
        // currentAction is set before any piece is written, so reply notifications that arrive
        // during the writes already reach it.
        synchronized (replyLock) {
            currentAction = action;
            replyDone = false;
        }
        try {
            byte[] request = action.getRequest();
            Logger.log("action :" + new String(request));
            action.notifyStart();
            for (int offset = 0; offset < request.length; offset += PACKET_SIZE) {
                if (!write(Arrays.copyOfRange(request, offset, Math.min(request.length, offset + PACKET_SIZE)))) {
                    // A failed piece gives -2 while the link is still up (the write was refused or
                    // not confirmed in time) and -1 once the link is gone.
                    return channelReady ? -2 : -1;
                }
            }
            synchronized (replyLock) {
                // Each wake-up by a notification restarts the timeout. For example, notifications
                // at 0 s and 4 s with none after give -2 at about 14 s.
                while (!replyDone && channelReady) {
                    long before = System.currentTimeMillis();
                    replyLock.wait(REPLY_TIMEOUT);
                    // The elapsed time tells a real timeout from a wake-up by a notification or by
                    // failActions.
                    if (!replyDone && System.currentTimeMillis() - before >= REPLY_TIMEOUT) {
                        return -2;
                    }
                }
                // The loop also stops when closeLink clears channelReady, giving -1 unless the
                // reply had just completed.
                return replyDone ? 0 : -1;
            }
        } catch (InterruptedException e) {
            return -1;
        } finally {
            synchronized (replyLock) {
                // Cleared so that later notifications count as heart rates again.
                currentAction = null;
            }
        }
    }

    private boolean write(byte[] packet) throws InterruptedException {
        synchronized (writeLock) {
            // The fields are copied once, so a concurrent closeLink cannot null them between the
            // check and their use.
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic c = writeCharacteristic;
            if (!channelReady || g == null || c == null) {
                return false;
            }
            // writeDone is reset before the write starts, so a timeout or a wake-up by failActions
            // reads false.
            writeDone = false;
            c.setValue(packet);
            if (!g.writeCharacteristic(c)) {
                return false;
            }
            writeLock.wait(WRITE_TIMEOUT);
            return writeDone;
        }
    }

    /**
     * Fails the queued actions and wakes the one in progress, whose reply will not come.
     */
    private void failActions() {
        BaseAction<?> action;
        // Queued actions are failed on the calling thread, each with -1.
        while ((action = actions.poll()) != null) {
            action.notifyResult(-1);
        }
        // Both locks are notified, so the worker leaves whichever wait it is in.
        synchronized (replyLock) {
            replyLock.notifyAll();
        }
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }
}
