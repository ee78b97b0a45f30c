/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * The commands to the band. The band's command format is not known here, so no bytes are written:
 * the sync commands have BluetoothLeService copy what the band holds (handed in by a run or test)
 * and report the sync done, and the settings command reports the settings taken (status 8). The
 * other commands get no answer the SDK passes on; each command returns false when the band is
 * not connected.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

public class WriteCommandToBLE {
    private static WriteCommandToBLE instance;

    private final BluetoothLeService service;

    private WriteCommandToBLE(Context context) {
        this.service = BLEServiceOperate.getInstance(context).getBleService();
    }

    public static synchronized WriteCommandToBLE getInstance(Context context) {
        if (instance == null) {
            instance = new WriteCommandToBLE(context);
        }
        return instance;
    }

    /** "0A1b" gives {0x0A, 0x1B}; a trailing odd digit is dropped. */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public boolean syncAllStepData() {
        return service.syncSteps();
    }

    public boolean syncAllSleepData() {
        return service.syncSleep();
    }

    public boolean syncAllRateData() {
        return service.syncRate();
    }

    public boolean sendStepLenAndWeightToBLE(int height, int weight, int offScreenTime, int stepTarget,
            boolean is12Hours, boolean isUserClock, int stepLen) {
        return service.userSettingsTaken();
    }

    public boolean sendRateTestCommand(int command) {
        return service.isConnected();
    }

    public boolean sendQQWeChatVibrationCommand(int times) {
        return service.isConnected();
    }

    public boolean sendAPDUToBLE(byte[] apdu) {
        return service.isConnected();
    }

    public boolean closeBLEchannel() {
        return service.isConnected();
    }
}
