/*
 * Sends the user's height, weight, age, sex and daily step goal to the watch as a 7-byte command
 * and turns the watch's reply into an operation status. syncPersonInfo builds and sends the
 * command. The two-argument handler stores the callback and passes the reply to the one-argument
 * handler, which needs that callback to be set.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.PersonInfoCallback;
import com.evmero.protocol.model.data.PersonInfo;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

public class PersonInfoWriter extends BaseOperate {
    // 同步个人信息
    PersonInfoCallback callback;

    /**
     * Only WOMEN maps to 0, and every other value maps to 1.
     */
    private byte sexToByte(ESex esex) {
        byte sex;
        switch (esex) {
            case WOMEN:
                sex = 0;
                break;
            default:
                sex = 1;
                break;
        }
        return sex;
    }

    private byte[] buildPersonInfoCommand(PersonInfo person) {
        byte[] data = new byte[7];
        data[0] = (byte) 0xa3;
        // Height, weight and age each take only the last byte of their intToBytes result.
        byte[] heightByte = ByteUtils2.intToBytes(person.getHeight());
        data[1] = heightByte[3];
        byte[] weightByte = ByteUtils2.intToBytes(person.getWeight());
        data[2] = weightByte[3];
        byte[] ageByte = ByteUtils2.intToBytes(person.getAge());
        data[3] = ageByte[3];
        byte sex = sexToByte(person.getESex());
        data[4] = sex;
        // The step goal is cast to short and sent high byte first in bytes 5 and 6.
        short stepAimShort = (short) person.getStepAim();
        data[5] = ByteUtils2.hiUint16(stepAimShort);
        data[6] = ByteUtils2.loUint16(stepAimShort);
        return data;
    }

    @Override
    public void handler(byte[] data) {
        super.handler(data);
        // A reply without a status byte is reported as UNKNOW, not dropped.
        if (data.length < 2) {
            callback.OnPersoninfoDataChange(EOprateStauts.UNKNOW);
            return;
        }
        EOprateStauts oprateStauts;
        // Status byte 1 means success and 0 means failure. Any other value is reported as UNKNOW.
        if (data[1] == 1) {
            oprateStauts = EOprateStauts.OPRATE_SUCCESS;
        } else if (data[1] == 0) {
            oprateStauts = EOprateStauts.OPRATE_FAIL;
        } else {
            oprateStauts = EOprateStauts.UNKNOW;
        }
        callback.OnPersoninfoDataChange(oprateStauts);
    }

    @Override
    public void handler(byte[] data, BaseListener call) {
        // Throws ClassCastException if the listener is not a PersonInfoCallback.
        callback = (PersonInfoCallback) call;
        handler(data);
    }

    @Override
    public void syncPersonInfo(a_2 bleClient, String mac,
                               i connectProfile, PersonInfo person) {

        EvmeroLog.i("同步个人信息");
        byte[] command = buildPersonInfoCommand(person);
        super.send(command, bleClient, mac, connectProfile);
    }
}
