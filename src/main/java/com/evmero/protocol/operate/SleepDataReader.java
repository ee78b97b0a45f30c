/*
 * Reads sleep records from a watch one day at a time and turns them into SleepData objects for a
 * listener. readOriginDataBySetting stores the connection handles and sends a two-byte request for
 * one day. Each incoming 20-byte packet passes through handler and handlerItem, where it is
 * buffered and progress is reported. When a packet says no packets remain, the 16-byte payloads
 * are joined into hex text, cut into 192-character records, decoded into times, quality and a bit
 * string, checked and passed to the listener. The next day is then requested with the same handles
 * until watchDataDays days are done, or after one day in one-day mode, and onReadComplete reports
 * full progress. The listener must be set through handler before handlerItem runs.
 */
package com.evmero.protocol.operate;

import android.text.TextUtils;

import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.model.SleepPacket;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.SleepData;
import com.evmero.protocol.model.setting.WatchDataDaySetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.EvmeroLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 按天读取手表的睡眠数据并解析
 */

public class SleepDataReader extends BaseOperate {

    /**
     * 剩余包数等于该值时，表示这一天的数据已读取完毕
     */
    private byte endIndex = 0;

    /**
     * 读取的天数，默认3天
     */
    private static int watchDataDays = 3;

    /**
     * 返回的数据字节集合
     */
    List<byte[]> packets = new ArrayList<>();

    /**
     * readOriginDataBySetting stores client, mac and responder, and requestDay reuses them, so
     * every following day goes to the same device through the same handles.
     */
    com.inuker.bluetooth.library.a_2 client;
    String mac;
    com.inuker.bluetooth.library.connect.c.i responder;

    /**
     * When true, continueReading stops after the first finished day, and calculateProgress spreads
     * that day's packets over the whole 0 to 1 range.
     */
    boolean readOneDay = false;
    ISleepDataListener callback;

    /**
     * Remaining-packet count from the first packet of the current day. A value of 0 means it has
     * not been captured yet, and clearData resets it before each day's request.
     */
    private int allPackageCount;
    private float progress;

    /**
     * In one-day mode the result is 1 - packageNumber/allPackage. Otherwise each day gets a
     * 1/watchDataDays share plus dayNumber full shares: with 3 days, dayNumber 1, packageNumber 3
     * and allPackage 6, that is 1/3*0.5 + 1/3 = 0.5. An allPackage of 0 counts as a complete
     * share.
     */
    private float calculateProgress(int dayNumber, float packageNumber, int allPackage) {
        float result;
        if (readOneDay) {
            if (allPackage == 0) {
                result = 1;
            } else {
                result = 1 - packageNumber / allPackage;
            }
        } else {
            float totalOneDay = 1 / (float) watchDataDays;
            if (allPackage == 0) {
                result = totalOneDay;
            } else {
                result = totalOneDay * (1 - packageNumber / allPackage);
            }
            result = result + totalOneDay * dayNumber;
        }
        EvmeroLog.i("sleepPackageNumber=" + packageNumber + ",allPackage=" + allPackage + ",progress=" + result);
        return result;
    }

    /**
     * Runs before each day's request, so packets and the captured total only ever hold one day's
     * data.
     */
    public void clearData() {
        allPackageCount = 0;
        if (!packets.isEmpty()) {
            packets.clear();
        }
    }

    /**
     * The listener is stored first because handlerItem and everything it triggers report through
     * callback.
     */
    public void handler(byte[] data, ISleepDataListener sleepData) {
        callback = sleepData;
        handlerItem(data);
    }

