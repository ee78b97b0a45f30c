package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.device.DeviceControl;

/**
 * Holds the one band the library drives.
 */
public class BleManager2 {

    private static DeviceControl bleDevice;

    public static synchronized DeviceControl getBleDevice() {
        if (bleDevice == null) {
            bleDevice = new DeviceControl();
        }
        return bleDevice;
    }

    /**
     * Writes bytes as they are, without waiting for an answer.
     */
    public void sendUIBytes(byte[] bytes) {
        Command command = Command.newInstance();
        command.data = bytes;
        getBleDevice().writeData(command);
    }
}
