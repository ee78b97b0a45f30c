/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * The SDK's store of synced band data, kept in memory by day (yyyyMMdd). Rows are written by the
 * syncs WriteCommandToBLE runs; the day-change housekeeping calls (updateStepSQL, updateRateSQL,
 * isDeleteRefreshTable, insertLastDayStepSQL) have nothing to move in a store that keeps whole
 * days, and leave it as it is.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;

import java.util.HashMap;
import java.util.Map;

public class UTESQLOperate {
    private static UTESQLOperate instance;

    private final Map<String, StepInfo> steps = new HashMap<>();
    private final Map<String, SleepTimeInfo> sleeps = new HashMap<>();
    private final Map<String, RateOneDayInfo> rates = new HashMap<>();

    public static synchronized UTESQLOperate getInstance(Context context) {
        if (instance == null) {
            instance = new UTESQLOperate();
        }
        return instance;
    }

    public synchronized StepInfo queryStepInfo(String date) {
        return steps.get(date);
    }

    public synchronized SleepTimeInfo querySleepInfo(String date) {
        return sleeps.get(date);
    }

    public synchronized RateOneDayInfo queryRateOneDayMainInfo(String date) {
        return rates.get(date);
    }

    public void updateStepSQL() {
    }

    public void updateRateSQL() {
    }

    public boolean isDeleteRefreshTable() {
        return false;
    }

    public void insertLastDayStepSQL(String date) {
    }

    public synchronized boolean isDeleteAllSQLTable() {
        steps.clear();
        sleeps.clear();
        rates.clear();
        return true;
    }

    synchronized void saveStep(StepInfo info) {
        steps.put(info.getDate(), info);
    }

    synchronized void saveSleep(String date, SleepTimeInfo info) {
        sleeps.put(date, info);
    }

    synchronized void saveRate(String date, RateOneDayInfo info) {
        rates.put(date, info);
    }
}
