/*
 * Reads the watch's stored five-minute health records over BLE, one day at a time, and turns each
 * packet into an OriginData. readOriginDataBySetting stores the connection, clears dataList, arms
 * a per-day timeout and sends a 4-byte request. Each reply packet arrives in handler, which parses
 * it with one of two layouts chosen by the stored sport-model flag, reports progress and collects
 * the record. When logDayEnd sees the end of the day, or TimeoutTask fires, finishDay aggregates
 * the day into half-hour data and requests the next day until watchDay days are read. handler and
 * TimeoutTask.run share one lock and the timeoutTask field, which marks the day still being read.
 */
package com.evmero.protocol.operate;

import android.support.annotation.Nullable;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.data.OriginDataCallback;
import com.evmero.protocol.storage.SpStatusReader;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.DayHalfHourData;
import com.evmero.protocol.model.data.HalfHourBp;
import com.evmero.protocol.model.data.HalfHourRate;
import com.evmero.protocol.model.data.HalfHourSport;
import com.evmero.protocol.model.data.OriginData;
import com.evmero.protocol.model.setting.ReadOriginSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DataAnalyzer;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.SportCalculator;
import com.evmero.protocol.util.EvmeroLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OriginDataReader extends BaseOperate {

    private final byte reservedByte = (byte) 0;
    /**
     * Holds the records of the day being read. It is cleared when each day's request is sent and
     * aggregated in finishDay.
     */
    List<OriginData> dataList = new ArrayList<OriginData>();

    i connectProfile;
    a_2 bleClient;
    String mac;
    OriginDataCallback callback;
    Timer timer;
    /**
     * Task for the day being read. cancelTimeout sets it to null, which turns later end checks and
     * stale timer runs into no-ops.
     */
    TimeoutTask timeoutTask;
    private float progress = 0f;
    private int watchDay = 3;
    private boolean supportSportModel = false; // 新协议

    /**
     * In one-day mode the progress is packet/total. Otherwise each day takes a 1/watchDay share.
     * Example: watchDay 3, day 1, packet 5 of 10 gives 1/3 + 1/3 * 0.5 = 0.5. A zero counter
     * counts the day as complete, so day 1 gives 2/3 and one-day mode gives 1.
     */
    private float calcProgress(int day, float originPackageNumber, int allPackage) {
        float progress;
        if (readOneDay) {
            if (allPackage != 0 && originPackageNumber != 0) {
                progress = originPackageNumber / allPackage;
            } else {
                progress = 1;
            }
        } else {
            // 总包数或当前包数为0时，按整天计算进度
            if (allPackage != 0 && originPackageNumber != 0) {
                progress = 1.0f / watchDay * day
                        + (1.0f / watchDay)
                        * (originPackageNumber / allPackage);
            } else {
                progress = 1.0f / watchDay * day + (1.0f / watchDay);
            }
        }
        EvmeroLog.i("originPackageNumber=" + originPackageNumber + ",allPackage=" + allPackage + ",progress=" + progress);

        return progress;
    }

    /**
     * Layout used when the sport model is not supported. Byte 5 is the day offset, byte 7 the day
     * of the month, bytes 8 and 9 the hour and minute, and bytes 14 to 16 heart rate and the two
     * blood pressure values.
     */
    private OriginData parseFiveMinuteData(byte[] data) {
        int[] dataIntArr = ByteUtils2.byte2HexToIntArr(data);
        String[] dataHexStrArr = ByteUtils2.byte2HexToStrArr(data);
        // For the counters, the later byte supplies the high hex digits. Byte 1 = 0x05 with byte 2
        // = 0x00 gives "00" + "05", which is 5.
        int packageNumber = Integer.valueOf(dataHexStrArr[2] + dataHexStrArr[1], 16);// [2][1]为当前包数包数
        int allPackage = Integer.valueOf(dataHexStrArr[4] + dataHexStrArr[3], 16);// [4][3]为总包数
        int days = dataIntArr[5];
        int year0 = dataIntArr[7];
        int hour = dataIntArr[8];
        int min = dataIntArr[9];
        int heart = dataIntArr[14]; // 心率
        int bh = dataIntArr[15]; // 收缩压
        int bl = dataIntArr[16]; // 舒张压

        // For step and sport, the earlier byte (10 or 12) supplies the high hex digits.
        int step = Integer.valueOf(dataHexStrArr[10] + dataHexStrArr[11], 16);// [11][10]计步
        int sport = Integer.valueOf(dataHexStrArr[12] + dataHexStrArr[13], 16);// [13][12]按整点来区分的小时运动量

        String date = DateUtils.getToday();
        // Offsets 0, 1 and 2 map to today, yesterday and the day before. Any other offset keeps
        // today.
        switch (days) {
            case 0:
                date = DateUtils.getToday();
                break;
            case 1:
                date = DateUtils.getYesterday();
                break;
            case 2:
                date = DateUtils.getBeforeYesterday();
                break;
            default:
                break;
        }
        DateBean dateBean = DateUtils.getDateBean(date);
        // If the packet's day of the month differs from the computed date, only the package
        // counters are returned. handler still uses them to report progress.
        if (year0 != dateBean.getDay()) {
            OriginData originData = new OriginData();
            originData.setAllPackage(allPackage);
            originData.setPackageNumber(packageNumber);
            return originData;
        }

        DateBean dateT = new DateBean(dateBean.getYear(), dateBean.getMonth(), year0, hour, min);
        OriginData originData = new OriginData(date, allPackage, packageNumber, dateT, heart, sport, step, bh, bl);
        int height = SpStatusReader.getVpSpVariInstance(context).getPersonHeight();
        boolean isSportNew = SpStatusReader.getVpSpVariInstance(context).isSupportCalcStepNew();
        // Calories and distance are derived from the packet's steps and the stored person height.
        // calcType records which step formula was used.
        double calValue = SportCalculator.getKcal1(step, height, isSportNew);
        double disValue = SportCalculator.getDistance3(step, height);
        originData.setCalValue(calValue);
        originData.setDisValue(disValue);
        if (isSportNew) {
            originData.setCalcType(1);
        } else {
            originData.setCalcType(0);
        }
        return originData;
    }

    private void onReadComplete() {
        EvmeroLog.i("5分钟原始[心率]数据,全部正常读取结束");
        callback.onReadOriginProgress(1);
        callback.onReadOriginComplete();
    }

    /**
     * The timeout is armed before the list is cleared, so each request starts with an empty list
     * and a fresh timer.
     */
    private void resetAndStartTimeout(int day) {
        startTimeout(day);
        if (!dataList.isEmpty()) {
            dataList.clear();
        }
    }

    private boolean readOneDay = false;

    /**
     * Aggregates the day's five-minute records into half-hour heart rate, sport and blood pressure
     * lists plus a total step count. A null or empty list sends no callback.
     */
    private void saveHalfHourData(List<OriginData> hhdataList, int day) {
        if (hhdataList != null && !hhdataList.isEmpty()) {
            EvmeroLog.i("保存原始数据，保存计步，保存血压");
            DataAnalyzer dataAnalyzer = new DataAnalyzer();
            List<HalfHourRate> heartRates = dataAnalyzer.getHalfHourRate(hhdataList, day);
            List<HalfHourSport> halfHourSports = dataAnalyzer.getHalfHourSport(hhdataList, day);
            List<HalfHourBp> halfHourBps = dataAnalyzer.getHalfHourBp(hhdataList);
            int step = dataAnalyzer.getAllStep(hhdataList);
            DayHalfHourData dhhdata = new DayHalfHourData(heartRates, halfHourSports, halfHourBps, step);
            callback.onOringinHalfHourDataChange(dhhdata);
        }
    }

    /**
     * Packets for a day other than the one being timed are ignored, as is every packet after the
     * day has finished.
     */
    private void logDayEnd(byte[] data, int day) {
        if (timeoutTask == null || timeoutTask.day != day) {
            return;
        }
        // The day ends when the current packet number equals the total. Both the low and high
        // bytes are compared raw.
        if ((data[1] == data[3]) && (data[2] == data[4])) {
            finishDay(day);
            EvmeroLog.i("5分钟原始[心率]数据," + data[5] + "天，正常读取结束");
        } else if (((data[3] == data[4]) && (data[3] == 0)) || ((data[1] == data[2]) && (data[1] == 0))) {
            finishDay(day);
            EvmeroLog.i("5分钟原始[心率]数据," + data[5] + "天，为空读取结束||只有一包读取结束");
        }
    }

    @Nullable
    private OriginData parseHistoryData(byte[] data) {
        int[] dataIntArr = ByteUtils2.byte2HexToIntArr(data);
        String[] dataHexStrArr = ByteUtils2.byte2HexToStrArr(data);
        // Example: 65 gives day offset 2 (65 / 32) and hour 1 (65 % 32).
        int year_yyyyMMdd = dataIntArr[5]; // 除以32为天数偏移，余数为小时
        int days = getDayIndex(year_yyyyMMdd);
        int hour = getHourIndex(year_yyyyMMdd);
        // Bytes 6 and 7 hold calories in tenths and bytes 8 and 9 hold distance in thousandths.
        // Both are scaled and rounded below.
        int cal = Integer.valueOf(dataHexStrArr[6] + dataHexStrArr[7], 16);
        int distance = Integer.valueOf(dataHexStrArr[8] + dataHexStrArr[9], 16);// 距离
        double distanceValue = SportCalculator.getPositionDouble((double) distance / 1000, 3);
        double calValue = SportCalculator.getPositionDouble((double) cal / 10, 1);
        int bloodOxygen = dataIntArr[14]; // 血氧
        int bh = dataIntArr[15]; // 收缩压
        int bl = dataIntArr[16]; // 舒张压
        int packageNumber = Integer.valueOf(dataHexStrArr[2] + dataHexStrArr[1], 16);// [2][1]为当前包数包数
        int allPackage = Integer.valueOf(dataHexStrArr[4] + dataHexStrArr[3], 16);// [4][3]为总包数
        int sport = Integer.valueOf(dataHexStrArr[12] + dataHexStrArr[13], 16);// [13][12]按整点来区分的小时运动量
        int sportHeart = Integer.valueOf(dataHexStrArr[10] + dataHexStrArr[11], 16);

        int minute = 0;
        int ecg = -1;
        int resp = -1;
        // handler drops packets shorter than 20 bytes, so on that path ECG, respiration and minute
        // are always read from bytes 17 to 19.
        if (data.length >= 20) {
            ecg = dataIntArr[17];
            resp = dataIntArr[18];
            minute = dataIntArr[19];
        }
        DateBean dateBean = DateUtils.getDateBean(DateUtils.getoffetday(-days));
        // dateT is the same object as dateBean, so setting the hour and minute changes both.
        DateBean dateT = dateBean;
        dateT.setHour(hour);
        dateT.setMinute(minute);
        OriginData originData = new OriginData(dateT.getDateForDb(), allPackage, packageNumber, dateT, bloodOxygen, sport, sportHeart, bh, bl, ecg, resp, -1, distanceValue, calValue);
        // calcType 2 marks records whose calories and distance come from the device rather than
        // from local formulas.
        originData.setCalcType(2);
        return originData;
    }

    private int getDayIndex(int year_yyyyMMdd) {
        return year_yyyyMMdd / 32;
    }

    private int getHourIndex(int year_yyyyMMdd) {
        return year_yyyyMMdd % 32;
    }

    /**
     * Each call replaces the single-shot timer, so only the latest day has a pending timeout.
     */
    private void startTimeout(int day) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timeoutTask = new TimeoutTask(day);
        timer.schedule(timeoutTask, readOriginTimeoutMillis);// 超时时间
        EvmeroLog.i("数据读取处理，添加" + day + "天的超时判断");
    }

    private void cancelTimeout(int day) {
        EvmeroLog.i("数据读取处理，取消" + day + "天的超时判断");
        timeoutTask = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 结束当天读取，保存半小时数据并继续读取下一天
     */
    private void finishDay(int day) {
        // Cancelling first clears timeoutTask, so a timer that fires during saving returns without
        // finishing the day twice.
        cancelTimeout(day);
        saveHalfHourData(dataList, day);
        EvmeroLog.i("5分钟原始[心率]数据," + day + "天，读取结束");
        checkNextDay(day + 1);
    }

    private void checkNextDay(int day) {
        // Example: with watchDay 3, finishing day 2 asks for day 3, which ends the read. One-day
        // mode always ends after the first day.
        if (day > (watchDay - 1) || readOneDay) {
            onReadComplete();
        } else {
            readDay(day);
        }
    }

    private void readDay(int day) {
        // Position 1 asks for the next day from its first packet.
        ReadOriginSetting rios = new ReadOriginSetting(day, 1, readOneDay, watchDay);
        readOriginDataBySetting(bleClient, mac, connectProfile, rios);
    }

    /**
     * The request is 0xd1, then two position bytes taken from the intToBytes result at indexes 3
     * and 2, then the low byte of the day.
     */
    public byte[] getOriginOprateCmd(ReadOriginSetting rios) {
        byte[] data = new byte[4];
        byte[] positionByte = ByteUtils2.intToBytes(rios.getPosition());
        short day = (short) rios.getDay();
        // 获取五分钟Hex_命令
        data[0] = (byte) 0xd1;
        data[1] = positionByte[3];
        data[2] = positionByte[2];
        data[3] = ByteUtils2.loUint16(day);
        return data;
    }

    /**
     * If no end packet arrives within 35 s, the day is finished with whatever records were
     * collected.
     */
    final int readOriginTimeoutMillis = 35000; // 单天读取超时，毫秒

    class TimeoutTask extends TimerTask {

        int day;

        public TimeoutTask(int day) {
            this.day = day;
        }

        @Override
        public void run() {
            // Uses the same lock as handler, so a timeout and a packet are never processed at the
            // same time. A task that was replaced or cancelled exits at the identity check.
            synchronized (OriginDataReader.this) {
                if (timeoutTask != this) {
                    return;
                }
                EvmeroLog.e("5分钟原始[心率]数据,执行超时判断");
                finishDay(day);
            }
        }
    }

    @Override
    public synchronized void handler(byte[] data) {
        super.handler(data);
        // Both layouts read up to byte 19, so shorter packets are discarded.
        if (data.length < 20) {
            EvmeroLog.e("原始数据长度有误");
            return;
        }
        int[] dataIntArr = ByteUtils2.byte2HexToIntArr(data);
        // The old layout carries the day offset directly in byte 5. The sport-model layout packs
        // day * 32 + hour there.
        int dayOffset = dataIntArr[5];
        int day = dayOffset;
        if (supportSportModel) {
            day = getDayIndex(dayOffset);
        }
        OriginData originData;
        if (supportSportModel) {
            originData = parseHistoryData(data);
        } else {
            originData = parseFiveMinuteData(data);
        }

        int allPackage = originData.getAllPackage();
        int packageNumber = originData.getPackageNumber();
        progress = calcProgress(day, packageNumber, allPackage);
        callback.onReadOriginProgressDetail(day, originData.getDate(), allPackage, packageNumber); // 为没有数据的包数也回调
        // A progress value of 1 is not forwarded here, because onReadComplete reports it once
        // after the last day.
        if (progress != 1) {
            callback.onReadOriginProgress(progress);
        }
        // Records without a time carry only counters. They are neither stored nor passed on.
        if (originData.getmTime() != null) {
            dataList.add(originData);
            callback.onOringinFiveMinuteDataChange(originData);
        }

        logDayEnd(data, day);
    }

    /**
     * Sets the callback before parsing, because every later step reports through it.
     */
    public void handler(byte[] data, OriginDataCallback callback) {
        this.callback = callback;
        handler(data);
    }

    /**
     * 按设置读取指定那天第几个position位置的原始数据
     *
     * @param bleClient
     * @param mac
     * @param connectProfile
     * @param rios
     */
    public void readOriginDataBySetting(a_2 bleClient, String mac,
                                        i connectProfile, ReadOriginSetting rios) {
        this.bleClient = bleClient;
        this.mac = mac;
        progress = 0;
        this.connectProfile = connectProfile;

        int day = rios.getDay();
        readOneDay = rios.isReadOneDay();
        watchDay = rios.getWatchday();

        // 是否是最新协议
        supportSportModel = SpStatusReader.getVpSpVariInstance(context).isSupportSportModel();

        EvmeroLog.i("数据读取处理，ORIGIN_DATA_DAY:" + watchDay);
        resetAndStartTimeout(day);
        byte[] command = getOriginOprateCmd(rios);
        EvmeroLog.i("读取健康数据：" + ByteUtils2.byte2HexForShow(command));
        super.send(command, bleClient, mac, connectProfile);
    }
}
