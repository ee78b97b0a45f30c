/*
 * Builds the 20-byte settings command sent to the device and turns its 20-byte replies into
 * AllSetResult objects for a listener. settingAllset encodes an AllSetSetting through
 * buildAllSetCommand and passes it to the inherited send. Replies come in through the two-argument
 * handler, which stores the listener in a field before the one-argument handler parses the reply
 * and delivers it. The one-argument handler relies on that field, so an earlier call to the
 * listener-taking overload must have set it.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.AllSetListener;
import com.evmero.protocol.model.data.AllSetResult;
import com.evmero.protocol.model.enums.EAllSetStatus;
import com.evmero.protocol.model.enums.EAllSetType;
import com.evmero.protocol.model.setting.AllSetSetting;
import com.evmero.protocol.util.ByteUtils2;

public class AllSetOperate extends BaseOperate {

    /**
     * Set by handler(value, listener) and read by handler(value) when a parsed result is
     * delivered.
     */
    AllSetListener allSetListener;

    private byte typeToByte(EAllSetType type) {
        switch (type) {

            default:
                break;
        }

        return 0;
    }

    /**
     * Returns null for replies shorter than 20 bytes so that handler can drop them. Otherwise it
     * reads positions 3 to 8 from the int array ByteUtils2 produces and takes the status from the
     * raw bytes.
     */
    private AllSetResult parseAllSetResult(byte[] value) {
        if (value.length < 20) {
            return null;
        }

        int[] intValue = ByteUtils2.byte2HexToIntArr(value);
        // parseStatus has its own 9-byte minimum, which always holds here because 20 bytes were
        // already required.
        EAllSetStatus status = parseStatus(value);
        EAllSetType type = typeFromByte(value[2]);

        int startHour = intValue[3];
        int startMinute = intValue[4];
        int endHour = intValue[5];
        int endMinute = intValue[6];
        int openState = intValue[7];
        int oprate = intValue[8];

        AllSetResult allSetResult = new AllSetResult(type, startMinute, endHour, endMinute, openState, startHour, status, oprate);

        return allSetResult;
    }

    private EAllSetType typeFromByte(byte type) {
        switch (type) {

            case 0:
                return EAllSetType.SPO2H_NIGHT_AUTO_DETECT;
            default:
                return EAllSetType.SPO2H_NIGHT_AUTO_DETECT;
        }
    }

    /**
     * Byte 0 is the fixed header -77, bytes 1 to 7 carry type, operation, start hour, start
     * minute, end hour, end minute and open state, and bytes 8 to 19 stay zero.
     */
    private byte[] buildAllSetCommand(AllSetSetting allSetSetting) {
        byte[] commandBuffer = new byte[20];
        commandBuffer[0] = -77;
        commandBuffer[1] = ByteUtils2.intToBytes(typeToByte(allSetSetting.getType()))[3]; //无论正负 只会有一字节所以取最低位byte
        // The same single-byte truncation applies to each field below, so a value such as 300
        // would go out as 44 (300 - 256).
        commandBuffer[2] = ByteUtils2.intToBytes(allSetSetting.getOprate())[3];
        commandBuffer[3] = ByteUtils2.intToBytes(allSetSetting.getStartHour())[3];
        commandBuffer[4] = ByteUtils2.intToBytes(allSetSetting.getStartMinute())[3];
        commandBuffer[5] = ByteUtils2.intToBytes(allSetSetting.getEndHour())[3];
        commandBuffer[6] = ByteUtils2.intToBytes(allSetSetting.getEndMinute())[3];
        commandBuffer[7] = ByteUtils2.intToBytes(allSetSetting.getOpenState())[3];

        return commandBuffer;
    }


    /**
     * Byte 3 picks the operation (0 set, 1 read) and byte 1 the outcome (1 success, any other
     * value failure). For example, value[1]=1 and value[3]=1 give READ_SUCCESS. Any other byte 3,
     * or a reply under 9 bytes, gives UNKONW.
     */
    private static EAllSetStatus parseStatus(byte[] value) {
        if (value.length < 9) {
            return EAllSetStatus.UNKONW;
        }
        byte typeByte = value[1];
        byte codeByte = value[3];

        if (codeByte == 0x00) {
            return typeByte == 0x01 ? EAllSetStatus.SETTING_SUCCESS : EAllSetStatus.SETTING_FAIL;
        } else if (codeByte == 0x01) {
            return typeByte == 0x01 ? EAllSetStatus.READ_SUCCESS : EAllSetStatus.READ_FAIL;
        }

        return EAllSetStatus.UNKONW;
    }

    @Override
    public void handler(byte[] value) {
        // Short replies come back as null and are ignored without notifying the listener.
        AllSetResult allSetResult = parseAllSetResult(value);
        if (allSetResult == null) {
            return;
        }
        allSetListener.onAllSetDataChangeListener(allSetResult);
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        // The cast requires an AllSetListener; any other listener type throws ClassCastException
        // here.
        allSetListener = (AllSetListener) listener;
        handler(value);
    }

    @Override
    public void settingAllset(a_2 client, String address, i response, AllSetSetting setting) {
        byte[] cmd = buildAllSetCommand(setting);
        super.send(cmd, client, address, response);
    }
}
