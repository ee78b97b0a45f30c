/*
 * Reads and writes the device's night wrist-turn screen setting and decodes replies into
 * NightTurnWristData for a NightTurnWristListener. Replies come in two shapes. A short reply of at
 * most three bytes carries only a result and an on/off flag, and a fixed 8:00 to 22:00 window is
 * filled in for it. A longer reply carries the window and, when long enough, a level and a default
 * level. Settings go out as preset on/off commands, as a six-byte frame with a time window, or as
 * a seven-byte frame that adds a level. The two-argument handler must run first, because it stores
 * the listener.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.NightTurnWristListener;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.NightTurnWristData;
import com.evmero.protocol.model.setting.NightTurnWristSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

//夜间转腕亮屏
public class NightTurnWristOperate extends BaseOperate {
    /**
     * Result of an operation, read from index 1 of any reply by getOperateReturnStatus.
     */
    public enum NTStatus {
        SUCCESS,
        FAIL,
        UNKONW
    }

    NightTurnWristListener nightTurnWristListener;

    private NightTurnWristData parseNightTurnWrist(byte[] datas) {
        NightTurnWristData nightTurnWristData = new NightTurnWristData();

        // Only the long reply shape carries a window, so a short reply reports no custom time
        // support.
        nightTurnWristData.setSupportCustomSettingTime(!isShortResponse(datas));
        nightTurnWristData.setOprateStauts(getOperateReturnStatus(datas));

        boolean isOpen = parseOpenStatus(datas);
        nightTurnWristData.setNightTureWirsteStatusOpen(isOpen);
        int[] timeRange = parseTimeRange(datas);
        nightTurnWristData.setStartTime(new DateBean(timeRange[0], timeRange[1]));
        nightTurnWristData.setEndTime(new DateBean(timeRange[2], timeRange[3]));

        int[] result = ByteUtils2.byte2HexToIntArr(datas);
        // Level (index 8) and default level (index 9) are read only when the reply has at least 11
        // values; otherwise they keep their defaults.
        if (!isShortResponse(datas) && result.length > 10) {
            nightTurnWristData.setLevel(result[8]);
            nightTurnWristData.setDefaultLevel(result[9]);
        }
        return nightTurnWristData;
    }

    private boolean parseOpenFlag(byte isOpen) {
        // Only 0x01 means on; 0x00 and any other value give false.
        if (isOpen == (byte) 0x01 || isOpen == (byte) 0x00) {
        } else {
            return false;
        }
        return isOpen == (byte) 0x01;
    }

    private boolean parseSupportFlag(byte isOpen) {
        // In the long reply only 0x01 means on; 0x02 and any other value give false.
        if (isOpen == (byte) 0x01 || isOpen == (byte) 0x02) {
        } else {
            return false;
        }
        return isOpen == (byte) 0x01;
    }

    private boolean parseOpenStatus(byte[] datas) {
        // The flag sits at index 2 in a short reply, so a short reply is expected to be exactly 3
        // bytes. In a long reply it sits at index 7, so a long reply needs at least 8 bytes.
        if (isShortResponse(datas)) {
            return parseOpenFlag(datas[2]);
        } else {
            return parseSupportFlag(datas[7]);
        }
    }

    /**精简响应
     * @param datas
     * @return
     */
    private boolean isShortResponse(byte[] datas) {
        return datas.length <= 3;
    }

    private int[] parseTimeRange(byte[] datas) {
        int[] result = ByteUtils2.byte2HexToIntArr(datas);
        int[] timeRange = new int[4];
        if (isShortResponse(datas)) {
            // A fixed 8:00 to 22:00 window is used for devices whose reply carries no times.
            timeRange[0] = 8;
            timeRange[1] = 00;
            timeRange[2] = 22;
            timeRange[3] = 00;
        } else {
            // Start hour, start minute, end hour and end minute sit at indexes 3 to 6.
            timeRange[0] = result[3];
            timeRange[1] = result[4];
            timeRange[2] = result[5];
            timeRange[3] = result[6];
        }
        return timeRange;
    }

    private byte[] buildNightTurnWristCommand(NightTurnWristSetting setting) {
        // Layout is header 0xAA, 1 for on or 0 for off, start hour, start minute, end hour, end
        // minute, then level. Each value keeps only element 3 of its ByteUtils2.intToBytes form,
        // so it must fit in one byte.
        byte[] tmps = new byte[7];
        tmps[0] = (byte) 0xAA;
        if (setting.isOpen()) {
            tmps[1] = 0x1;
        } else {
            tmps[1] = 0x0;
        }
        tmps[2] = ByteUtils2.intToBytes(setting.getStartTime().getHour())[3];
        tmps[3] = ByteUtils2.intToBytes(setting.getStartTime().getMinute())[3];

        tmps[4] = ByteUtils2.intToBytes(setting.getEndTime().getHour())[3];
        tmps[5] = ByteUtils2.intToBytes(setting.getEndTime().getMinute())[3];

        tmps[6] = ByteUtils2.intToBytes(setting.getLevel())[3];
        return tmps;
    }

    private byte[] buildTimeRangeCommand(boolean isOpen, DateBean startTime, DateBean endTime) {
        // Same header and layout as buildNightTurnWristCommand, but without the trailing level
        // byte, giving six bytes.
        byte[] tmps = new byte[6];
        tmps[0] = (byte) 0xAA;
        if (isOpen) {
            tmps[1] = 0x1;
        } else {
            tmps[1] = 0x0;
        }
        tmps[2] = ByteUtils2.intToBytes(startTime.getHour())[3];
        tmps[3] = ByteUtils2.intToBytes(startTime.getMinute())[3];

        tmps[4] = ByteUtils2.intToBytes(endTime.getHour())[3];
        tmps[5] = ByteUtils2.intToBytes(endTime.getMinute())[3];
        return tmps;
    }


    public NTStatus getOperateReturnStatus(final byte[] datas) {
        if (datas.length < 2) {
            return NTStatus.UNKONW;
        }

        final byte value = datas[1];
        if (value == (byte) 0x01 || value == (byte) 0x0) {
            return value == (byte) 0x01 ? NTStatus.SUCCESS : NTStatus.FAIL;
        } else {
            return NTStatus.UNKONW;
        }
    }


    @Override
    public void handler(byte[] datas) {
        final NightTurnWristData nightTurnWristData = parseNightTurnWrist(datas);
        nightTurnWristListener.onNightTurnWristeDataChange(nightTurnWristData);
    }

    @Override
    public void handler(byte[] datas, BaseListener baseListener) {
        nightTurnWristListener = (NightTurnWristListener) baseListener;
        handler(datas);
    }

    

    @Override
    public void readNightTurnWrist(a_2 bleClient, String mac, i response) {
        EvmeroLog.e("readNightTurnWrist="+ByteUtils2.byte2HexForShow(CommandCode.NIGHT_TURN_WRIST_READ));
        super.send(CommandCode.NIGHT_TURN_WRIST_READ, bleClient, mac, response);
    }

    @Override
    public void settingNightTurnWrist(a_2 bleClient, String mac,
                                         i response, NightTurnWristSetting setting) {
        super.send(buildNightTurnWristCommand(setting), bleClient, mac, response);
    }

    @Override
    public void settingNightTurnWrist(a_2 bleClient, String mac,
                                         i response, boolean isOpen) {
        // Sends a preset command instead of a built frame, so no time window or level goes with
        // it.
        super.send(isOpen?CommandCode.NIGHT_TURN_WRIST_OPEN:CommandCode.NIGHT_TURN_WRIST_CLOSE, bleClient, mac, response);
    }

    @Override
    public void settingNightTurnWrist(a_2 bleClient, String mac,
                                              i response, boolean isOpen, DateBean start, DateBean end) {
        super.send(buildTimeRangeCommand(isOpen,start,end), bleClient, mac, response);
    }
}
