package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

/**
 * What a BleGattManager reports about its connection, on the Bluetooth thread.
 */
public interface BleEventListener {

    void reBondSucceed(DeviceInfo deviceInfo);

    void reConnectSucceed(DeviceInfo deviceInfo);

    void reDisconnect();

    void reSetTimeStamp(byte[] frame);

    void reCoreModle(byte[] coreMode);

    void reGarmentState(byte[] garmentState);

    void reBodyData(byte[] data);

    void reEcgData(byte[] data);

    void reS02Test(short command, byte[] result);

    /**
     * The numbered events: 115 state alarm, 117 power level, 118-120 config replies, 122 body data
     * CRC error, 123 long state frame, 129 write result.
     */
    void handleMessage(Message message);
}
