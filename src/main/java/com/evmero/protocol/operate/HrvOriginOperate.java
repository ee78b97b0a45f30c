/*
 * Reads the device's stored five-minute HRV records one day at a time over BLE and reports
 * progress, records and completion to an HrvOriginListener. readHrvDataBySetting stores the
 * client, address and callback, arms a 35-second timer keyed by the setting's day, and sends a
 * four-byte read command. handler parses each notification into an HrvOriginData and reports it.
 * When the pack counters show the day's last pack or no packs, or the timer fires first,
 * onDayReadFinished cancels the timer and either requests the next day or signals completion. The
 * listener must be set through handler(byte[], BaseListener) before notifications arrive, since
 * handler(byte[]) uses it without a null check.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.HrvOriginListener;
import com.evmero.protocol.model.datas.DateBean;
import com.evmero.protocol.model.datas.HrvOriginData;
import com.evmero.protocol.model.setting.ReadOriginSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.EvmeroLog;

import java.util.Timer;
import java.util.TimerTask;

public class HrvOriginOperate extends BaseOperate
{
    private final byte reserved = 0;
    a_2 client;
    String address;
    i responseCallback;
    HrvOriginListener listener;
    /**
     * Per instance. Each readHrvDataBySetting call overwrites it for this instance only.
     */
    private int watchDay = 3;
    private boolean readOneDay = false;


    final int timeoutMillis = 35 * 1000;//允许35s超时
    /**
     * timeoutTimer and timeoutTask are replaced together under the instance lock; timeoutTask
     * marks which day's wait is still live, and null means no day is pending.
     */
    Timer timeoutTimer;
    TimeoutTask timeoutTask;

    /**
     * 构造
     */
    public HrvOriginOperate()
    {
    }

    /**
     * 获取hrv指令
     *
     * @param setting
     * @return
     */
    public byte[] getOriginOprateCmd(ReadOriginSetting setting)
    {
        // Layout: fixed first byte 0xd9, then the position as a 16-bit value low byte first, then
        // only the low byte of the day, so a day above 255 wraps.
        byte[] originOprateCmd = new byte[4];
        originOprateCmd[0] = (byte) 0xd9;
        originOprateCmd[1] = ByteUtils2.loUint16((short) setting.getPosition());
        originOprateCmd[2] = ByteUtils2.hiUint16((short) setting.getPosition());
        originOprateCmd[3] = ByteUtils2.loUint16((short) setting.getDay());
        return originOprateCmd;
    }

    private float progress = 0.00f;

    @Override
    public void handler(byte[] datas)
    {
        super.handler(datas);
        // A full record needs indexes 0 through 19; shorter packets are logged and dropped with no
        // progress or timeout handling.
        if (datas.length < 20)
        {
            EvmeroLog.error("原始数据长度有误");
            return;
        }
        //处理原始数据
        int[] valus = ByteUtils2.byte2HexToIntArr(datas);
        int day = valus[5];
        HrvOriginData hrvOriginData = parseHrvData(datas);
        //计算进度,分类讨论
        progress = computeProgress(day, hrvOriginData);
        // Reported for every packet, including the one that ends the day.
        listener.onReadOriginProgressDetail(day, hrvOriginData.getDate(), hrvOriginData.getAllCurrentPackNumber(), hrvOriginData.getCurrentPackNumber());

        //进度未满时回调进度
        if (progress != 1.00f)
        {
            listener.onReadOriginProgress(progress);
        }

        //只能是hrv有数据的条目才回调数据
        if (hrvOriginData.getmTime() != null)
        {
            listener.onHRVOriginListener(hrvOriginData);
        }

        final byte[] currentData = datas;
        //正常结束数据的结束标签
        if (currentData[1] == currentData[3] && currentData[2] == currentData[4])
        {
            onDayReadFinished(day);
            EvmeroLog.info("5分钟原始[HRV]数据," + currentData[5] + "天，正常读取结束");
        }
        //为空或者只有1包
        else if ((currentData[3] == currentData[4] && currentData[3] == 0) || (currentData[1] == currentData[2] && currentData[1] == 0))
        {
            onDayReadFinished(day);
            EvmeroLog.info("5分钟原始[HRV]数据," + currentData[5] + "天，为空读取结束||只有一包读取结束");
        }
    }

    private void notifyReadComplete()
    {
        EvmeroLog.info("5分钟原始[HRV]数据,全部正常读取结束");
        if (listener != null)
        {
            listener.onReadOriginProgress(1.0f);
            listener.onReadOriginComplete();
        }
    }

    /**
     * Single-day reads use pack/total directly; multi-day reads give each of watchDay days an
     * equal 1/watchDay slice, offset by the day index. Example with watchDay 3, day 1, pack 2 of
     * 4: 0.5 × 1/3 + 1/3 = 0.5. A zero counter counts as a full slice, or 1.0 for a single day.
     */
    private float computeProgress(int day, HrvOriginData hrvOriginData)
    {
        float progress = 0f;
        if (readOneDay)
        {
            if (hrvOriginData.getAllCurrentPackNumber() == 0 || hrvOriginData.getCurrentPackNumber() == 0)
            {
                progress = 1.0f;
            } else
            {
                progress = (float) hrvOriginData.getCurrentPackNumber() / hrvOriginData.getAllCurrentPackNumber();
            }
        } else
        {
            float duration = 1.0f / watchDay;
            if (hrvOriginData.getAllCurrentPackNumber() == 0 || hrvOriginData.getCurrentPackNumber() == 0)
            {
                progress = duration;
            } else
            {
                progress = (float) hrvOriginData.getCurrentPackNumber() / hrvOriginData.getAllCurrentPackNumber() * duration;
            }
            progress += duration * day;
        }
        EvmeroLog.info("originPackageNumber=" + (float) hrvOriginData.getCurrentPackNumber() + ",allPackage=" + hrvOriginData.getAllCurrentPackNumber() + ",progress=" + progress);
        return progress;
    }

    private HrvOriginData parseHrvData(byte[] datas)
    {
        int[] valus = ByteUtils2.byte2HexToIntArr(datas);
        String[] originStringData = ByteUtils2.byte2HexToStrArr(datas);
        // Byte 2's hex string is placed before byte 1's, so byte 2 is the high part of the total;
        // bytes 4 and 3 give the current pack number the same way.
        int allCurrentPackNumber = Integer.valueOf(originStringData[2] + originStringData[1], 16);
        int currentPackNumber = Integer.valueOf(originStringData[4] + originStringData[3], 16);
        int daybefor = valus[5];
        int currentHour = valus[6];
        int currentMinth = valus[7];
        int version = valus[8];
        // Bytes 9 to 18 are the ten HRV values; byte 19 is read separately as hrvCalc.
        int[] hrvArr = new int[10];
        for (int i = 0; i < hrvArr.length; i++)
        {
            hrvArr[i] = valus[i + 9];
        }
        String hrvOrigin = ByteUtils2.intArrtoString(hrvArr);
        int hrvCalc = valus[19];
        // The day byte is negated before DateUtils.getoffetday, then hour and minute from bytes 6
        // and 7 are set on the resulting DateBean.
        String date = DateUtils.getoffetday(-daybefor);
        DateBean dateBean = DateUtils.getDateBean(date);
        dateBean.setHour(currentHour);
        dateBean.setMinute(currentMinth);
        HrvOriginData hrvOriginData = new HrvOriginData(date, dateBean, currentPackNumber, allCurrentPackNumber, hrvOrigin, version, hrvCalc);
        return hrvOriginData;
    }


    /**
     * 处理数据回调
     *
     * @param datas
     */
    @Override
    public void handler(byte[] datas, BaseListener listeners)
    {
        // Sets the listener used by handler(byte[]) and notifyReadComplete; the cast throws
        // ClassCastException for any other listener type.
        this.listener = (HrvOriginListener) listeners;
        handler(datas);
    }

    /**
     * 执行多日HRV数据读取
     *
     * @param bleClient
     * @param address
     * @param responseCallback
     */
    public void readHrvDataBySetting(a_2 bleClient, String address, i responseCallback, ReadOriginSetting readOriginSetting)
    {
        this.client = bleClient;
        this.address = address;
        // Progress resets on every call, including the per-day calls made by readHrvDayData.
        this.progress = 0.00f;
        this.responseCallback = responseCallback;
        // The setting's day, not its position, keys the timeout and must equal byte 5 of the
        // device's packets for the day to finish before the timer.
        int position = readOriginSetting.getDay();
        this.readOneDay = readOriginSetting.isReadOneDay();
        // Sets the day count used for progress and the stop condition of this instance.
        this.watchDay = readOriginSetting.getWatchday();
        EvmeroLog.info("HRV数据读取处理，ORIGIN_DATA_DAY:" + watchDay);
        startTimeout(position);
        byte[] orginOprateCmd = getOriginOprateCmd(readOriginSetting);
        EvmeroLog.info("读取HRV数据：" + ByteUtils2.byte2HexForShow(orginOprateCmd));
        super.send(orginOprateCmd, bleClient, address, responseCallback);//发送读取原始数据的指令-多日
    }


    private void startTimeout(int dayPos)
    {
        scheduleTimeout(dayPos);//启动超时
    }

    /**
     * Cancels any earlier timer so only one timeout is pending, and replaces timeoutTask so older
     * tasks fail the identity check in TimeoutTask.run.
     */
    private synchronized void scheduleTimeout(int dayPos)
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTask = new TimeoutTask(dayPos);
        timeoutTimer.schedule(timeoutTask, timeoutMillis);
        EvmeroLog.info("数据读取处理，添加" + dayPos + "天的超时判断");
    }

    private void cancelTimeout(int dayPos)
    {
        EvmeroLog.info("数据读取处理，取消" + dayPos + "天的超时判断");
        // Nulling timeoutTask makes repeated end packets for the same day no-ops in
        // onDayReadFinished.
        timeoutTask = null;
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
    }

    /**
     * Reached from the BLE handler or the timer thread; the lock and the day check let each day
     * advance once. Example: day 0 finishing with watchDay 3 requests day 1.
     */
    private synchronized void onDayReadFinished(int dayPos)
    {
        if (timeoutTask == null || timeoutTask.dayPos != dayPos)
        {
            return;
        }
        cancelTimeout(dayPos);//取消该天超时判断，处理下一天数据读取
        EvmeroLog.info("5分钟原始[HRV]数据," + dayPos + "天，读取结束");
        readNextOrFinish(dayPos + 1);
    }

    private void readNextOrFinish(int dayPos)
    {
        // Continues only for multi-day reads while the next index is below watchDay; with watchDay
        // 3, finishing day 2 completes the read.
        if (dayPos <= watchDay - 1 && !this.readOneDay)
        {
            readHrvDayData(dayPos);
        } else
        {
            notifyReadComplete();
        }

    }

    private void readHrvDayData(int dayPos)
    {
        // A fresh setting carries the same readOneDay and watchDay so the next call keeps the same
        // mode and progress scale.
        ReadOriginSetting origin = new ReadOriginSetting(dayPos, 1, readOneDay, watchDay);
        readHrvDataBySetting(client, address, responseCallback, origin);
    }

    class TimeoutTask extends TimerTask
    {
        int dayPos;

        public TimeoutTask(int dayPos)
        {
            this.dayPos = dayPos;
        }

        @Override
        public void run()
        {
            EvmeroLog.error("5分钟原始[HRV]数据,执行超时判断");
            // On expiry the day is treated as finished and reading moves on; the identity check
            // skips tasks replaced or cleared since they were scheduled.
            synchronized (HrvOriginOperate.this)
            {
                if (timeoutTask == this)
                {
                    HrvOriginOperate.this.onDayReadFinished(dayPos);
                }
            }
        }

    }

}
