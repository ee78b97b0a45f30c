/*
 * Downloads stored sport-mode sessions, one day index per request. readSportModelOrigin takes the
 * day count from stored settings and calls readNextDay, which sends a 0xD4 request. Each reply
 * packet is appended to packets and reported as progress. When a packet's current package equals
 * its total, handlerOneSportModel builds a head record from the first three packets and item
 * records from the rest. It passes both to the listener and requests the next day, until maxDay
 * days have been read and onReadOriginComplete is called.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.ISportModelOriginListener;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.SportModelOriginHeadData;
import com.evmero.protocol.model.data.SportModelOriginItemData;
import com.evmero.protocol.storage.SpStatusReader;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.SportCalculator;
import com.evmero.protocol.util.EvmeroLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportModelOriginOperate extends BaseOperate {

    a_2 client;
    String mac;
    i profile;
    ISportModelOriginListener callback;
    /**
     * Raw packets for the day being read, in arrival order. The first three hold the head, and
     * each later one holds one item. The list is emptied before each new request.
     */
    private List<byte[]> packets = new ArrayList<byte[]>();
    /**
     * Starts at -1 so the first readNextDay requests day 0.
     */
    int day = -1;
    int maxDay = -1;
    private float progress = 0F;

    /**
     * Each day gets 1/maxDay of the range. Example: maxDay 2, day 0, package 3 of 6 gives 0.5 * 0
     * + 0.5 * 0.5 = 0.25. A zero count marks the day as complete.
     */
    private float getProgress(float tempPackage, int sumPackage) {
        float res = 0f;
        float dayRate = 1.0f / maxDay;
        if (sumPackage == 0 || tempPackage == 0) {
            res = dayRate * (day) + dayRate;
        } else {
            res = dayRate * (day) + dayRate * (tempPackage / sumPackage);
        }
        EvmeroLog.i("originPackageNumber=" + tempPackage + ",allPackage=" + sumPackage + ",progress=" + res);
        return res;
    }


    /**
     * Gives the absolute gap in whole seconds, so argument order does not matter. For example,
     * 10:00:00 to 10:30:00 gives 1800. A parse failure leaves the result 0.
     */
    private static int getTimeDiff(DateBean startTime, DateBean endTime) {
        long diff = 0;

        try {
            Date d1 = parseDate(startTime);
            Date d2 = parseDate(endTime);
            diff = (d1.getTime() - d2.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) Math.abs(diff);
    }

    private static Date parseDate(DateBean startTime) throws ParseException{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startdate = sdf.parse(startTime.getDateAndClockForSleepSecond());
        return startdate;
    }

    /**
     * Truncating division that returns 0 for a zero divisor. For example, 1800 / 2.5 gives 720.
     */
    private int getIntDivideZero(int i, double total) {
        int temp = 0;
        if (total!=0){
            temp = (int) (i/total);
        }
        return temp;
    }

    /**
     * Head layout, with multi-byte fields little-endian: start year 1-2 and start month to second
     * 3-7; stop year 8-9 and stop month to second 10-14. Steps are at 15-18, distance 19-22, heat
     * 23-26, max speed 27-30, max step frequency 31-32, crc 33, average step frequency 34-35 and
     * average speed 36-37.
     */
    private SportModelOriginHeadData revertToSportHead(byte[] value) {
        EvmeroLog.i("SportModelHead Bytes:" + ByteUtils2.byte2HexForShow(value));
        String[] strArray = ByteUtils2.byte2HexToStrArr(value);
        int[] intArray = ByteUtils2.byte2HexToIntArr(value);
        String startYearStr = strArray[2] + strArray[1];
        String stopYearStr = strArray[9] + strArray[8];
        String sportSumStepStr = strArray[18] + strArray[17] + strArray[16] + strArray[15];
        String sportSumDisStr = strArray[22] + strArray[21] + strArray[20] + strArray[19];
        String sportSumHotStr = strArray[26] + strArray[25] + strArray[24] + strArray[23];
        String sportMaxSpeedStr = strArray[30] + strArray[29] + strArray[28] + strArray[27];
        String sportMaxStepFrenStr = strArray[32] + strArray[31];
        String sportAverStepFrenStr = strArray[35] + strArray[34];
        String sportAverSpeedStr = strArray[37] + strArray[36];
        int start_year = intArray[0];
        int start_year2 = Integer.valueOf(startYearStr, 16);
        int start_month = intArray[3];
        int start_day = intArray[4];
        int start_hour = intArray[5];
        int start_minute = intArray[6];
        int start_second = intArray[7];
        int stop_year = Integer.valueOf(stopYearStr, 16);
        int stop_month = intArray[10];
        int stop_day = intArray[11];
        int stop_hour = intArray[12];
        int stop_minute = intArray[13];
        int stop_second = intArray[14];
        int sportSumStep = Integer.valueOf(sportSumStepStr, 16);
        int sportSumDis1 = Integer.valueOf(sportSumDisStr, 16);
        int sportSumHot10 = Integer.valueOf(sportSumHotStr, 16);
        int sportMaxSpeed = Integer.valueOf(sportMaxSpeedStr, 16);
        int sportMaxStepFre = Integer.valueOf(sportMaxStepFrenStr, 16);
        int sportAverStepFre = Integer.valueOf(sportAverStepFrenStr, 16);
        int sportAverSpeed = Integer.valueOf(sportAverSpeedStr, 16);
        //要除以1000 m
        double sportSumDis = SportCalculator.getPositionDouble(sportSumDis1 / 1000.0, 2);
        // The raw heat value is also divided by 1000, but rounded to one decimal place.
        double sportSumHot = SportCalculator.getPositionDouble(sportSumHot10 / 1000.0, 1);

        DateBean startTime = new DateBean(start_year2, start_month, start_day, start_hour, start_minute, start_second);

        DateBean stopTime = new DateBean(stop_year, stop_month, stop_day, stop_hour, stop_minute, stop_second);
        //get time-between

        int sportTimes = getTimeDiff(startTime, stopTime);
        int crc = intArray[33];

        // 均步速
        int sportAverStepFren = getIntDivideZero(sportTimes, sportSumDis);

        // sportAverStepFren is the session length in seconds divided by distance, computed with
        // getIntDivideZero.
        SportModelOriginHeadData head = new SportModelOriginHeadData(startTime.getDateForDb(), startTime, stopTime,
                sportSumStep, sportTimes, sportMaxSpeed, sportSumDis, sportSumHot, sportMaxStepFre,
                crc, sportAverStepFre, sportAverSpeed, sportAverStepFren, 0, 0);

        return head;

    }

    /**
     * Item layout: the 16-bit values at bytes 1-2 and 3-4 are each reduced by interval (3 from the
     * caller). Byte 6 is the max-speed flag, 7-8 distance, 9-10 rate, 11-12 heat, 13-14 speed and
     * 15 crc. Multi-byte fields are little-endian.
     */
    private SportModelOriginItemData revertToSportItem(byte[] bytes, DateBean startTime, int crc, int interval) {
        String[] strArray = ByteUtils2.byte2HexToStrArr(bytes);
        int[] intArray = ByteUtils2.byte2HexToIntArr(bytes);

        int ismaxspeed = intArray[6];
        int crc2 = intArray[15];

        String step_int_start_num0_str = strArray[2] + strArray[1];
        String step_int_end_num1_str = strArray[4] + strArray[3];
        String sportSumDis_num1_str = strArray[8] + strArray[7];
        String rate_num1_str = strArray[10] + strArray[9];
        String sportSumHot_num1_str = strArray[12] + strArray[11];
        String speed_num1_str = strArray[14] + strArray[13];

        int step_int_start_num0 = Integer.valueOf(step_int_start_num0_str, 16) - interval;
        int step_int_end_num1 = Integer.valueOf(step_int_end_num1_str, 16) - interval;
        int sportSumDis_num1 = Integer.valueOf(sportSumDis_num1_str, 16);
        int rate_num1 = Integer.valueOf(rate_num1_str, 16);
        int sportSumHot_num1 = Integer.valueOf(sportSumHot_num1_str, 16);
        int speed_num1 = Integer.valueOf(speed_num1_str, 16);

        SportModelOriginItemData item = new SportModelOriginItemData(startTime.getDateForDb(), startTime,
                step_int_start_num0, step_int_end_num1, ismaxspeed, rate_num1,
                sportSumDis_num1, speed_num1, sportSumHot_num1, crc2, crc);
        return item;
    }

    private void handlerOneSportModel() {

        EvmeroLog.i("origin sport model handler one block");

        // Fewer than three packets means there is no complete head, so the day is skipped without
        // any callback.
        if (packets.size() < 3) {
            readNextDay();
            return;
        }

        byte[] headPacket = new byte[42];
        // Packet i supplies its 14 bytes from offset 6 into headPacket at i * 14, so each packet
        // needs at least 20 bytes.
        for (int i = 0; i < 3; i++) {
            byte[] bytes = packets.get(i);
            System.arraycopy(bytes, 6, headPacket, i * 14, 14);
        }
        SportModelOriginHeadData head = revertToSportHead(headPacket);
        EvmeroLog.i("origin sport model head:" + head.toString());
        // If the start or stop time fails the date check, the day is skipped and the listener gets
        // nothing.
        if (!DateUtils.isDateVailtSportModel(head.getStartTime().getDateAndClockForSleepSecond())) {
            readNextDay();
            return;
        }

        if (!DateUtils.isDateVailtSportModel(head.getStopTime().getDateAndClockForSleepSecond())) {
            readNextDay();
            return;
        }

        List<SportModelOriginItemData> sportModelItem = new ArrayList<SportModelOriginItemData>();
        int n = 0;
        int allRate = 0;
        int oxTime = 0;
        for (int i = 3; i < packets.size(); i++) {
            SportModelOriginItemData item = revertToSportItem(packets.get(i), head.getStartTime(), head.getCrc(), 3);

            // Only rates from 30 to 180 count toward the average. Rates 0, 90 and 110 give n = 2
            // and an average of 200 / 2 = 100 through integer division.
            if (item.getRate() >= 30 && item.getRate() <= 180) {
                n++;
                allRate += item.getRate();
            }

            // Each item with rate at or below 120 adds 60 seconds to oxsporttimes, including rate
            // 0.
            if (item.getRate() <= 120) {
                oxTime++;
            }

            sportModelItem.add(item);
            EvmeroLog.i("origin sport model item:" + item.toString());
        }
        if (n != 0) {
            head.setAverRate(allRate / n);
        }
        head.setOxsporttimes(oxTime * 60);

        callback.onHeadChangeListListener(head);
        callback.onItemChangeListListener(sportModelItem);
        // The listener receives this same list, and it is cleared once both callbacks return, so
        // items needed later must be copied inside the callback.
        sportModelItem.clear();

        readNextDay();
    }

    /**
     * Increments before comparing. With maxDay 3, calls request days 0, 1 and 2, and the fourth
     * call reports completion. Packets are cleared only when another request is sent.
     */
    private void readNextDay() {
        EvmeroLog.i("origin sport model read day=" + day);
        day++;
        if (day >= maxDay) {
            EvmeroLog.i("origin sport model completeRead");
            callback.onReadOriginComplete();
            return;
        }

        clearPackets();
        super.send(getReadCmd(day), client, mac, profile);
    }

    private void clearPackets() {
        if (!packets.isEmpty()) {
            packets.clear();
        }
    }

    @Override
    public void readSportModelOrigin(a_2 client, String mac, i response) {

        // mContext comes from BaseOperate; the stored sport-model day count sets how many day
        // indices are requested.
        maxDay = SpStatusReader.getVpSpVariInstance(mContext).getSportModelDay();

        this.client = client;
        this.mac = mac;
        this.profile = response;
        this.progress = 0F;
        this.day = -1;

        readNextDay();
    }

    /**
     * The 20-byte request holds 0xD4 and the low byte of the day index; the remaining bytes are
     * zero.
     */
    public byte[] getReadCmd(int day) {
        EvmeroLog.i("getReadCmd=" + day);
        int param = day;
        byte mDay = ByteUtils2.loUint16((short) param);
        byte[] cmdBuf = new byte[20];

        cmdBuf[0] = (byte) 0xD4;
        cmdBuf[1] = mDay;
        return cmdBuf;
    }

    @Override
    public void handler(byte[] data, BaseListener listener) {
        // Packets are stored only here, and only when a listener is given, so the one-argument
        // handler does not collect them.
        callback = (ISportModelOriginListener) listener;
        if (callback != null) {
            packets.add(data);
            handler(data);
        }
    }

    @Override
    public void handler(byte[] value) {
        super.handler(value);
        byte b2 = value[1];
        byte b3 = value[2];
        byte b4 = value[3];
        byte b5 = value[4];
        String[] strArray = ByteUtils2.byte2HexToStrArr(value);
        String tempPackageStr = strArray[2] + strArray[1];
        int tempPackage = Integer.valueOf(tempPackageStr, 16);
        String allPackageNumerStr = strArray[4] + strArray[3];
        int allPackageNumber = Integer.valueOf(allPackageNumerStr, 16);
        progress = getProgress(tempPackage, allPackageNumber);

        if (progress != 1f) {
            callback.onReadOriginProgress(progress);
        }

        //是否读取结束
        if (b2 == b4 && b3 == b5) {
            handlerOneSportModel();
        }
    }

}