    /**
     * 处理设备返回的单个睡眠数据包
     *
     * @param receviceData 设备返回的数据
     */
    public void handlerItem(byte[] receviceData) {
        // Shorter packets are dropped before any index is read, because bytes 1 to 19 are used
        // later.
        if (receviceData.length < 20) {
            EvmeroLog.e("睡眠数据长度有误");
            return;
        }
        int[] dataArr = ByteUtils2.byte2HexToIntArr(receviceData);
        // Byte 1 is the number of packets still to come for this day. Byte 3 is used below both as
        // calculateProgress's day index and as the day passed to onPartReadEnd.
        int allPackage = dataArr[1];
        int sleepPackageNumber = dataArr[3];

        // Only the first packet of a day sets the total, so the falling remaining counts of later
        // packets are measured against it.
        if (allPackageCount == 0) {
            allPackageCount = allPackage;
        }
        progress = calculateProgress(sleepPackageNumber, allPackage, allPackageCount);

        callback.onSleepProgressDetail(sleepPackageNumber + "", allPackage);//进度信息，包数

        // A value of exactly 1 is held back here. onReadComplete reports 1 once, after all
        // requested days are parsed.
        if (progress != 1)
            callback.onSleepProgress(progress);
        // The packet is added before the end check so the last packet is part of the parsed day.
        packets.add(receviceData);
        // endIndex is 0, so a packet that reports no packets left closes the day and triggers the
        // next request.
        if (allPackage == endIndex) {//读取到最后一条了
            onPartReadEnd(sleepPackageNumber);
        }
    }

    /**
     * 将收到的数据包逐个解析后合并
     *
     * @param sleepPackets 收到的数据包
     */
    private void parseSleepPackets(List<byte[]> sleepPackets) {
        // Six 16-byte payloads make 192 hex characters, which is one record, so a day with fewer
        // packets yields no record. Reading still moves on to the next day.
        if (sleepPackets.size() < 6)
            return;
        List<SleepPacket> sleepList = new ArrayList<>();
        sleepList.clear();
        for (int i = 0; i < sleepPackets.size(); i++) {
            SleepPacket sleepPacket = parseSleepSegment(sleepPackets.get(i));
            sleepList.add(sleepPacket);
        }
        mergeSleepContent(sleepList);
    }

    /**
     * 拼接所有包的内容，按每条192个字符拆分成多段睡眠记录
     *
     * @param sleepList 解析后的数据包
     */
    private void mergeSleepContent(List<SleepPacket> sleepList) {
        StringBuffer sb = new StringBuffer();
        if (sb.length() != 0) {
            sb.setLength(0);
        }
        // Each packet's byte 2 overwrites this count, so the value from the last packet wins.
        int sleepCount = 1;
        for (SleepPacket sleepPacket : sleepList) {
            EvmeroLog.i(sleepPacket.getContent());
            sleepCount = sleepPacket.getSleepCount();
            sb.append(sleepPacket.getContent());
        }
        EvmeroLog.d("mult,content=" + sb.toString());
        EvmeroLog.d("mult,sleepCount=" + sleepCount);
        String[] singleContentArr = new String[sleepCount];
        for (int i = 0; i < sleepCount; i++) {
            //拆成单独一条
            try {
                // Record i spans characters i*192 to (i+1)*192. With 12 packets there are 384
                // characters, so a count of 3 makes the third substring throw, and the catch stops
                // the loop after the first two records are saved.
                singleContentArr[i] = sb.substring(i * 192, (i + 1) * 192);
                EvmeroLog.d("singleContentArr=" + singleContentArr[i]);
                String[] sigleContent = ByteUtils2.spilt2word(singleContentArr[i]);
                //得到睡眠数据
                SleepData sleepData = parseSleepData(sigleContent);
                //保存
                EvmeroLog.d(" Save the Data,SleepData=" + sleepData.toString());
                saveSleepData(sleepData);
            } catch (StringIndexOutOfBoundsException e) {
                EvmeroLog.e("多断睡眠截取出错-StringIndexOutOfBoundsException");
                e.printStackTrace();
                break;
            }
        }

    }

