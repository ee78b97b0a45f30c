/*
 * Manages one GATT connection to a device. After service discovery succeeds, the client reports
 * the connection and takes five characteristics from the root service. It then builds the command
 * and response managers and enables indicate and then notify before reporting onStart.
 * Characteristic changes are routed by UUID to the response manager, and read results fill the
 * shared device model. The public command methods forward to the command manager, so they need
 * discovery to have finished first. Firmware update reconnects to a derived DFU address through a
 * second callback that only reports connection and readiness.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.mega.megablelib.model.MegaBleDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MegaBleClient {

    private static final String TAG = "MegaBleClient";

    private static final String DFU_NAME = "DfuTarg";

    private Context mContext;
    /**
     * Current connection, set by connect or dfuConnect and cleared by clearBle or destroyGatt;
     * both GATT callbacks use this field rather than their gatt parameter.
     */
    private BluetoothGatt mGatt;

    /**
     * Filled by initCharacteristic after discovery; null before that or when the service count
     * check returns early.
     */
    private BluetoothGattCharacteristic characteristicIndicate;
    private BluetoothGattCharacteristic characteristicNotify;
    private BluetoothGattCharacteristic characteristicRead;
    private BluetoothGattCharacteristic characteristicWrite;
    private BluetoothGattCharacteristic characteristicWriteN;

    /**
     * Both managers are rebuilt on every successful service discovery, so handshake step counting
     * restarts with each connection.
     */
    private MegaCmdApiManager mCmdApiManager;
    private MegaBleResponseManager mResponseManager;

    /**
     * Name and MAC are set at connect time; versions, serial and running state are filled in from
     * the device info read.
     */
    private MegaBleDevice mDevice;

    private MegaBleCallback megaBleCallback;

    public MegaBleClient(Context context, MegaBleCallback callback) {
        this.mContext = context;
        this.megaBleCallback = callback;
    }

    /**
     * This is the gattCallback used in the init connect method
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                MLog.d(TAG, "Connected to GATT server.");
                // The discovery request result is only logged; the handshake continues in
                // onServicesDiscovered.
                MLog.d(TAG, "Attempting to start service discovery:" + mGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                MLog.e(TAG, "Disconnected from GATT server.");
                // The app is told first, then loop tasks are stopped, then the GATT handle is
                // released.
                megaBleCallback.onConnectionStateChange(false, null);
                if (mResponseManager != null) mResponseManager.handleDisConnect();
                clearBle();
                destroyGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onServicesDiscovered GATT_SUCCESS");
                // Connection is reported before the pipes are opened, so onStart or onError always
                // comes after it.
                megaBleCallback.onConnectionStateChange(true, mDevice);
                initBleSdk();
            } else {
                MLog.e(TAG, "onServicesDiscovered Error, status: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onRead GATT_SUCCESS");
                MLog.d(TAG, "-> onRead: " + Arrays.toString(characteristic.getValue()));
            } else {
                MLog.e(TAG, "onRead Error, status: " + status);
                // A failed read still advances the handshake, as handleReadResponse does on
                // success, so the time step is not stalled.
                mResponseManager.nextStep();
                return;
            }
            // Keys used below are otherInfo, hwVer, fwVer, blVer, sn and isRunning; a missing
            // isRunning parses as false.
            HashMap<String, String> deviceInfo = mResponseManager.handleReadResponse(characteristic);
            // set device info
            mDevice.setOtherInfo(deviceInfo.get("otherInfo"));
            mDevice.setHwVer(deviceInfo.get("hwVer"));
            mDevice.setFwVer(deviceInfo.get("fwVer"));
            mDevice.setBlVer(deviceInfo.get("blVer"));
            mDevice.setSn(deviceInfo.get("sn"));
            mDevice.setRunning(Boolean.parseBoolean(deviceInfo.get("isRunning")));
            megaBleCallback.onDeviceInfoReceived(mDevice);
            MLog.d(TAG, mDevice.toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Runs for both indicate and notify values; despatchResponse tells them apart.
            despatchResponse(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onWrite GATT_SUCCESS");
            } else {
                // Write results are only logged; nothing is retried.
                MLog.e(TAG, "onWrite Error, status: " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onReadRemoteRssi GATT_SUCCESS");
                megaBleCallback.onRssiReceived(rssi);
            } else {
                MLog.e(TAG, "onReadRemoteRssi Error, status: " + status);
            }
        }
    };

    /**
     * Characteristics must be set first, because the managers receive them in their constructors.
     */
    private void initBleSdk() {
        initCharacteristic();
        initManagers();
    }

    /**
     * Turn on the pipes and initiate all the characteristics
     */
    private void initCharacteristic() {
        // With three or fewer services the characteristics stay null and no pipes open, so neither
        // onStart nor onError is sent.
        if (mGatt.getServices().size() <= 3) return;
        BluetoothGattService service = mGatt.getService(MegaBleConfig.ROOT);
        characteristicIndicate = service.getCharacteristic(MegaBleConfig.INDICATE);
        characteristicNotify = service.getCharacteristic(MegaBleConfig.NOTIFY);
        characteristicRead = service.getCharacteristic(MegaBleConfig.READ);
        characteristicWrite = service.getCharacteristic(MegaBleConfig.WRITE);
        characteristicWriteN = service.getCharacteristic(MegaBleConfig.WRITE_N);
        openNotifyPipes();
    }

    /**
     * Open the notify pipes
     */
    private void openNotifyPipes() {
        // Indicate is enabled now and notify 500 ms later on a timer thread, keeping the two
        // enable calls apart. onStart needs both calls to have returned true; otherwise onError(0)
        // is sent.
        final boolean indicateEnabled = toggleIndicate(true);
        Timer t1 = new Timer();
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                final boolean notifyEnabled = toggleNotify(true);
                MLog.d(TAG, "enableBothNotifyPipes: " + indicateEnabled + " " + notifyEnabled);
                if (indicateEnabled && notifyEnabled) {
                    megaBleCallback.onStart();
                } else {
                    megaBleCallback.onError(0);
                }
            }
        }, 500);

    }

    private void initCurrentDevice(String name, String mac) {
        mDevice = new MegaBleDevice();
        mDevice.setName(name);
        mDevice.setMac(mac);
    }

    /**
     * Values from any other characteristic are ignored.
     */
    private void despatchResponse(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(characteristicIndicate.getUuid())) {
            mResponseManager.handleIndicateResponse(characteristic);
        } else if (characteristic.getUuid().equals(characteristicNotify.getUuid())) {
            mResponseManager.handleNotifyResponse(characteristic);
        }
    }

    private boolean toggleIndicate(boolean enable) {
        return enable ? MegaCmdApiManager.openUpdatePipe(mGatt, characteristicIndicate) : MegaCmdApiManager.closeUpdatePipe(mGatt, characteristicIndicate);
    }

    private boolean toggleNotify(boolean enable) {
        return enable ? MegaCmdApiManager.openUpdatePipe(mGatt, characteristicNotify) : MegaCmdApiManager.closeUpdatePipe(mGatt, characteristicNotify);
    }

    /**
     * Does nothing when no connection exists, which also leaves mDevice untouched.
     */
    private void clearBle() {
        if (mGatt == null) return;
        mGatt.disconnect();
        mGatt.close();
        mGatt = null;
        if (mDevice != null) mDevice.clear();
    }

    private void destroyGatt() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    private void initManagers() {
        mCmdApiManager = new MegaCmdApiManager(mGatt, characteristicIndicate,
                characteristicNotify, characteristicRead, characteristicWrite, characteristicWriteN);
        mResponseManager = new MegaBleResponseManager(mCmdApiManager, megaBleCallback);
    }

    /**
     * Replaces the current connection with one to the DFU address; this callback sets up no
     * characteristics or managers.
     */
    private void dfuConnect(String dfuMac) {
        clearBle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dfuMac);
        mGatt = device.connectGatt(mContext, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    MLog.i(TAG, "Connected to GATT server.");
                    MLog.i(TAG, "Attempting to start service discovery:" + mGatt.discoverServices());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    MLog.i(TAG, "Disconnected from GATT server.");
                    megaBleCallback.onConnectionStateChange(false, null);
                    clearBle();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    MLog.d(TAG, "onServicesDiscovered GATT_SUCCESS");
                    megaBleCallback.onConnectionStateChange(true, mDevice);
                    // initCurrentDevice names this device DfuTarg, and lowercased that contains
                    // targ, so onReadyToDfu follows a successful discovery.
                    if (mDevice.getName().toLowerCase().contains("targ")) {
                        megaBleCallback.onReadyToDfu();
                    }
                } else {
                    MLog.e(TAG, "onServicesDiscovered Error, status: " + status);
                }
            }
        });
        if (mGatt != null) initCurrentDevice(DFU_NAME, dfuMac);
    }

    public void setDebugEnable(boolean enable) {
        MLog.setDebugEnable(enable);
    }

    /**
     * Any earlier connection is torn down first, and autoConnect false makes a direct attempt. The
     * device model is created only when connectGatt returns a handle.
     */
    public void connect(String mac, String devName) {
        clearBle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        mGatt = device.connectGatt(mContext, false, mGattCallback);
        if (mGatt != null) initCurrentDevice(devName, mac);
    }

    /**
     * Only requests the disconnect; cleanup runs when the disconnected state reaches the callback.
     */
    public void disConnect() {
        if (mResponseManager != null) mResponseManager.handleDisConnect();
        if (mGatt != null) mGatt.disconnect();
    }

    /**
     * A device already in the DFU target, with a name containing targ, is reported ready at once.
     * Otherwise the DFU control pipe is enabled and the control value is written at 500 ms. The
     * client then reconnects to the derived DFU address at 1200 ms, with both delays timed from
     * this call.
     */
    public void startDfu(final String mac) {
        if (mDevice == null) return;
        if (mDevice.getName().toLowerCase().contains("targ")) {
            megaBleCallback.onReadyToDfu();
            return;
        }

        // Relies on the DFU service being present on the current connection.
        BluetoothGattService dfuService = mGatt.getService(MegaBleConfig.DFU_SERVICE_UUID);
        final BluetoothGattCharacteristic dfuCtrl = dfuService.getCharacteristic(MegaBleConfig.DFU_CTRL_UUID);
        MegaCmdApiManager.openUpdatePipe(mGatt, dfuCtrl);
        Timer t1 = new Timer();
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                dfuCtrl.setValue(new byte[]{0x01, 0x04});
                dfuCtrl.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mGatt.writeCharacteristic(dfuCtrl);
            }
        }, 500);
        Timer t2 = new Timer();
        t2.schedule(new TimerTask() {
            @Override
            public void run() {
                dfuConnect(UtilsMega.getDfuMac(mac));
            }
        }, 1200);

    }

    /**
     * This and the command methods below use mCmdApiManager, which exists only after services were
     * discovered.
     */
    public void setUserInfo(byte i1, byte i2, byte i3, byte i4, byte i5) {
        MLog.d(TAG, "[cmd] set UserInfo >>> ");
        mCmdApiManager.setUserInfo(i1, i2, i3, i4, i5);
    }

    public void startWithToken(String strToken, String strAcc) {
        MLog.d(TAG, "[cmd] bind token >>> ");
        mCmdApiManager.bindWithToken(strToken, strAcc);
    }

    /**
     * Arguments pass on in the order received: account first here, but token first in
     * startWithToken.
     */
    public void startWithoutToken(String acc, String strToken) {
        MLog.d(TAG, "[cmd] bind no token >>> ");
        mCmdApiManager.bindWithoutToken(acc, strToken);
    }

    public void toggleLive(boolean enable) {
        mCmdApiManager.toggleLiveData(enable);
    }

    public void toggleMonitor(boolean enable) {
        mCmdApiManager.toggleMonitor(enable);
    }

    public void syncData() {
        mCmdApiManager.syncMonitorData();
    }

}
