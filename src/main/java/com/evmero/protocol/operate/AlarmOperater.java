/*
 * Sends alarm read and write commands and decodes the device's alarm reply into an AlarmResult
 * holding three alarms and a status. handler(byte[], IListener) stores the listener, then
 * handler(byte[]) parses the reply and passes it on; the listener field must be set before the
 * one-argument handler runs, since both error paths and the success path call it. getAlarmCmd
 * packs exactly three AlarmSetting values into an 11-byte frame, and parseAlarm reads them back
 * from a 12-byte reply as hour, minute and on/off triples.
 */
package com.evmero.protocol.operate;

import android.support.annotation.Nullable;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.cmd.CmdConstants;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IAlarmDataListener;
import com.evmero.protocol.model.datas.AlarmResult;
import com.evmero.protocol.model.setting.AlarmSetting;
import com.evmero.protocol.util.ByteUtil;
import com.evmero.protocol.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmOperater extends BaseOperate {


    IAlarmDataListener alarmListener;

    @Override
    public void handler(byte[] datas, IListener listener) {
        alarmListener = (IAlarmDataListener) listener;
        handler(datas);
    }

    @Override
    public void handler(final byte[] datas) {

        // parseAlarm already notifies the listener itself on malformed input and then returns
        // null, so returning here avoids a second notification.
        AlarmResult result = parseAlarm(datas);
        if (result == null) {
            return;
        }

        alarmListener.onAlarmDataChangeListener(result);

    }

    @Override
    public void readAlarm(a_2 client, String mac, i response) {
        LogUtil.i("闹钟操作-读取");
        super.send(CmdConstants.READ_ALARM, client, mac, response);
    }

    /**
     * 设置闹钟
     *
     * @param client   client
     * @param mac      mac
     * @param response response
     * @param setting  setting
     */
    @Override
    public void settingAlarm(a_2 client, String mac, i response, List<AlarmSetting> setting) {
        super.send(getAlarmCmd(setting), client, mac, response);
    }


    /**
     * 闹钟返回的枚举
     */
    public enum AOStatus {

        /**
         * 设置闹钟
         */
        SETTING_SUCCESS,
        /**
         * 设置闹钟失败
         */
        SETTING_FAIL,
        /**
         * 读取闹钟
         */
        READ_SUCCESS,
        /**
         * 读取闹钟失败
         */
        READ_FAIL,
        /**
         * 闹钟的其他状态
         */
        UNKONW
    }


    /**
     * 解析闹钟
     *
     * @param datas datas
     * @return AlarmResult
     */
    @Nullable
    private AlarmResult parseAlarm(final byte[] datas) {

        AlarmResult result = new AlarmResult();

        List<AlarmSetting> settingList = new ArrayList<AlarmSetting>();
        result.setAlarmSettingList(settingList);

        // A reply needs indexes 0 through 11; shorter input is reported as UNKONW with an empty
        // alarm list.
        if (datas.length < 12) {
            //ERROR
            result.setStatus(AOStatus.UNKONW);
            alarmListener.onAlarmDataChangeListener(result);
            return null;
        }

        // Byte 11 tells a set reply (0x01) from a read reply (0x06), and byte 1 is the result:
        // 0x01 succeeded, 0x00 failed. For example command 0x00 with end 0x06 gives READ_FAIL; any
        // other end value gives UNKONW whatever the command.
        byte end = datas[11];
        byte command = datas[1];
        if (command != 0x01 && command != 0x00) {
            //ERROR
            result.setStatus(AOStatus.UNKONW);
            alarmListener.onAlarmDataChangeListener(result);
            return null;
        }
        result.setStatus(end == 0x01 ?
                (command == 0x01 ? AOStatus.SETTING_SUCCESS : AOStatus.SETTING_FAIL) :
                end == 0x06 ? (command == 0x01 ? AOStatus.READ_SUCCESS : AOStatus.READ_FAIL) : AOStatus.UNKONW);

        //parse alarm
        int[] alarm = ByteUtil.byte2HexToIntArr(datas);
        boolean flag1 = alarm[4] == 0x01;
        boolean flag2 = alarm[7] == 0x01;
        boolean flag3 = alarm[10] == 0x01;
        // Each alarm is hour and minute turned into minutes of the day, for example hour 7 and
        // minute 30 give 7 * 60 + 30 = 450.
        AlarmSetting setting1 = new AlarmSetting(alarm[2] * 60 + alarm[3], flag1);
        AlarmSetting setting2 = new AlarmSetting(alarm[5] * 60 + alarm[6], flag2);
        AlarmSetting setting3 = new AlarmSetting(alarm[8] * 60 + alarm[9], flag3);
        settingList.add(setting1);
        settingList.add(setting2);
        settingList.add(setting3);
        result.setAlarmSettingList(settingList);
        return result;
    }

    /**
     * 设置闹钟的命令
     *
     * @param alarmTimeList alarmTimeList
     * @return byte[]
     */
    public byte[] getAlarmCmd(List<AlarmSetting> alarmTimeList) {

        byte[] tmp = new byte[0x0B];
        tmp[0x00] = (byte) 0xAB; // HEADER
        // Any list size other than three yields the header followed by ten zero bytes.
        if (alarmTimeList.size() != 3) {
            return tmp;
        }
        for (int i = 0; i < alarmTimeList.size(); i++) {
            int alarmToggle;
            if (alarmTimeList.get(i).isOpen()) {
                alarmToggle = 0x01;
            } else {
                alarmToggle = 0x00;
            }
            int alarmHour, alarmMin;
            // Splits minutes back into hour and minute, so 450 becomes hour 7 and minute 30; each
            // is written from element 3 of ByteUtil.intToBytes.
            alarmHour = alarmTimeList.get(i).getAlarmTime() / 60;
            alarmMin = alarmTimeList.get(i).getAlarmTime() % 60;
            if (i == 0) {
                tmp[0x01] = ByteUtil.intToBytes(alarmHour)[3];
                tmp[0x02] = ByteUtil.intToBytes(alarmMin)[3];
                tmp[0x03] = (byte) alarmToggle;

            }
            if (i == 1) {

                tmp[0x04] = ByteUtil.intToBytes(alarmHour)[3];
                tmp[0x05] = ByteUtil.intToBytes(alarmMin)[3];
                tmp[0x06] = (byte) alarmToggle;
            }
            if (i == 2) {
                tmp[0x07] = ByteUtil.intToBytes(alarmHour)[3];
                tmp[0x08] = ByteUtil.intToBytes(alarmMin)[3];
                tmp[0x09] = (byte) alarmToggle;
            }
            // The closing 0x01 is written inside the loop, so it is set whenever the list held
            // three entries.
            tmp[0x0A] = 0x01;
        }
        return tmp;
    }
}
