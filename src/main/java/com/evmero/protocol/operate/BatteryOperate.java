/*
 * Sends the read-battery and enter-OAD commands taken from CommandCode and decodes battery replies
 * into BatteryData for a BatteryListener. Replies arrive at handler(value, listener), which keeps
 * the listener in a field and then runs handler(value). That path runs the base handler first and
 * then notifies the listener, even when the reply was too short to carry a level.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.BatteryListener;
import com.evmero.protocol.model.data.BatteryData;
import com.evmero.protocol.util.EvmeroLog;

public class BatteryOperate extends BaseOperate {

    private BatteryListener batteryListener;

    /**
     * Levels 0 to 4 pass through unchanged; any other byte, including negative ones, maps to 0.
     */
    private int batteryLevelFromByte(byte n) {
        if (n == 0x00) {
            return 0;
        } else if (n == 0x01) {
            return 1;
        } else if (n == 0x02) {
            return 2;
        } else if (n == 0x03) {
            return 3;
        } else if (n == 0x04) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Replies under 5 bytes produce a BatteryData whose level was never set; otherwise only byte 4
     * decides the level, so byte 4 = 3 gives level 3.
     */
    private BatteryData parseBattery(byte[] value) {

        BatteryData batteryData = new BatteryData();
        if (value.length < 5) {
            return batteryData;
        }
        byte v1 = value[1];
        byte v2 = value[2];
        byte v3 = value[3];
        byte v4 = value[4];
        batteryData.setBatteryLevel(batteryLevelFromByte(v4));
        return batteryData;
    }

    @Override
    public void enterOad(a_2 client, String address, i bleResponse) {
        byte[] switchCmd = CommandCode.ENTER_OAD;
        super.send(switchCmd, client, address, bleResponse);
    }

    @Override
    public void handler(byte[] value) {
        // The base handler sees every reply before it is parsed here.
        super.handler(value);
        BatteryData batteryData = parseBattery(value);
        batteryListener.onDataChange(batteryData);
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        // The listener must be a BatteryListener; it is stored so that handler(value) can reach
        // it.
        batteryListener = (BatteryListener) listener;
        handler(value);
    }

    @Override
    public void readBattery(a_2 client, String address, i bleResponse) {
        byte[] switchCmd = CommandCode.READ_BATTERY;
        EvmeroLog.i("电池操作-读取");
        super.send(switchCmd, client, address, bleResponse);
    }

}
