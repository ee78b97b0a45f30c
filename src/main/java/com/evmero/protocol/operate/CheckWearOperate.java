/*
 * Sends a fixed open or close command for wear detection and decodes the device's replies into an
 * ECheckWear state for a CheckWearListener. The listener is not kept in a field: each reply is
 * parsed and delivered within a single call to handler(value, listener), after the base handler
 * has seen it.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.CheckWearListener;
import com.evmero.protocol.model.data.CheckWearData;
import com.evmero.protocol.model.enums.ECheckWear;
import com.evmero.protocol.model.setting.CheckWearSetting;

public class CheckWearOperate extends BaseOperate {

    /**
     * Byte 2 says which action the reply answers and byte 1 whether it succeeded (1 means
     * success). For example, byte 1 = 1 and byte 2 = 0 give CLOSE_SUCCESS. A byte 2 other than 0
     * or 1 falls through to READ_SUCCESS or READ_FAIL, and replies under 20 bytes give UNKONW.
     */
    private ECheckWear parseCheckWear(byte[] value) {
        if (value.length < 20) {
            return ECheckWear.UNKONW;
        }
        byte v1 = value[1];
        byte v2 = value[2]; //1是打开，0是关闭
        byte v3 = value[3];

        if (v2 == 0x01) {
            return v1 == 0x01 ? ECheckWear.OPEN_SUCCESS : ECheckWear.OPEN_FAIL;
        } else if (v2 == 0x00) {
            return v1 == 0x01 ? ECheckWear.CLOSE_SUCCESS : ECheckWear.CLOSE_FAIL;
        }
        return v1 == 0x01 ? ECheckWear.READ_SUCCESS : ECheckWear.READ_FAIL;
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        super.handler(value);
        CheckWearListener checkWearListener = (CheckWearListener) listener;
        CheckWearData checkWearData = new CheckWearData();
        ECheckWear eCheckWear = parseCheckWear(value);
        checkWearData.setCheckWearState(eCheckWear);
        checkWearListener.onCheckWearDataChange(checkWearData);
    }


    @Override
    public void setttingCheckWear(a_2 client, String address, i bleResponse, CheckWearSetting setting) {

        byte[] cmd;
        // Only the open flag matters; the whole command comes prebuilt from CommandCode.
        if (setting.isOpen()) {
            cmd = CommandCode.CHECK_WEAR_OPEN;
        } else {
            cmd = CommandCode.CHECK_WEAR_CLOSE;
        }

        super.send(cmd, client, address, bleResponse);
    }
}
