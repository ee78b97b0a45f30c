/*
 * Abstract base for device managers. It tracks the device address, type and connection state, and
 * passes state changes and result data to DeviceCallback listeners held as SoftReferences. The
 * four methods that read or change the listener list are synchronized on the instance. The static
 * check methods test device code strings against fixed regular expressions, and several of these
 * patterns overlap. Equality and hashing use only the runtime class's simple name.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfaces.Device2;
import com.pelrerex.sdk.interfaces.DeviceCallback;
import com.pelrerex.sdk.util.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备管理基类
 */

public abstract class DeviceManager implements Device2 {

    /**
     * Shared by all managers; a cached pool creates threads on demand and reuses idle ones.
     */
    public static ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    /**
     * The product 3000 fits in a short, whose maximum is 32767.
     */
    protected static final short DEFAULT_TIMEOUT = 3 * 1000;

    protected static final byte MAX_RETRY = 6;

    protected String address;
    /**
     * Computed at construction from the runtime subclass, so it names the concrete manager; equals
     * and hashCode also depend on it.
     */
    protected String simpleName = this.getClass().getSimpleName();//便于log查看

    /**
     * Soft references let listeners be reclaimed under memory pressure; cleared entries are pruned
     * in dataCallback and registCallBack but not in callbackState.
     */
    protected final ArrayList<SoftReference<DeviceCallback>> callbacks = new ArrayList<SoftReference<DeviceCallback>>();

    public ConnectType connectType = ConnectType.BLE;
    protected DeviceType deviceType;
    protected CONNECTION_STATE connectionState = CONNECTION_STATE.DISCONNECT;

    public enum ConnectType{
        BLE,
        TCP
    }

    public static boolean checkPillow(String deviceCode) {
        if (deviceCode == null)
            return false;

        // Requires "P" plus exactly 12 letters, digits or hyphens, e.g. "P-ABC12345678" is 13
        // characters and matches; the pattern is recompiled on every call.
        Pattern checkPillowStr = Pattern.compile("^(P)[-0-9a-zA-Z]{12}$");
        Matcher matchPillow = checkPillowStr.matcher(deviceCode);
        return matchPillow.matches();
    }

    public static boolean checkRestOn(String deviceCode) {
        if (deviceCode == null)
            return false;

        // Requires Z, a digit 1 to 9, a hyphen and exactly 10 alphanumerics, e.g. "Z2-AB12345678";
        // every code accepted by the Z1, Z2 and Z4 checks below also passes this one.
        Pattern checkRestOnStr = Pattern.compile("^(Z[1-9]-)[0-9a-zA-Z]{10}$");
        Matcher matchRestOn = checkRestOnStr.matcher(deviceCode);
        return matchRestOn.matches();
    }

    public static boolean checkRestOnZ1(String deviceCode) {
        if (deviceCode == null)
            return false;

        Pattern checkRestOnZ1Str = Pattern.compile("^(Z1-)[0-9a-zA-Z]{10}$");
        Matcher matchRestOnZ1 = checkRestOnZ1Str.matcher(deviceCode);
        return matchRestOnZ1.matches();
    }

    public static boolean checkRestOnZ2(String deviceCode) {
        if (deviceCode == null)
            return false;

        Pattern checkRestOnZ2Str = Pattern.compile("^(Z2-)[0-9a-zA-Z]{10}$");
        Matcher matchRestOnZ2 = checkRestOnZ2Str.matcher(deviceCode);
        return matchRestOnZ2.matches();
    }

    public static boolean checkRestOnZ400(String deviceCode) {
        if (deviceCode == null)
            return false;

        Pattern checkRestOnZ400Str = Pattern.compile("^(Z4-)[0-9a-zA-Z]{10}$");
        Matcher matchRestOnZ400 = checkRestOnZ400Str.matcher(deviceCode);
        return matchRestOnZ400.matches();
    }

    public static boolean checkRestOnZ400T(String deviceCode) {
        if (deviceCode == null)
            return false;

        // Unlike checkRestOnZ400, the hyphen may appear anywhere in the 11-character tail, so
        // "Z4TAB12345678" matches only here while "Z4-AB12345678" matches both.
        Pattern checkRestOnZ400Str = Pattern.compile("^(Z4)[-0-9a-zA-Z]{11}$");
        Matcher matchRestOnZ400 = checkRestOnZ400Str.matcher(deviceCode);
        return matchRestOnZ400.matches();
    }

    public static boolean checkSleepDot(String deviceCode) {
        if (deviceCode == null)
            return false;

        // B, a digit 1 to 9, a hyphen, then 10 alphanumerics.
        Pattern checkSleepDotStr = Pattern.compile("^(B[1-9]-)[0-9a-zA-Z]{10}$");
        Matcher matchSleepDot = checkSleepDotStr.matcher(deviceCode);
        return matchSleepDot.matches();
    }

