/*
 * Controls the watch's sport mode and reports its state. Each of start, stop and read sends a
 * 20-byte 0xD5 command whose second byte is 1, 0 or 2. A reply passes through handler, which
 * decodes byte 1 (the mode echoed back) and byte 2 (the outcome) into an ECheckWear result and
 * byte 3 into a device state, then hands both to the listener.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.ISportModelStateListener;
import com.evmero.protocol.model.data.SportModelStateData;
import com.evmero.protocol.model.enums.ECheckWear;
import com.evmero.protocol.model.enums.ESportModelStateStauts;
import com.evmero.protocol.util.ByteUtils2;

public class SportModelStateOperate extends BaseOperate {

    private ISportModelStateListener callback;

    @Override
    public void handler(byte[] data) {
        // callback is set only by the two-argument handler, which must run first.
        super.handler(data);
        SportModelStateData ahomeSportModelState = reverAHomeSportModelStateByBytesLenght20(data);
        callback.onSportModelStateChange(ahomeSportModelState);
    }

    @Override
    public void handler(byte[] data, BaseListener listener) {
        callback = (ISportModelStateListener) listener;
        handler(data);
    }

    @Override
    public void readSportModelState(a_2 client, String mac, i response) {
        byte[] cmd = getSportModelCmd(2);
        super.send(cmd, client, mac, response);
    }

    @Override
    public void startSportModel(a_2 client, String mac, i response) {
        byte[] bys = getSportModelCmd(1);
        super.send(bys, client, mac, response);
    }

    @Override
    public void stopSportModel(a_2 client, String mac, i response) {
        byte[] bys = getSportModelCmd(0);
        super.send(bys, client, mac, response);

    }

    private SportModelStateData reverAHomeSportModelStateByBytesLenght20(byte[] array) {
        SportModelStateData sms = new SportModelStateData();
        // A reply shorter than 20 bytes gives a SportModelStateData with neither status set.
        if (array.length < 20) {
            return sms;
        }

        byte byteWear = array[1];
        byte byteResult = array[2];
        ECheckWear oprResult = parseWearResult(byteWear, byteResult);
        sms.setOprateStauts(oprResult);

        byte stateBuf = array[3];
        ESportModelStateStauts sportModelState = parseSportModelState(stateBuf);
        sms.setDeviceStauts(sportModelState);

        return sms;

    }

    /**
     * The status is cut to its low byte and placed after the 0xD5 header; the rest of the buffer
     * stays zero.
     */
    public byte[] getSportModelCmd(int status) {
        byte mStatus = ByteUtils2.loUint16((short) status);
        byte[] cmdBuf = new byte[20];
        cmdBuf[0] = (byte) 0xD5;
        cmdBuf[1] = mStatus;
        return cmdBuf;
    }

    private boolean isEnabled(byte sct) {
        return sct == 1;
    }

    /**
     * Byte 1 value 0x01 means open, 0x00 close and 0x02 read; byte 2 value 1 means success and 0
     * failure. Any other pair maps to UNKONW.
     */
    private ECheckWear parseWearResult(byte byteWear, byte byteResult) {
        //第二字节定义：取值[0,2], 0：关闭，2：读取状态; 第三字节：上报的是操作结果，0:失败，1:成功。
        if (byteWear == (byte) 0x01 && byteResult == (byte) 0x01) {
            return ECheckWear.OPEN_SUCCESS;
        } else if (byteWear == (byte) 0x01 && byteResult == (byte) 0x00) {
            return ECheckWear.OPEN_FAIL;
        } else if (byteWear == 0x00 && byteResult == (byte) 0x01) {
            return ECheckWear.CLOSE_SUCCESS;
        } else if (byteWear == 0x00 && byteResult == 0x00) {
            return ECheckWear.CLOSE_FAIL;
        } else if (byteWear == 0x02 && byteResult == 0x01) {
            return ECheckWear.READ_SUCCESS;
        } else if (byteWear == 0x02 && byteResult == 0x00) {
            return ECheckWear.READ_FAIL;
        } else {
            return ECheckWear.UNKONW;
        }
    }

    /**
     * Device state byte: 0 free, 1 started earlier, 2 busy; any other value maps to UNKNOW.
     */
    private ESportModelStateStauts parseSportModelState(byte status) {
        if (status == (byte) 0x00) {
            return ESportModelStateStauts.DEVICE_FREE;
        } else if (status == (byte) 0x01) {
            return ESportModelStateStauts.DEVICE_HAD_START_BEFORE;
        } else if (status == (byte) 0x02) {
            return ESportModelStateStauts.DEVICE_BUSY;
        } else {
            return ESportModelStateStauts.UNKNOW;
        }
    }
}