    /**
     * 以16进制方式解析睡眠
     */
    private SleepData parseSleepData(String[] sleepDataArr) {
        String content = "";//数据内容，16进制，转成2进制
        String insertTimeStr = "";
        String insertQuiteStr = "";

        // Each hex word becomes an int. Words 1 to 4 hold the sleep-down time, 5 to 8 the wake
        // time, 9 to 11 the insert flag, insert position and quality, 12 to 42 the curve, and 43
        // how many curve bits to keep.
        int[] sleepDataIntArr = new int[sleepDataArr.length];
        for (int i = 0; i < sleepDataArr.length; i++) {
            sleepDataIntArr[i] = Integer.valueOf(sleepDataArr[i], 16);
        }

        DateBean sleepDown = new DateBean(sleepDataIntArr[1],
                sleepDataIntArr[2], sleepDataIntArr[3], sleepDataIntArr[4]);
        DateBean sleepUp = new DateBean(sleepDataIntArr[5],
                sleepDataIntArr[6], sleepDataIntArr[7], sleepDataIntArr[8]);

        // The two times are compared as the strings returned by getDateAndClockForDb. A start
        // after the end yields a default SleepData instead of a parsed one.
        if (sleepDown.getDateAndClockForDb().compareTo(sleepUp.getDateAndClockForDb()) > 0) {
            EvmeroLog.e("入睡时间大于起床时间,入睡=" + sleepDown.getDateAndClockForDb() + ",起床=" + sleepUp.getDateAndClockForDb());
            return new SleepData();//这个时间就是不正常的
        }

        int insertTimeFlag = sleepDataIntArr[9];
        int insertTimePosition = sleepDataIntArr[10];
        int sleepQuality = sleepDataIntArr[11];//睡眠质量 1-5
        // Words 12 to 42 are 31 bytes, or 62 hex characters, which become 248 bits below.
        for (int i = 12; i < 43; i++) {
            content = content + sleepDataArr[i];
        }
        int solidTimeMinutes = sleepDataIntArr[43];
        EvmeroLog.i("1.16进制，总长31->" + content);
        content = hexString2binaryString(content);
        EvmeroLog.i("2.16进制转8位，总共248->" + content);
        // solidTimeMinutes is the number of leading bits kept. Above 248 the substring would run
        // past the curve, so the record is rejected. For example, 96 keeps 96 bits and is stored
        // as 480.
        if (solidTimeMinutes > 248) {
            EvmeroLog.e("2.截取超过248");
            return new SleepData();//这个时间就是不正常的
        }
        content = content.substring(0, solidTimeMinutes);
        EvmeroLog.i("3.16进制转8位，总共248，截取" + solidTimeMinutes + "位->" + content);
        int sleepCount = sleepDataIntArr[55];
        // A count above 6 is only logged; the record is still parsed.
        if (sleepCount > 6) {
            EvmeroLog.e("苏醒时间大于6次");
        }
        // End points are read from words 57 onward, so 57 + sleepCount must not exceed the word
        // count, or those reads would fail.
        if (sleepCount < 0 || 57 + sleepCount > sleepDataIntArr.length) {
            EvmeroLog.e("苏醒次数超出数据范围=" + sleepCount);
            return new SleepData();//这个次数就是不正常的
        }

        for (int i = 44; i <= 54; i++) {
            insertTimeStr = insertTimeStr + sleepDataArr[i];
        }
        for (int i = 56; i <= 66; i++) {
            insertQuiteStr = insertQuiteStr + sleepDataArr[i];
        }

        int[] insertTimeStart = new int[sleepCount];
        int[] insertTimeEnd = new int[sleepCount];
        // The i-th start point, from word 45 + i, pairs with the i-th end point, from word 57 + i.
        for (int i = 0; i < sleepCount; i++) {
            EvmeroLog.i("4.拿到睡眠起始点" + i + "," + sleepDataIntArr[45 + i]);
            insertTimeStart[i] = sleepDataIntArr[45 + i];
        }
        for (int i = 0; i < sleepCount; i++) {
            EvmeroLog.i("5.拿到睡眠结束点" + i + "," + sleepDataIntArr[57 + i]);
            insertTimeEnd[i] = sleepDataIntArr[57 + i];
        }
        //需要插入时，把对应区段替换为2
        if (insertTimeFlag != 0) {
            try {
                content = replaceWakeSegments(sleepCount, insertTimeStart, insertTimeEnd, content, insertTimePosition);
            } catch (Exception e) {
                EvmeroLog.e("睡眠插入出错");
                return new SleepData();//这个时间就是不正常的
            }
        }
        EvmeroLog.i("8.最终结果：" + content);
        // The flag, position and kept-bit count are each multiplied by 5 when stored.
        SleepData sleepData = new SleepData(0, sleepQuality,
                sleepCount, insertTimeFlag * 5,
                insertTimePosition * 5, solidTimeMinutes * 5, content,
                sleepDown, sleepUp);
        return sleepData;
    }

