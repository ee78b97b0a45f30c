/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * One night's sleep as the band records it: a start (minutes after midnight) and stretches, each a
 * state (SLEEP_DEEP, SLEEP_LIGHT, SLEEP_AWAKE) and a length in minutes. The totals, the end and
 * each stretch's start (minutes after midnight) are worked out from them.
 */
package com.yc.pedometer.info;

public class SleepTimeInfo {
    public static final int SLEEP_DEEP = 0;
    public static final int SLEEP_LIGHT = 1;
    public static final int SLEEP_AWAKE = 2;

    private final int beginTime;
    private final int[] sleepStatueArray;
    private final int[] durationTimeArray;

    public SleepTimeInfo(int beginTime, int[] sleepStatueArray, int[] durationTimeArray) {
        if (sleepStatueArray.length != durationTimeArray.length) {
            throw new IllegalArgumentException("one duration per state");
        }
        this.beginTime = beginTime;
        this.sleepStatueArray = sleepStatueArray.clone();
        this.durationTimeArray = durationTimeArray.clone();
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return (beginTime + getSleepTotalTime()) % (24 * 60);
    }

    public int getSleepTotalTime() {
        int total = 0;
        for (int d : durationTimeArray) {
            total += d;
        }
        return total;
    }

    public int getDeepTime() {
        return minutesIn(SLEEP_DEEP);
    }

    public int getLightTime() {
        return minutesIn(SLEEP_LIGHT);
    }

    public int getAwakeCount() {
        int count = 0;
        for (int s : sleepStatueArray) {
            if (s == SLEEP_AWAKE) {
                count++;
            }
        }
        return count;
    }

    public int[] getSleepStatueArray() {
        return sleepStatueArray.clone();
    }

    public int[] getDurationTimeArray() {
        return durationTimeArray.clone();
    }

    public int[] getTimePointArray() {
        int[] points = new int[durationTimeArray.length];
        int t = beginTime;
        for (int i = 0; i < points.length; i++) {
            points[i] = t % (24 * 60);
            t += durationTimeArray[i];
        }
        return points;
    }

    private int minutesIn(int state) {
        int total = 0;
        for (int i = 0; i < sleepStatueArray.length; i++) {
            if (sleepStatueArray[i] == state) {
                total += durationTimeArray[i];
            }
        }
        return total;
    }
}