    public static boolean checkSleepDot502(String deviceCode) {
        if (deviceCode == null)
            return false;

        // Requires the literal "B5-02" plus 8 alphanumerics; such a code also passes
        // checkSleepDot, so test this first to tell a 502 apart.
        Pattern checkSleepDot502Str = Pattern.compile("^(B5-02)[0-9a-zA-Z]{8}$");
        Matcher matchSleepDot502 = checkSleepDot502Str.matcher(deviceCode);
        return matchSleepDot502.matches();
    }

    public static boolean checkSleepDot502T(String deviceCode) {
        if (deviceCode == null)
            return false;

        // Requires the literal "B502T" plus 8 alphanumerics, 13 characters in all.
        Pattern checkSleepDot502Str = Pattern.compile("^(B502T)[0-9a-zA-Z]{8}$");
        Matcher matchSleepDot502 = checkSleepDot502Str.matcher(deviceCode);
        return matchSleepDot502.matches();
    }

    /**
     * The new state is stored before listeners are notified, so a listener calling
     * getConnectionState sees it; the log shows the old and new state.
     */
    protected synchronized void callbackState(final CONNECTION_STATE state) {
        Logger.log(simpleName + " callbackState state1:" + connectionState + ",state2:" + state  + ",size:" + callbacks.size());
        this.connectionState = state;
        if (callbacks.size() > 0) {
            for (SoftReference<DeviceCallback> dc : callbacks) {
                if (dc.get() != null)
                    dc.get().onStateChanged(DeviceManager.this, state);
            }
        }
    }

    /**
     * 检查回调数据是否成功
     */
    public boolean checkCallbackDataStatus(CallbackData data) {
        // A missing result is treated as a failure.
        if (data == null) {
            return false;
        }

        return data.isSuccess();
    }

    /**
     * Uses an explicit Iterator so cleared references can be removed mid-loop without a
     * ConcurrentModificationException; listeners run on the calling thread while the lock is held.
     */
    public synchronized void dataCallback(final CallbackData data) {
        if (callbacks.size() > 0) {
            for (Iterator<SoftReference<DeviceCallback>> iterator = callbacks.iterator(); iterator.hasNext(); ) {
                SoftReference<DeviceCallback> softReference = iterator.next();
                DeviceCallback dc = softReference.get();
                if (dc == null) {
                    iterator.remove();
                } else {
                    dc.onResultCallback(data);
                }
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means instances of different subclasses are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceManager deviceManager = (DeviceManager) o;

        // Only the class simple name is compared; address, type and connection state are ignored,
        // so two managers of the same subclass are equal.
        return simpleName != null ? simpleName.equals(deviceManager.simpleName) : deviceManager.simpleName == null;

    }

    public String getAddress() {
        return address;
    }

    // 获取连接 状态
    @Override
    public CONNECTION_STATE getConnectionState() {
        return connectionState;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public int hashCode() {
        return simpleName != null ? simpleName.hashCode() : 0;
    }

    @Override
    public boolean isConnected() {
        // Only CONNECTED counts; every other state reads as not connected.
        return getConnectionState() == CONNECTION_STATE.CONNECTED;
    }

    public boolean isDeviceNull(Device device) {
        if (device == null) {
            return true;
        }

        return false;
    }

    // 注册连接设备 连接状态的回调
    @Override
    public synchronized void registCallBack(DeviceCallback deviceCallback) {
        // A null listener is ignored.
        if (deviceCallback == null) {
            return;
        }

        SoftReference<DeviceCallback> softReference = new SoftReference<DeviceCallback>(deviceCallback);
        Iterator<SoftReference<DeviceCallback>> iterator = callbacks.iterator();

        // Removes cleared entries and any existing entry for the same instance (by identity), so
        // registering a listener twice keeps one entry, moved to the end of the notification
        // order.
        while (iterator.hasNext()) {
            SoftReference<DeviceCallback> temp = iterator.next();
            if (temp.get() == null || deviceCallback == temp.get()) {
                iterator.remove();
            }
        }

        callbacks.add(softReference);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(simpleName).append(" connS:").append(getConnectionState());
        return builder.toString();
    }

    // 注销连接设备 连接状态的回调
    @Override
    public synchronized void unRegistCallBack(DeviceCallback deviceCallback) {
        if (deviceCallback == null) {
            return;
        }

        Iterator<SoftReference<DeviceCallback>> iterator = callbacks.iterator();
        SoftReference<DeviceCallback> temp;
        while (iterator.hasNext()) {
            temp = iterator.next();
            // Matches by equals rather than identity and removes every matching entry; cleared
            // entries stay until the next prune.
            if (deviceCallback.equals(temp.get())) {
                iterator.remove();
            }
        }
    }
}
