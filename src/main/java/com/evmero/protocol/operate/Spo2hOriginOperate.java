/*
 * Reads the watch's 5-minute SpO2 origin records one day at a time. readSpo2hDataBySetting arms a
 * 35-second timeout and sends a 0xD2 request. handler parses each 20-byte reply, reports progress
 * and records to the listener, then calls onDayDataEnd. When a day's last package arrives, or the
 * timeout fires first, the timer is cancelled and checkNextDay either requests the next day
 * through readDay, which re-enters readSpo2hDataBySetting, or reports completion. The timer thread
 * and the reply path share timeoutTask, so the methods that touch it synchronize on this instance.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.ISpo2hOriginDataListener;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.Spo2hOriginData;
import com.evmero.protocol.model.setting.ReadOriginSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.EvmeroLog;

import java.util.Timer;
import java.util.TimerTask;

//5分钟的血氧
public class Spo2hOriginOperate extends BaseOperate {

    a_2 client;
    String mac;
    /**
     * When true, checkNextDay finishes after the first day, and getProgress uses only the package
     * fraction.
     */
    private boolean readOneDay = false;
    /**
     * Per instance; each readSpo2hDataBySetting call overwrites it with the setting's watch-day
     * count.
     */
    private int dayCount = 3;
    private final byte flagByte = 0x00;
    private float progress = 0;
    Timer timer;
    private TimeoutTask timeoutTask;
    i profile;
    ISpo2hOriginDataListener callback;
    /**
     * Time allowed for one day's replies; when it expires, TimeoutTask runs finishDay and the read
     * moves on as if the day had ended.
     */
    final int timeoutMillis = 35 * 1000;


    /**
     * In multi-day mode each day gets an equal share of the range. Example: dayCount 3, day 1,
     * package 5 of 10 gives 1/3 + 1/3 * 0.5 = 0.5. A zero package count marks the day as fully
     * read, so day 1 gives 2/3. tempPackage is a float, so the division keeps its fraction.
     */
    private float getProgress(int day, float tempPackage, int sumPackage) {
        float res = 1f;
        if (readOneDay) {
            if (sumPackage == 0 || tempPackage == 0) {
                res = 1f;
            } else {
                res = (tempPackage / sumPackage);
            }
        } else {
            float dayRate = 1.0f / dayCount;
            if (sumPackage == 0 || tempPackage == 0) {
                res = dayRate * (day) + dayRate;
            } else {
                res = dayRate * (day) + dayRate * (tempPackage / sumPackage);
            }
        }
        EvmeroLog.i("originPackageNumber=" + tempPackage + ",allPackage=" + sumPackage + ",progress=" + res);
        return res;
    }

    /**
     * Reply layout: bytes 1-2 are the current package and bytes 3-4 the total, both little-endian.
     * For example, bytes 05 00 become "0005", which is 5. Byte 5 is the day offset, bytes 6-7 are
     * hour and minute, and bytes 8-19 are twelve values passed to Spo2hOriginData in the order
     * shown. The caller guarantees at least 20 bytes.
     */
    private Spo2hOriginData reverAHome5MinuteDataByBytesLenght20(byte[] array) {
        int[] intArray = ByteUtils2.byte2HexToIntArr(array);
        String[] strArray = ByteUtils2.byte2HexToStrArr(array);
        int tempPackageNumber = Integer.valueOf(strArray[2] + strArray[1], 16);
        int allPackageNumber = Integer.valueOf(strArray[4] + strArray[3], 16);
        int date = intArray[5];
        int hour = intArray[6];
        int minter = intArray[7];

        int prc001 = intArray[8];
        int prc002 = intArray[9];
        int prc003 = intArray[10];
        int prc004 = intArray[11];
        int prc005 = intArray[12];
        int prc006 = intArray[13];
        int prc007 = intArray[14];
        int prc008 = intArray[15];
        int prc009 = intArray[16];
        int prc010 = intArray[17];
        int prc011 = intArray[18];
        int prc012 = intArray[19];

        // The day offset counts back from today, so 0 is today and 1 is yesterday.
        DateBean dateBean = DateUtils.getDateBean(DateUtils.getoffetday(-date));
        dateBean.setHour(hour);
        dateBean.setMinute(minter);

        // An impossible time, or a total package count of 0, yields null; handler then only checks
        // whether the day ended.
        if (hour >= 24 || minter >= 60) {
            return null;
        }

        if (allPackageNumber != 0) {
            Spo2hOriginData ahome5MinuteOrigin = new Spo2hOriginData(dateBean.getDateForDb(), dateBean, prc009, prc008,
                    prc001, prc002, prc003, prc004, prc005, prc006, prc007, prc010, prc011, prc012,
                    allPackageNumber, tempPackageNumber);
            return ahome5MinuteOrigin;
        }
        return null;
    }

    /**
     * Stores the connection so later days can be requested without the caller. Progress is reset,
     * and the timeout is armed before sending so a day with no reply still advances.
     */
    public void readSpo2hDataBySetting(a_2 client, String mac, i response,
                                       ReadOriginSetting spo2hOriginSetting) {
        this.client = client;
        this.mac = mac;
        this.progress = 0f;
        profile = response;

        int day = spo2hOriginSetting.getDay();
        readOneDay = spo2hOriginSetting.isReadOneDay();
        dayCount = spo2hOriginSetting.getWatchday();

        EvmeroLog.i("血氧数据读取处理，ORIGIN_DATA_DAY:" + dayCount);
        startTimeoutCheck(day);
        byte[] cmd = getOriginOprateCmd(spo2hOriginSetting);
        EvmeroLog.i("读取血氧数据：" + ByteUtils2.byte2HexForShow(cmd));
        super.send(cmd, client, mac,response);
    }

    private void startTimeoutCheck(final int day) {
        scheduleTimeout(day);
    }

    /**
     * Packets for a day other than the one being timed are ignored, which also drops late packets
     * after a timeout. The day ends when the current package equals the total, or when either
     * count is zero. Running under the instance lock means the timer thread and this path cannot
     * both advance the same day.
     */
    private synchronized void onDayDataEnd(byte[] data, int day) {
        if (timeoutTask == null || timeoutTask.mDay != day) {
            return;
        }

        if (data[1] == data[3] && data[2] == data[4]) {// 数据读取完成
            cancelTimeout(day);
            EvmeroLog.i("5分钟原始[血氧]数据," + day + "天，读取结束");
            checkNextDay(day + 1);
            EvmeroLog.i("5分钟原始[血氧]数据," + data[5] + "天，正常读取结束");
        } else if ((data[3] == data[4] && data[3] == 0) || (data[1] == data[2] && data[1] == 0)) {
            cancelTimeout(day);
            EvmeroLog.i("5分钟原始[血氧]数据," + day + "天，读取结束");
            checkNextDay(day + 1);
            EvmeroLog.i("5分钟原始[血氧]数据," + data[5] + "天，为空读取结束||只有一包读取结束");
        }
    }


    @Override
    public void handler(byte[] data, BaseListener listener) {
        // The listener must be an ISpo2hOriginDataListener. It is kept for later calls, including
        // finishRead after a timeout.
        callback = (ISpo2hOriginDataListener) listener;
        handler(data);
    }

    @Override
    public void handler(byte[] data) {
        super.handler(data);
        // Parsing reads up to index 19, so shorter packets are dropped.
        if (data.length < 20) {
            EvmeroLog.e("原始数据长度有误");
            return;
        }

        // Byte 5 identifies the day for progress and for matching the pending timeout.
        int day = ByteUtils2.byte2HexToIntArr(data)[5];

        //解析原始数据
        Spo2hOriginData ahome5MinuteOrigin = reverAHome5MinuteDataByBytesLenght20(data);
        // 空包或无效包只检查当天是否读取结束
        if (ahome5MinuteOrigin == null) {
            onDayDataEnd(data, day);
            return;
        }

        int sumPackage = ahome5MinuteOrigin.getAllPackNumner();
        int tempPackage = ahome5MinuteOrigin.getCurrentPackNumber();

        progress = getProgress(day, tempPackage, sumPackage);

        callback.onReadOriginProgressDetail(day, ahome5MinuteOrigin.getDate(), sumPackage, tempPackage);
        // A value of exactly 1 is held back here; finishRead reports 1 once, together with
        // completion.
        if (progress != 1f) {
            callback.onReadOriginProgress(progress);
        }
        if (ahome5MinuteOrigin.getmTime() != null) {
            callback.onSpo2hOriginListener(ahome5MinuteOrigin);
        }

        onDayDataEnd(data, day);
    }


    private void finishRead() {
        EvmeroLog.i("5分钟原始[血氧]数据,全部正常读取结束");
        if (callback != null) {
            callback.onReadOriginProgress(1f);
            callback.onReadOriginComplete();
        }
    }


    private void finishDay(int day) {
        cancelTimeout(day);
        EvmeroLog.i("5分钟原始[血氧]数据," + day + "天，读取结束");
        checkNextDay(day + 1);
    }

    private void checkNextDay(int day) {
        // Days run from 0 to dayCount - 1. With dayCount 3, finishing day 2 calls this with 3, and
        // 3 > 2 ends the read.
        if (day > dayCount - 1 || readOneDay) {
            finishRead();
        } else {
            readDay(day);
        }
    }

    private void readDay(int day) {
        // Each later day is requested from position 1, keeping the original mode and day count.
        ReadOriginSetting readOriginSetting = new ReadOriginSetting(day, 1, readOneDay, dayCount);
        readSpo2hDataBySetting(client, mac, profile, readOriginSetting);
    }


    /**
     * Command layout: 0xD2, then bytes 3 and 2 of ByteUtils2.intToBytes(position) in that order,
     * then the low byte of the day.
     */
    public byte[] getOriginOprateCmd(ReadOriginSetting setting) {
        int packet = setting.getPosition();
        byte[] posByte = ByteUtils2.intToBytes(packet);
        int day = setting.getDay();

        byte r4 = ByteUtils2.loUint16((short) day);
        return new byte[]{(byte) 0xD2, posByte[3], posByte[2], r4};
    }

    class TimeoutTask extends TimerTask {
        int mDay = 0;

        public TimeoutTask(int day) {
            mDay = day;
        }

        @Override
        public void run() {
            synchronized (Spo2hOriginOperate.this) {
                // A task that has been cancelled or replaced exits without acting; cancelTimeout
                // and scheduleTimeout change timeoutTask under the same lock.
                if (timeoutTask != this) {
                    return;
                }
                EvmeroLog.e("5分钟原始[血氧]数据,执行超时判断");
                finishDay(mDay);
            }
        }
    }

    /**
     * Clearing timeoutTask makes an already-started run() return and makes onDayDataEnd ignore
     * further packets until the next schedule.
     */
    private synchronized void cancelTimeout(int day) {
        EvmeroLog.i("数据读取处理，取消" + day + "天的超时判断");
        timeoutTask = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A java.util.Timer cannot accept tasks after cancel(), so a fresh Timer is created for each
     * day.
     */
    private synchronized void scheduleTimeout(int day) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timeoutTask = new TimeoutTask(day);
        timer.schedule(timeoutTask, timeoutMillis);
        EvmeroLog.i("数据读取处理，添加" + day + "天的超时判断");
    }
}
