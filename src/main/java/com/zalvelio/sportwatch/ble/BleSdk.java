/*
 * Singleton facade for the Bluetooth SDK. Most public methods fetch the ActionQueue instance and
 * forward the call to it. Null listeners and null search results are dropped before any call is
 * made. debugMode switches both loggers together, and initApplication passes the Application to
 * ActionQueue. destory tears down the queue and clears the singleton field. BluetoothOptions are
 * kept only in this object, stored and read by callers.
 */
package com.zalvelio.sportwatch.ble;

import android.app.Application;

import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.GlobalListener;
import com.zalvelio.sportwatch.ble.callback.HeartRateListener;
import com.zalvelio.sportwatch.ble.callback.SearchListener;
import com.zalvelio.sportwatch.ble.encslib.EncsManager;
import com.zalvelio.sportwatch.ble.util.BleLog;
import com.zalvelio.sportwatch.ble.util.Logger;

public class BleSdk {

    private static BleSdk instance;

    private static final String VERSION = "1.5.7";

    private BluetoothOptions bluetoothOptions;

    private BleSdk() {
    }

    /**
     * Creation is lazy and synchronized. After destory clears the field, the next call builds a
     * new instance, and that instance starts with no BluetoothOptions.
     */
    public static synchronized BleSdk getInstance() {
        if (instance == null) {
            instance = new BleSdk();
        }

        return instance;
    }

    public static void initApplication(Application application) {
        ActionQueue.initApplication(application);
    }

    protected BluetoothOptions getBluetoothOptions() {
        return bluetoothOptions;
    }

    public void addOnHeartRateListener(HeartRateListener listener) {
        ActionQueue.getInstance().addOnHeartRateListener(listener);
    }

    /**
     * A null search result returns without touching the queue or the listener. The must flag is
     * passed through unchanged.
     */
    public void connect(BluetoothDeviceSearchResult r1, GlobalListener l, boolean must) {
        if (r1 == null) {
            return;
        }
        ActionQueue.getInstance().connect(r1, l, must);
    }

    public void debugMode(boolean debugMode) {
        Logger.setDebugMode(debugMode);
        BleLog.setDebugMode(debugMode);
    }

    /**
     * Only the static field is cleared, so references obtained earlier still point at the old
     * object and its options.
     */
    public void destory() {
        ActionQueue.getInstance().destroy();
        instance = null;
    }

    public void disconnect() {
        ActionQueue.getInstance().disconnect();
    }

    public BluetoothDeviceSearchResult getBluetoothDeviceSearchResult() {
        return ActionQueue.getInstance().getBluetoothDeviceSearchResult();
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * getInstance is called only for its side effect before the ENCS manager is initialised; its
     * return value is discarded.
     */
    public void initENCS() {
        ActionQueue.getInstance();
        EncsManager.getInstance().init();
    }

    public boolean isBluetoothAdapterEnable() {
        // The static adapter check is preceded by a getInstance call whose result is ignored, the
        // same pattern isEnableBle uses.
        ActionQueue.getInstance();
        return ActionQueue.isBluetoothAdapterEnable();
    }

    /**
     * Synchronized on this BleSdk object, so it serialises only with other synchronized calls on
     * the same instance.
     */
    public synchronized boolean isChannelWriteEnable() {
        return ActionQueue.getInstance().isChannelWriteEnable();
    }

    public boolean isEnableBle() {
        ActionQueue.getInstance();
        return ActionQueue.isEnableBle();
    }

    public boolean isScaning() {
        return ActionQueue.getInstance().isScaning();
    }

    public void reSearch() {
        ActionQueue.getInstance().reSearch();
    }

    public void registerGlobalListener(GlobalListener listener) {
        if (listener == null) {
            return;
        }
        ActionQueue.getInstance().registerGlobalListener(listener);
    }

    public void removeGlobalListener(GlobalListener listener) {
        if (listener == null) {
            return;
        }
        ActionQueue.getInstance().removeGlobalListener(listener);
    }

    public void removeOnHeartRateListener(HeartRateListener listener) {
        ActionQueue.getInstance().removeOnHeartRateListener(listener);
    }

    public void removeSearchLisenter(SearchListener listener) {
        if (listener == null) {
            return;
        }
        ActionQueue.getInstance().removeSearchListener(listener);
    }

    /**
     * Replaces any earlier options. Nothing here copies or checks the value.
     */
    public void setBluetoothOptions(BluetoothOptions bluetoothOptions) {
        this.bluetoothOptions = bluetoothOptions;
    }

    /**
     * A null listener returns without starting a search.
     */
    public void startSearch(SearchListener listener) {
        if (listener == null) {
            return;
        }
        ActionQueue.getInstance().startSearch(listener);
    }

    public void stopSearch() {
        ActionQueue.getInstance().stopSearch();
    }

}