    /**
     * 解析单个睡眠数据包
     *
     * @param contents 数据包
     * @return 包长度、睡眠段数、序号和内容
     */
    private SleepPacket parseSleepSegment(byte[] contents) {
        // Each packet is header bytes 1 to 3 plus a 16-byte payload at bytes 4 to 19, kept as 32
        // hex characters.
        int[] sleepPacketIntArr = ByteUtils2.byte2HexToIntArr(contents);
        String[] receivePackets = ByteUtils2.byte2HexToStrArr(contents);
        int packetLength = sleepPacketIntArr[1];
        int sleepCount = sleepPacketIntArr[2];
        int index = sleepPacketIntArr[3];
        String content = "";
        for (int i = 4; i < 20; i++)
            content = content + receivePackets[i];
        SleepPacket sleepPacket = new SleepPacket(packetLength, sleepCount, index, content);
        return sleepPacket;
    }

    /**
     * 把睡眠曲线中的插入区段替换掉
     *
     * @param sleepCount      多少次
     * @param insertTimeStart 区段起始点
     * @param insertTimeEnd   区段结束点
     * @param content         解析睡眠数据情况
     * @param maxLength       可替换区段的最大长度
     * @return 替换后的内容
     */
    private String replaceWakeSegments(int sleepCount, int[] insertTimeStart, int[] insertTimeEnd, String content, int maxLength) {
        //区段长度不超过上限时才替换
        EvmeroLog.i("6..----替换" + sleepCount + "次曲线");
        // A segment is replaced only when end minus start is at most maxLength. For example, start
        // 10 and end 14 give length 4, so with maxLength 4, characters 10 to 13 become '2'. Later
        // segments work on the already updated string.
        for (int i = 0; i < sleepCount; i++) {
            if (maxLength >= insertTimeEnd[i] - insertTimeStart[i]) {
                //替换位置，替换长度，然后替换
                content = repalce(content, insertTimeStart[i], insertTimeEnd[i] - insertTimeStart[i]);
            }
            EvmeroLog.i("7.----替换" + i + "次曲线：" + content);
        }
        return content;
    }

