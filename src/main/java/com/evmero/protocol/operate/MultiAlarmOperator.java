/*
 * Builds the 20-byte commands that read, set and delete alarms on a watch, and applies the watch's
 * replies to the alarms that MultiAlarmStore keeps for each Bluetooth address. A read command
 * carries a CRC16 over the app's current alarm list, and that CRC is kept in lastCrc. When the
 * watch replies with the same CRC, nothing is reloaded. Otherwise its reply packets are buffered
 * until the last one arrives, and then they replace the stored alarms for that address. handler
 * sends the result of each reply to an AlarmListListener, together with the list reloaded from the
 * store.
 */
package com.evmero.protocol.operate;

import android.content.Context;
import android.text.TextUtils;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.data.AlarmDataListener;
import com.evmero.protocol.listener.data.AlarmListListener;
import com.evmero.protocol.model.data.AlarmListResult;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.setting.AlarmInfo;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.CrcUtil;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.MultiAlarmStore;
import com.evmero.protocol.util.EvmeroLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiAlarmOperator extends BaseOperate {
    public static final byte MULTI_READ_TYPE = 0x02;
    public byte settingType = 0x01;
    public byte clearType = 0x00;
    /**
     * Raw read-reply packets, kept in arrival order until the packet whose index equals the total
     * arrives. Packets stay here after they are saved, until clearMultAlarm empties the list.
     */
    private List<byte[]> alarmBytesList = new ArrayList();
    /**
     * CRC bytes (low, high) of the last read command, compared with bytes 18 and 19 of each read
     * reply. Only getMultiReadCmd sets this, so a read command must be sent before any read reply
     * is handled.
     */
    private byte[] lastCrc;
    /**
     * Set by readMultiAlarm before the CRC is built, because buildCrcBytes calls it when it closes
     * an expired alarm.
     */
    AlarmDataListener listener;
    private String address;

    /**
     * Pads the repeat mask to seven binary digits: 5 gives "101", then "0000000101".substring(3)
     * gives "0000101". Any value above 127 is treated as no repeat days.
     */
    private String toBinaryBits(int alarmRepeatInt) {
        if (alarmRepeatInt > 127) {
            return "0000000";
        } else {
            String repeatStatus = Integer.toBinaryString(alarmRepeatInt);
            repeatStatus = ("0000000" + repeatStatus).substring(repeatStatus.length());
            return repeatStatus;
        }
    }


    /**
     * Decodes one reply packet. Bytes 5 to 10 are id, hour, minute, open flag (only 1 means open),
     * repeat mask and scene. Bytes 11 to 14 hold the one-time date as year (low, high), month and
     * day.
     */
    private AlarmInfo parseAlarm(String address, byte[] alarmBytes) {

        int[] values = ByteUtils2.byte2HexToIntArr(alarmBytes);
        int alarmId = values[5];
        int alarmHour = values[6];
        int alarmMin = values[7];
        int alarmOpenFlag = values[8];
        boolean alarmOpen = (alarmOpenFlag == 1) ? true : false;
        int alarmRepeatInt = values[9];
        int alarmScene = values[10];
        //闹钟日期
        String[] hexs = ByteUtils2.byte2HexToStrArr(alarmBytes);
        // Joins the hex text of byte 12 before byte 11, so byte 12 becomes the high part of the
        // year when parsed in base 16.
        String yearhexs = hexs[12] + hexs[11];
        int yearInt = Integer.valueOf(yearhexs, 16);
        String alarmUnRepeat1H = yearInt + "";
        String alarmUnRepeat2H = values[13] + "";
        String alarmUnRepeat3H = values[14] + "";
        // A year that cannot fit in four digits is replaced with the phone's current year.
        if (yearInt > 9999) {
        	alarmUnRepeat1H = DateBean.getSysYear() + "";
        }
        // Years below 1000 are left-padded to four digits, and month and day to two, so 5/3/7
        // becomes "0005-03-07". An all-zero date field becomes "0000-00-00", the value that the
        // command builders treat as no date.
        alarmUnRepeat1H = yearInt < 1000 ? ("0000" + alarmUnRepeat1H).substring(alarmUnRepeat1H.length()) : alarmUnRepeat1H;
        alarmUnRepeat2H = values[13] < 10 ? "0" + alarmUnRepeat2H : alarmUnRepeat2H;
        alarmUnRepeat3H = values[14] < 10 ? "0" + alarmUnRepeat3H : alarmUnRepeat3H;

        String alarmUnRepeat = alarmUnRepeat1H + "-" + alarmUnRepeat2H + "-" + alarmUnRepeat3H;


        String alarmBinary = toBinaryBits(alarmRepeatInt);
        AlarmInfo alarm = new AlarmInfo(alarmHour, alarmMin, alarmBinary, alarmScene, alarmUnRepeat, alarmOpen);

        alarm.setBluetoothAddress(address);
        alarm.setAlarmId(alarmId);

        // Key made of the address and the alarm id, such as "address-3", which ties the stored
        // alarm to one watch slot.
        alarm.setMAFlag(address + "-" + alarmId);

        EvmeroLog.i("getMultiAlarm save alarm=" + alarm.toString());

        return alarm;
    }

    private List<AlarmInfo> loadAlarms(Context context, String address) {
        List<AlarmInfo> alarms = MultiAlarmStore.getInstance(context).getMultiAlarmSetting(address);
        return alarms;
    }


    /**
     * A READ_SUCCESS result means more read packets are expected, so the listener is not called
     * yet. UNKONW replies are ignored. Every other result is reported with the alarm list as it
     * stands in the store after handlerMultiAlarm has updated it.
     */
    public void handler(String address, Context context, AlarmListListener listListener, byte[] value) {
        EMultiAlarmOprate opration = handlerMultiAlarm(address, value, context);
        if (opration != EMultiAlarmOprate.UNKONW) {
            if (opration == EMultiAlarmOprate.READ_SUCCESS) {
                //read success next

            } else {
                if (listListener != null) {
                    List<AlarmInfo> alarms = loadAlarms(context, address);
                    AlarmListResult alarmfResult = new AlarmListResult(opration, alarms);
                    listListener.onAlarmDataChangeListListener(alarmfResult);
                }
            }
        }
    }

    /**
     * Decides whether a read packet holds an alarm. An index or total of 0 means no alarm. When
     * both are 0, the watch has none, so stored alarms for the address are wiped. A zero byte 5
     * also means there is nothing to save.
     */
    private boolean shouldSaveAlarm(Context context, byte[] value, String address) {
        byte comIdxByte = value[2];//当前条数
        byte comTotalByte = value[3];//总条数
        byte pushByte = value[5];
        if (comIdxByte == 0x00 || comTotalByte == 0x00) {
            if (comIdxByte == comTotalByte) {
                MultiAlarmStore.getInstance(context).deleteAllAlarmMac(address);
            }
            return false;
        }
        if (pushByte == 0x00) {
            return false;
        }

        return true;
    }


    /**
     * The watch signals an empty alarm list with index, total and byte 5 all zero. The stored
     * alarms for the address are then wiped.
     */
    private boolean shouldClearAlarms(Context context, byte[] value, String address) {
        byte comIdxByte = value[2];//当前条数
        byte comTotalByte = value[3];//总条数
        byte pushByte = value[5];
        if (comIdxByte == 0x00 && comTotalByte == 0x00 && pushByte == 0x00) {
            MultiAlarmStore.getInstance(context).deleteAllAlarmMac(address);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Dispatches on byte 4 (2 read, 1 set, 0 delete) and byte 1 (1 means success). Replies shorter
     * than 20 bytes are ignored, because the parsing reads up to index 19.
     */
    public EMultiAlarmOprate handlerMultiAlarm(String address, byte[] value, Context context) {

        EvmeroLog.i("handlerMultiAlarm->" + Arrays.toString(ByteUtils2.byte2HexToStrArr(value)));

        //数据长度，过短不处理
        if (value.length < 20) {
            return EMultiAlarmOprate.UNKONW;
        }

        byte comIdxByte = value[2];//当前条数
        byte comTotalByte = value[3];//总条数


        // The CRC check runs before any packet is buffered. A watch whose list matches the app's
        // therefore causes no store writes, unless it reports an empty list.
        if (value[4] == 2) {//读取
            if (value[1] == 1) {//读取成功
                if (lastCrc[0] == value[18] && lastCrc[1] == value[19]) {
                    if (shouldClearAlarms(context, value, address)) {
                        return EMultiAlarmOprate.READ_SUCCESS_NULL;
                    } else {
                        return EMultiAlarmOprate.READ_SUCCESS_SAME_CRC;
                    }
                } else {
                    // With the CRC changed, the reply is buffered. On the final packet (index
                    // equals total), the stored alarms are cleared first and then rebuilt from
                    // every buffered packet, so alarms deleted on the watch do not linger.
                    if (shouldSaveAlarm(context, value, address)) {
                        alarmBytesList.add(value);
                        if (comIdxByte == comTotalByte) {
                            MultiAlarmStore.getInstance(context).deleteAllAlarmMac(address);
                            for (byte[] b : alarmBytesList) {
                                AlarmInfo info = parseAlarm(address, b);
                                MultiAlarmStore.getInstance(context).saveMultiAlarmOne(info);
                            }
                            return EMultiAlarmOprate.READ_SUCCESS_SAVE;
                        }
                    }
                }
                // Reached for intermediate packets and for packets that were skipped. handler
                // treats this as waiting for more data.
                return EMultiAlarmOprate.READ_SUCCESS;
            } else {
                // A failed read leaves no stored alarms for this address.
                MultiAlarmStore.getInstance(context).deleteAllAlarmMac(address);
                return EMultiAlarmOprate.READ_FAIL;
            }
        } else if (value[4] == 1) {//设置
            if (value[1] == 1) {
                // A set reply has the same layout as a read packet, so the echoed alarm is parsed
                // and stored, replacing the one with the same id.
                AlarmInfo info = parseAlarm(address, value);
                MultiAlarmStore.getInstance(context).saveMultiAlarmOne(info);
                return EMultiAlarmOprate.SETTING_SUCCESS;
            } else {
                return EMultiAlarmOprate.SETTING_FAIL;
            }
        } else if (value[4] == 0) {//删除一个
            if (value[1] == 1) {
                // For a delete reply, the id is at byte 5, the same offset parseAlarm uses.
                int[] values = ByteUtils2.byte2HexToIntArr(value);
                int alarmId = values[5];
                MultiAlarmStore.getInstance(context).deleteAlarmId(address, alarmId);
                return EMultiAlarmOprate.CLEAR_SUCCESS;
            }
            return EMultiAlarmOprate.CLEAR_FAIL;
        } else {
            return EMultiAlarmOprate.UNKONW;
        }
    }

    /**
     * Drops buffered read packets. Call this before a new read, so packets from an earlier read
     * are not parsed again.
     */
    public void clearMultAlarm() {
        if (!alarmBytesList.isEmpty()) {
            alarmBytesList.clear();
        }
    }

    /**
     * Storing the listener has to come before getMultiReadCmd, which may call it while building
     * the CRC.
     */
    @Override
    public void readMultiAlarm(a_2 client, String address, i response, List<AlarmInfo> fullList, AlarmDataListener listener) {
        this.listener = listener;
        byte[] dataByte = getMultiReadCmd(fullList);
        sendMultAlarmCmd(dataByte, client, address, response);
    }

    @Override
    public void settingMultiAlarm(a_2 client, String address, i response, AlarmInfo alarmInfo) {
        byte[] dataByte = getAlarmCmd(alarmInfo, settingType);
        sendMultAlarmCmd(dataByte, client, address, response);
    }

    @Override
    public void clearMultiAlarm(a_2 client, String address, i response, AlarmInfo alarmInfo) {
        byte[] dataByte = getAlarmCmd(alarmInfo, clearType);
        sendMultAlarmCmd(dataByte, client, address, response);
    }

    /**
     * Records the target address and then passes the bytes to BaseOperate.send.
     */
    public void sendMultAlarmCmd(byte[] value, final a_2 client, final String address, final i response) {
        this.address = address;
        super.send(value, client, address, response);
    }


    /**
     * Command layout: byte 0 header, byte 1 type (settingType 1 or clearType 0), then id, hour,
     * minute, open flag, repeat mask and scene in bytes 2 to 7, and the date in bytes 8 to 11.
     * Bytes not written stay zero.
     */
    public byte[] getAlarmCmd(AlarmInfo alarmInfo, byte type) {
        /*
        byte1:修改还是删除
		0x01：修改
		0x00：删除
		byte2:闹钟Id
		byte3:闹钟小时
		byte4:闹钟分钟
		byte5:闹钟状态 1打开
		byte6:重复状态 0不重复
		byte7:闹钟的场景
		byte8~11:闹钟的日期
         */
        byte[] data = new byte[20];
        data[0] = (byte) 0xB9;
        // Without an alarm, only the header and 0xff in byte 1 are sent.
        if (alarmInfo == null) {
            data[1] = (byte) 0xff;
            return data;
        }

        int alarmId = alarmInfo.getAlarmId();
        boolean alarmOpen = alarmInfo.isOpen();
        int openInt = alarmOpen ? 1 : 0;

        int hour = alarmInfo.getAlarmHour();
        int minute = alarmInfo.getAlarmMinute();

        int repeat = alarmInfo.getRepeatIntStatus();
        int scene = alarmInfo.getScene();
        String date = alarmInfo.getUnRepeatDate();


        data[1] = type;
        data[2] = ByteUtils2.loUint16((short) alarmId);
        data[3] = ByteUtils2.loUint16((short) hour);
        data[4] = ByteUtils2.loUint16((short) minute);
        data[5] = (byte) openInt;
        data[6] = ByteUtils2.loUint16((short) repeat);
        data[7] = ByteUtils2.loUint16((short) scene);

        // Only a one-time alarm (repeat 0) with a real date carries a date. Repeating alarms leave
        // bytes 8 to 11 zero.
        if (alarmInfo.getRepeatIntStatus() == 0) {
            if (!TextUtils.equals("0000-00-00", date)) {
                byte[] dateByte = toDateBytes(date);
                System.arraycopy(dateByte, 0, data, 8, 4);
            }
        }

        EvmeroLog.i("getAlarmCmd=" + Arrays.toString(ByteUtils2.byte2HexToStrArr(data)));

        return data;
    }

    /**
     * Encodes one alarm as the 10-byte record that buildCrcBytes feeds into the list CRC. The
     * field order matches bytes 5 to 14 of a read reply.
     */
    private byte[] toAlarmBytes(AlarmInfo alarmInfo) {
		/*
		byte0:闹钟Id
		byte1:闹钟小时
		byte2:闹钟分钟
		byte3:闹钟状态 		1打开
		byte4:重复状态 0不重复
		byte5:闹钟的场景
		byte6~9:闹钟的日期 年(低位、高位)、月、日
		 */
        byte[] data = new byte[10];
        int alarmId = alarmInfo.getAlarmId();
        boolean alarmOpen = alarmInfo.open;
        int openInt = alarmOpen ? 1 : 0;

        int hour = alarmInfo.getAlarmHour();
        int minute = alarmInfo.getAlarmMinute();

        int repeatInt = alarmInfo.getRepeatIntStatus();
        int scene = alarmInfo.getScene();
        String date = alarmInfo.getUnRepeatDate();


        data[0] = ByteUtils2.loUint16((short) alarmId);
        data[1] = ByteUtils2.loUint16((short) hour);
        data[2] = ByteUtils2.loUint16((short) minute);
        data[3] = (byte) openInt;
        data[4] = ByteUtils2.loUint16((short) repeatInt);
        data[5] = ByteUtils2.loUint16((short) scene);

        if (alarmInfo.getRepeatIntStatus() == 0) {
            if (!date.equals("0000-00-00")) {

                DateBean bean = DateUtils.getDateBean(date);
                int year = bean.getYear();
                int month = bean.getMonth();
                int day = bean.getDay();

                // The year is written little-endian: 2024 (0x07E8) gives 0xE8 and then 0x07.
                data[6] = ByteUtils2.loUint16((short) year);
                data[7] = ByteUtils2.hiUint16((short) year);
                data[8] = ByteUtils2.loUint16((short) month);
                data[9] = ByteUtils2.loUint16((short) day);
            }
        }

        EvmeroLog.i("getAlarmBytesByBean=" + alarmInfo.toString() + ",byte->" + Arrays.toString(ByteUtils2.byte2HexToStrArr(data)));

        return data;
    }

    /**
     * Returns year low, year high, month and day for bytes 8 to 11 of a set command.
     */
    private byte[] toDateBytes(String date) {
        /*
		byte1~4:闹钟的日期 0000-00-00
		 */
        byte[] data = new byte[4];
        DateBean bean = DateUtils.getDateBean(date);
        int year = bean.getYear();
        int month = bean.getMonth();
        int day = bean.getDay();

        // The year's hex text gets a leading "0" and is split into two-character halves: 2024
        // gives "7e8", then "07e8", then high 0x07 and low 0xE8.
        String yearstr = Integer.toHexString(year);
        yearstr = ("0" + yearstr);

        String yearstr1 = yearstr.substring(0, 2);
        String yearstr2 = yearstr.substring(2, 4);

        data[1] = ByteUtils2.HexStringToBinary(yearstr1)[0];
        data[0] = ByteUtils2.HexStringToBinary(yearstr2)[0];
        data[2] = ByteUtils2.loUint16((short) month);
        data[3] = ByteUtils2.loUint16((short) day);

        EvmeroLog.i("getDateByte=" + date + ",byte-->" + Arrays.toString(ByteUtils2.byte2HexToStrArr(data)));

        return data;
    }

    /**
     * Concatenates one 10-byte record per alarm in list order, then takes a CRC16 over them, so
     * both list order and contents change the result. A null or empty list gives {0, 0}.
     */
    private byte[] buildCrcBytes(List<AlarmInfo> fullList) {
        byte[] data = new byte[2];
        if (fullList == null || fullList.isEmpty()) {
            return data;
        }

        //创建源数据byte
        byte[] alarmMultiDataBytes = new byte[fullList.size() * 10];
        for (int i = 0; i < fullList.size(); i++) {
            AlarmInfo alarm = fullList.get(i);

            //如果是无重复
            if (alarm.getRepeatIntStatus() == 0) {
                //如果闹钟已过期，自动关闭闹钟
                if (isOverToday(alarm)) {
                    EvmeroLog.i("getCrcByte=" + alarm.toString() + ", \u8fd9\u5929\u7684\u95f9\u949f\u5df2\u7ecf\u8fc7\u671f\uff0c\u66f4\u6362\u6807\u5fd7\u4f4d");
                    // An expired one-time alarm is closed before it is encoded, so the CRC
                    // reflects the closed state. The change is made on the caller's AlarmInfo
                    // object and reported to the listener.
                    alarm.setOpen(false);
                    //通知闹钟数据变化
                    listener.onAlarmDataChangeListener(alarm);
                }
            }
            byte[] alarmByte = toAlarmBytes(alarm);
            //将每个alarmInfo的byte-》大data
            System.arraycopy(alarmByte, 0, alarmMultiDataBytes, i * 10, alarmByte.length);

            EvmeroLog.i("alarmMultiDataBytes-->" + Arrays.toString(ByteUtils2.byte2HexToStrArr(alarmMultiDataBytes)));
        }

        // The CRC is stored low byte first, matching how read replies are compared in
        // handlerMultiAlarm.
        int crc16 = CrcUtil.getAlarmCrc16(alarmMultiDataBytes);

        EvmeroLog.i("alarmMultiDataBytes crcValue-->" + crc16 + ",16\u8fdb\u5236\uff1a" + Arrays.toString(ByteUtils2.byte2HexToStrArr(ByteUtils2.intToBytes(crc16))));


        //bytes多条alarm的校验位
        data[0] = ByteUtils2.loUint16((short) crc16);
        data[1] = ByteUtils2.hiUint16((short) crc16);

        return data;
    }


    /**
     * Tells whether a one-time alarm's moment has already come. The "0000-00-00" no-date value
     * never counts as passed.
     */
    public static boolean isOverToday(AlarmInfo alarm) {
        String alarmInfoStr = alarm.getUnRepeatDate();
        int alarmHour = alarm.getAlarmHour();
        int alarmMinute = alarm.getAlarmMinute();

        if (alarmInfoStr.equals("0000-00-00")) {//不合法日期
            EvmeroLog.i("getCrcByte=" + alarm.toString() + ", \u8fd9\u5929\u7684\u65e5\u671f\u6709\u8bef\uff0crepeart=0,date=0000-00-00");
            return false;
        } else {
            // A positive day difference counts as passed and a negative one as still to come. Zero
            // means the alarm is for today, so the times are compared.
            int diffDay = DateUtils.getDiffDaybetweenDate(alarmInfoStr, DateUtils.getToday());
            if (diffDay < 0) {
                EvmeroLog.i("getCrcByte=" + alarm.toString() + "\u95f9\u949f\u65e5\u671f>\u5f53\u524d\u65e5\u671f");
                return false;
            } else if (diffDay > 0) {
                EvmeroLog.i("getCrcByte=" + alarm.toString() + "\u95f9\u949f\u65e5\u671f<\u5f53\u524d\u65e5\u671f");
                return true;
            } else {
                EvmeroLog.i("getCrcByte=" + alarm.toString() + "\u95f9\u949f\u65e5\u671f=\u5f53\u524d\u65e5\u671f");

                //判断当前时间
                int alarmSysMinute = alarmHour * 60 + alarmMinute;
                // Compares minutes since midnight: 07:30 gives 450 and 08:00 gives 480, so an
                // alarm at 07:30 has passed. An alarm at the current minute also counts as passed.
                int nowSysMinute = DateBean.getSysHour() * 60 + DateBean.getSysMiute();

                if (alarmSysMinute > nowSysMinute) {
                    EvmeroLog.i("\u95f9\u949f\u65f6\u95f4>\u5f53\u524d\u65f6\u95f4");
                    return false;
                } else if (alarmSysMinute == nowSysMinute) {
                    EvmeroLog.i("\u95f9\u949f\u65f6\u95f4=\u5f53\u524d\u65f6\u95f4");
                    return true;
                } else {
                    EvmeroLog.i("\u95f9\u949f\u65f6\u95f4<\u5f53\u524d\u65f6\u95f4");
                    return true;
                }
            }
        }
    }

    /**
     * Read command: header, type 0x02, bytes 2 to 17 zero, and the CRC of fullList in bytes 18 and
     * 19.
     */
    public byte[] getMultiReadCmd(List<AlarmInfo> fullList) {
        /*
        byte1:操作类型
		0x02：读取
		byte2~17：保留
		byte18~19: 当前数据通过crc16计算得到的结果
         */
        byte[] data = new byte[20];
        data[0] = (byte) 0xB9;
        data[1] = MULTI_READ_TYPE;

        // Building the CRC may close expired alarms in fullList and notify the listener before the
        // command is returned.
        lastCrc = buildCrcBytes(fullList);
        System.arraycopy(lastCrc, 0, data, 18, 2);

        return data;
    }


}
