/*
 * Builds 20-byte countdown commands and decodes the device's countdown replies into CountDownData.
 * settingCountDownSetting and readCountDownSetting both go through buildCountDownCommand with a
 * mode byte, and the result goes out through the inherited send. Replies reach handler(value,
 * listener), which stores the listener and delivers the parsed data. Only the set mode fills the
 * bytes after the header and the mode byte.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.CountDownListener;
import com.evmero.protocol.model.data.CountDownData;
import com.evmero.protocol.model.enums.ECountDownStatus;
import com.evmero.protocol.model.setting.CountDownSetting;
import com.evmero.protocol.util.ByteUtils2;

public class CountDownOperate extends BaseOperate {

    CountDownListener countDownListener;

    /**
     * Mode bytes written at position 1 of every countdown command.
     */
    byte settingCode = 0x01;
    byte readCode = 0x02;
    byte stopCode = 0x00;

    /**
     * Read and stop commands, and a set command with a null setting, carry only the header -78 and
     * the mode byte, with the rest zero.
     */
    private byte[] buildCountDownCommand(CountDownSetting countDownSetting, byte status) {
        byte[] commandBuffer = new byte[20];

        commandBuffer[0] = -78;
        commandBuffer[1] = status;// 1设置倒计时；0停止倒计时（停止查询）；2 读取倒计时信息
        //查询无
        if (status == readCode) {
            return commandBuffer;
        }
        if (status == stopCode) {
            return commandBuffer;
        }
        if (countDownSetting == null) {
            return commandBuffer;
        }
        //设置
        int id = countDownSetting.getCountDownID();
        // Only a single byte of the id is sent, produced by ByteUtils2.loUint16.
        commandBuffer[2] = ByteUtils2.loUint16((short) id);

        int second = countDownSetting.getCountDownSecond();

        // Three bytes of the seconds are written into positions 3, 4 and 5, so values above
        // 16,777,215 lose their top byte.
        commandBuffer[3] = ByteUtils2.intToBytes(second)[3];
        commandBuffer[4] = ByteUtils2.intToBytes(second)[2];
        commandBuffer[5] = ByteUtils2.intToBytes(second)[1];
        // Byte 6 is 2 when the countdown is not run by the watch; otherwise it is 1 or 0 depending
        // on whether the watch UI should open.
        if (countDownSetting.isTestByWatch()) {
            if (countDownSetting.isOpenWatchUI()) {
                commandBuffer[6] = 0x01;
            } else {
                commandBuffer[6] = 0x00;
            }
        } else {
            commandBuffer[6] = 0x02;
        }
        return commandBuffer;
    }

    /**
     * Replies under 20 bytes return a default CountDownData, and a byte 2 of 0 marks failure and
     * stops parsing before any other field is read.
     */
    public CountDownData getCountDownData(byte[] value) {

        CountDownData countDownData = new CountDownData();
        if (value.length < 20) {
            return countDownData;
        }
        if (value[2] == 0x00) {
            countDownData.setOprateSuccess(false);
            return countDownData;
        }
        countDownData.setOprateSuccess(true);

        ECountDownStatus cs;
        // Byte 1 gives the phase, and unknown values are treated as a read.
        if (value[1] == 0x01) {
            //设置成功
            cs = ECountDownStatus.COUNT_SETTING;
        } else if (value[1] == 0x02) {
            //读取成功
            cs = ECountDownStatus.COUNT_READ;
        } else if(value[1] == 0x03){
            //正在测量
            cs=ECountDownStatus.COUNT_ING;
        } else if(value[1] == 0x04){
            //结束
            cs=ECountDownStatus.COUNT_END;
        } else {
            cs = ECountDownStatus.COUNT_READ;
        }
        countDownData.setStatus(cs);

        int id = ByteUtils2.byte2HexToIntArr(value)[3];

        String[] secondWatchByte = ByteUtils2.byte2HexToStrArr(value);
        // Each seconds value spans three bytes: 4 to 6 for the watch and 8 to 10 for the app. The
        // per-byte hex strings are joined in reverse order, so the last byte is most significant,
        // and the result is parsed in base 16.
        String secondWatchHex = secondWatchByte[6] + secondWatchByte[5] + secondWatchByte[4];
        String secondApptHex = secondWatchByte[10] + secondWatchByte[9] + secondWatchByte[8];
        int secondWatch = Integer.valueOf(secondWatchHex, 16);
        int secondApp = Integer.valueOf(secondApptHex, 16);

        // Any nonzero byte 7 counts as UI open, while byte 11 must be exactly 1 to mean the
        // countdown runs on the watch.
        boolean isOpenWatchUI = value[7] == 0x00 ? false : true;

        boolean isCountDownByWatch = value[11] == 0x01 ? true : false;

        countDownData.setCountDownID(id);
        countDownData.setCountDownSecondWatch(secondWatch);
        countDownData.setCountDownSecondApp(secondApp);
        countDownData.setOpenWatchUI(isOpenWatchUI);
        countDownData.setCountDownByWatch(isCountDownByWatch);

        return countDownData;
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {

        // Stored in the field, then used at once for this reply.
        countDownListener = (CountDownListener) listener;

        CountDownData countDownData = getCountDownData(value);
        countDownListener.OnCountDownDataChange(countDownData);
    }

    @Override
    public void settingCountDownSetting(a_2 client, String address, i bleResponse, CountDownSetting countDownSetting) {
        byte[] cmd = buildCountDownCommand(countDownSetting, settingCode);
        super.send(cmd, client, address, bleResponse);
    }

    @Override
    public void readCountDownSetting(a_2 client, String address, i bleResponse) {
        byte[] cmd = buildCountDownCommand(null, readCode);
        super.send(cmd, client, address, bleResponse);
    }
}
