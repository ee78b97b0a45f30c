package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

/**
 * What the app hears from CoreConnectManger, on the main thread.
 */
public interface ConnectionListener {

    /**
     * 110: the garments found so far (ArrayList of utils.FoundDevice); 111: bonded and ready
     * (DeviceInfo); the other BleEventListener numbers as they come.
     */
    void bleDispatchMessage(Message msg);

    /**
     * 3: heart rate (beats a minute, from the ECG); 4: breathing (breaths a minute).
     */
    void bleDataCallBack(int cmdid, int value);

    void bleCoreModule(byte cmdId);

    void blePowerLevel(byte level);

    void bleReConnectDevice(DeviceInfo deviceInfo);

    void bleDeviceDisconnect();

    void bleHeartDataError();
}
