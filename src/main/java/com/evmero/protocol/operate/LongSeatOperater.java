/*
 * Encodes sedentary-reminder settings into a seven-byte frame for the device and decodes the
 * device's reply into a LongSeatData for a LongSeatListener. settingLongSeat sends the frame built
 * by getLongSeatTime, and readLongSeat sends a fixed command. handler stores the listener, parses
 * the reply and reports the result straight away.
 */
package com.evmero.protocol.operate;

import android.support.annotation.Nullable;
import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.LongSeatListener;
import com.evmero.protocol.model.data.LongSeatData;
import com.evmero.protocol.model.setting.LongSeatSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

//久坐提醒
public class LongSeatOperater extends BaseOperate  {

    LongSeatListener longSeatListener;

    public enum LSStatus {
        /**
         * 打开成功
         */
        OPEN_SUCCESS,
        /**
         * 打开失败
         */
        OPEN_FAIL,
        /**
         * 关闭成功
         */
        CLOSE_SUCCESS,
        /***
         * 关闭失败
         */
        CLOSE_FAIL,
        /**
         * 读取成功
         */
        READ_SUCCESS,
        /**
         * 读取失败
         */
        READ_FAIL,
        /**
         *不支持
         */
        UNSUPPORT,
        /**
         * 未知
         */
        UNKONW;
    }

    /**
     * 获取久坐设置参数
     */
    public byte[] getLongSeatTime(LongSeatSetting longSeatSetting) {
        // Layout is header 0xE1, start hour, start minute, end hour, end minute, threshold, then 1
        // for on or 0 for off. Each value keeps only element 3 of its ByteUtils2.intToBytes form,
        // so each must fit in one byte.
        byte[] tmps = new byte[7];
        tmps[0] = (byte) 0xE1;
        int startHour = longSeatSetting.getStartHour();
        int startMin = longSeatSetting.getStartMiute();
        int endHour = longSeatSetting.getEndHour();
        int endMin = longSeatSetting.getEndMinute();
        int threshold = longSeatSetting.getThreshold();
        int ctrlflag = longSeatSetting.isOpen() ? 1 : 0;

        //开始时
        byte[] startHourbyte = ByteUtils2.intToBytes(startHour);
        tmps[1] = startHourbyte[3];
        byte[] startMinbyte = ByteUtils2.intToBytes(startMin);
        tmps[2] = startMinbyte[3];

        byte[] endHourbyte = ByteUtils2.intToBytes(endHour);
        tmps[3] = endHourbyte[3];
        byte[] endMinbyte = ByteUtils2.intToBytes(endMin);
        tmps[4] = endMinbyte[3];

        byte[] thresholdBytes = ByteUtils2.intToBytes(threshold);
        tmps[5] = thresholdBytes[3];

        byte[] ctrlflagBytes = ByteUtils2.intToBytes(ctrlflag);
        tmps[6] = ctrlflagBytes[3];

        return tmps;
    }




    @Nullable
    private LongSeatData parseLongSeat(byte[] datas) {
        LongSeatData longSeatData = new LongSeatData();
        // Fields up to index 7 are read, so a reply under 8 bytes gets only status UNKONW.
        if (datas.length < 8) {
            longSeatData.setStatus(LSStatus.UNKONW);
            return longSeatData;
        }
        byte status;
        // An 8-byte reply carries the status at index 7 and no open flag. A longer reply puts the
        // open flag at index 7 and the status at index 8, and only then is the open flag set.
        if (datas.length < 9) {
            status = datas[7];
        } else {
            status = datas[8];
            longSeatData.setOpen(datas[7] == 0x01);
        }

        byte type = datas[1];
        // A value of 0x10 at index 1 or index 3 marks the feature as unsupported; this is checked
        // before status and type are validated.
        if (datas[1] == (byte) 0x10 || datas[3] == (byte) 0x10) {
            longSeatData.setStatus(LSStatus.UNSUPPORT);
            return longSeatData;
        }

        // Status must be 0x01, 0x00 or 0x02, and type must be 0x01 or 0x00. Anything else returns
        // UNKONW with the time fields left unset.
        if (status == (byte) 0x01 || status == (byte) 0x00 || status == (byte) 0x02) {
        } else {
            longSeatData.setStatus(LSStatus.UNKONW);
            return longSeatData;
        }

        if (type == (byte) 0x01 || type == (byte) 0x00) {
        } else {
            longSeatData.setStatus(LSStatus.UNKONW);
            return longSeatData;
        }


        // Status picks the operation (0x01 open, 0x00 close, 0x02 read) and type picks the result
        // (0x01 success, 0x00 fail). For example, status 0x02 with type 0x00 gives READ_FAIL.
        longSeatData.setStatus(
                status == (byte) 0x01 ?
                        (type == (byte) 0x01 ? LSStatus.OPEN_SUCCESS : LSStatus.OPEN_FAIL) :
                        status == (byte) 0x00 ?
                                (type == (byte) 0x01 ? LSStatus.CLOSE_SUCCESS : LSStatus.CLOSE_FAIL) :
                                status == (byte) 0x02 ?
                                        (type == (byte) 0x01 ?
                                                LSStatus.READ_SUCCESS : LSStatus.READ_FAIL) : LSStatus.UNKONW
        );
        // The times and threshold sit at indexes 2 to 6, one position later than getLongSeatTime
        // puts them in the outgoing frame.
        int[] result = ByteUtils2.byte2HexToIntArr(datas);
        int startHour = result[2];
        int startMin = result[3];
        int endHour = result[4];
        int endMin = result[5];
        int threshold = result[6];
        longSeatData.setStartHour(startHour);
        longSeatData.setStartMinute(startMin);
        longSeatData.setEndHour(endHour);
        longSeatData.setEndMinute(endMin);
        longSeatData.setThreshold(threshold);

        return longSeatData;
    }


    @Override
    public void handler(byte[] datas, BaseListener listener) {
        // The listener is replaced on every reply and used right away, so the one passed in must
        // not be null.
        longSeatListener = (LongSeatListener) listener;
        LongSeatData longSeatData = parseLongSeat(datas);
        longSeatListener.onLongSeatDataChange(longSeatData);
    }
    @Override
    public void readLongSeat(a_2 bleClient, String mac, i response) {
        EvmeroLog.i("闹钟操作-读取");
        super.send(CommandCode.ALARM_READ, bleClient, mac, response);
    }
    @Override
    public void settingLongSeat(a_2 bleClient, String mac, i response, LongSeatSetting setting) {
        super.send(getLongSeatTime(setting), bleClient, mac, response);
    }
}
