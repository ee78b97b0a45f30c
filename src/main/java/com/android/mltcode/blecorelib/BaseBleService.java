/*
 * initialize stores the context, creates a partial wake lock and fetches the vibrator before it
 * calls the subclass's initializeManager, so that method can already use those fields. release
 * passes null to the manager's setManagerListener and drops the manager; a second call finds null
 * and does nothing. deviceName and deviceAddress are filled only through the protected setters and
 * are cleared on both disconnect and link loss.
 */
package com.android.mltcode.blecorelib;

import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;

import com.android.mltcode.blecorelib.listener.BluetoothStateListener;
import com.android.mltcode.blecorelib.listener.ManagerCallbacks;
import com.android.mltcode.blecorelib.manager.BleDataCallback;
import com.android.mltcode.blecorelib.util.BleLog;

/**
 * Base of a service that owns the band: initialize sets up the phone resources the service uses
 * (wake lock, vibrator) and the device from initializeManager; release detaches it again. The
 * link callbacks keep the name and address of the connected band.
 */
public abstract class BaseBleService implements ManagerCallbacks {

    protected Context context;

    protected PowerManager.WakeLock wakeLock;

    protected Vibrator vibrator;

    private BluetoothStateListener<BleDataCallback> manager;

    private String deviceName;

    private String deviceAddress;

    protected abstract BluetoothStateListener<BleDataCallback> initializeManager();

    public void initialize(Context context) {
        this.context = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; the tag names
        // the lock in system diagnostics.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "blecorelib:service");
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        manager = initializeManager();
    }

    public void release() {
        if (manager != null) {
            manager.setManagerListener(null);
            manager = null;
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    protected void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    protected void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void onDeviceConnected() {
    }

    @Override
    public void onDeviceDisconnected() {
        // Both are cleared together, so both getters return null while no band is linked.
        deviceName = null;
        deviceAddress = null;
    }

    @Override
    public void onLinklossOccur() {
        deviceName = null;
        deviceAddress = null;
    }

    @Override
    public void onDeviceNotSupported() {
        BleLog.e("BaseBleService", "device not supported");
    }

    @Override
    public void onBonded() {
    }

    @Override
    public void onError(String message, int code) {
        // Logged as the message with the code in parentheses, e.g. "timeout (8)".
        BleLog.e("BaseBleService", message + " (" + code + ")");
    }
}