    /**
     * 将一个16进制的String转换为二进制的String。
     */
    public static String hexString2binaryString(String hexString) {
        // Each hex digit maps to exactly four bits, left-padded with zeros, so "A3" becomes
        // "10100011". Null or odd-length input returns null.
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString
                    .substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * 将String中position开始的length位替换掉
     */
    public static String repalce(String data, int position, int length) {
        EvmeroLog.e("position=" + position + ",length=" + length);
        char[] chars = data.toCharArray();
        // Characters position through position+length-1 become '2'. A zero or negative length
        // changes nothing, and a range past the end throws ArrayIndexOutOfBoundsException.
        for (int i = position; i < position + length; i++) {
            chars[i] = '2';
        }
        return new String(chars);
    }

    private void saveSleepData(SleepData sleepData) {
        String date = sleepData.getDate();
        // Records without a date are dropped before either time is checked.
        if (TextUtils.isEmpty(date)) {
            return;
        }
        String sleepDownTime = sleepData.getSleepDown().getDateAndClockForDb();
        String sleepUpTime = sleepData.getSleepUp().getDateAndClockForDb();
        //判断起始时间都是合法的标准日期数据
        if (DateUtils.isDateVailt(sleepDownTime)) {
            if (DateUtils.isDateVailt(sleepUpTime)) {
                //判定睡眠质量的等级
                if (sleepData.getSleepQulity() != 255) {
                    if (sleepData.getSleepQulity() > 5 || sleepData.getSleepQulity() < 1) {
                        EvmeroLog.e("睡眠质量等级不是1-5=" + sleepData.getSleepQulity());
                    }
                    // The listener gets the record before the conflict check, so the check's
                    // result only changes which line is logged.
                    callback.onSleepDataChange(sleepData);
                    //判断当前睡眠时间与查询出来的睡眠有冲突
                    if (!isSleepConflict(sleepData)) {
                        EvmeroLog.e("睡眠保存");

                    } else {
                        EvmeroLog.e("睡眠跟当中睡眠有冲突，不保存");
                    }
                } else {

                    EvmeroLog.e("睡眠质量等级是FF=" + sleepData.getSleepQulity());
                }
            } else {
                EvmeroLog.e("睡眠日期不合法，起床：" + sleepUpTime);
            }
        } else {
            EvmeroLog.e("睡眠日期不合法，睡下：" + sleepDownTime);
        }
    }

    /**
     * 判断当前睡眠时间与查询出来的睡眠有冲突
     *
     * @param sleepData 当前睡眠
     * @return 是否有冲突
     */
    private boolean isSleepConflict(SleepData sleepData) {
        SleepData.getSleepDate(sleepData.getSleepDown());
        //用于比对的睡眠列表，当前为空
        List<SleepData> sleepDataList = new ArrayList<>();
        String sleepDownTime = sleepData.getSleepDown().getDateAndClockForDb();
        String sleepUpTime = sleepData.getSleepUp().getDateAndClockForDb();
        boolean isConflict = false;
        for (SleepData sd : sleepDataList) {
            String sdItemSleepDown = sd.getSleepDown().getDateAndClockForDb();
            // Two records overlap when the new one starts before an existing one ends and ends
            // after it starts. Records that only touch at an endpoint do not count.
            if (sleepDownTime.compareTo(sd.getSleepUp().getDateAndClockForDb()) < 0
                    && sleepUpTime.compareTo(sdItemSleepDown) > 0) {
                isConflict = true;
                return isConflict;
            }
        }
        isConflict = false;
        return isConflict;
    }

    private void continueReading(int day) {
        // With watchDataDays 3, days 0, 1 and 2 are requested in turn, and day 3 ends the read. In
        // one-day mode the first finished day ends it.
        if (day <= watchDataDays - 1 && !readOneDay) {
            //没有读取完就继续读取
            requestDay(day);
        } else {
            //读取结束
            onReadComplete();
        }
    }

    private void onReadComplete() {
        EvmeroLog.e("睡眠读取完成");
        callback.onSleepProgress(1);
        callback.onReadSleepComplete();
    }


    /**
     * Calls readOriginDataBySetting again with the stored handles and a fresh setting for this
     * day, which also resets progress to 0.
     */
    private void requestDay(int day) {
        clearData();

        readOriginDataBySetting(client, mac, responder, new WatchDataDaySetting(day, readOneDay, watchDataDays));
    }

    /**
     * 读取睡眠的指令，第二个字节为要读取的天数，0为当天
     */
    private byte[] buildReadRequest(int day) {
        // The second byte is ByteUtils2.loUint16 of the day, so day 1 sends {0xE0, 0x01}.
        byte low = ByteUtils2.loUint16((short) day);
        byte packet[] = new byte[]{(byte) 0xE0, low};
        return packet;
    }

    /**
     * 一天的数据读取完毕
     *
     * @param day 读取的天
     */
    private void onPartReadEnd(int day) {
        // Parsing must run before continueReading, because requestDay clears packets.
        EvmeroLog.i("读取" + day + "睡眠结束");
        //解析当天的睡眠数据
        parseSleepPackets(packets);
        //继续读取下一天
        continueReading(day + 1);
    }

    public void readOriginDataBySetting(com.inuker.bluetooth.library.a_2 client, String address,
            com.inuker.bluetooth.library.connect.c.i response, WatchDataDaySetting daySetting) {
        this.clearData();
        this.client = client;
        this.mac = address;
        this.progress = 0;
        this.responder = response;
        this.readOneDay = daySetting.isReadOneDay();
        // watchDataDays is static, so this value is shared by every SleepDataReader and replaced
        // on each call.
        watchDataDays = daySetting.getWatchDataDay();
        int day = daySetting.getDayInt();

        EvmeroLog.i("数据读取处理，读取" + day + "天数据");
        // The handles are stored before sending so that later days can be requested with them.
        byte[] request = buildReadRequest(day);
        super.send(request, client, address, response);
    }
}
