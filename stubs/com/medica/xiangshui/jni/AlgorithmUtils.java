// Stand-in for the vendor's native sleep algorithm library (com.medica.xiangshui.jni), which ships
// only as a .so and is not served by any registry reached here. It does the library's two jobs for
// its callers from the data they hand it: filtering the raw signal of the under-mattress sensor into
// breath and heart waveforms, and staging a night from the clip-on sensor's per-minute features.
package com.medica.xiangshui.jni;

import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

import java.util.Calendar;
import java.util.TimeZone;

public class AlgorithmUtils {
    /**
     * Sample rate of the raw signal, Hz.
     */
    private static final float SAMPLE_RATE = 50f;
    private static final String VERSION = "1.0";
    /**
     * Minutes of sleep in a row that count as falling asleep.
     */
    private static final int FALL_ASLEEP_MINUTES = 10;
    /**
     * Wake periods at least this long are counted by waketimesdurs.
     */
    private static final int LONG_WAKE_MINUTES = 10;
    private static final int FLAG_NO_SLEEP = 0x0001;
    private static final int FLAG_NOT_WORN = 0x0100;
    private static final int FLAG_TOO_SHORT = 0x0200;

    private static float baseline;
    private static float breath;
    private static float heartFast;
    private static float heartSlow;
    private static boolean started;

    private static float alpha(float cutoffHz) {
        float rc = (float) (1 / (2 * Math.PI * cutoffHz));
        float dt = 1 / SAMPLE_RATE;
        return dt / (rc + dt);
    }

    public static synchronized void filterInit() {
        baseline = 0;
        breath = 0;
        heartFast = 0;
        heartSlow = 0;
        started = false;
    }

    public static synchronized void filterEnd() {
        started = false;
    }

    /**
     * Returns four floats per sample: breath waveform (0.1-0.5 Hz), heart waveform (0.8-2.5 Hz),
     * the signal without its baseline, and the baseline.
     */
    public static synchronized float[] filterParse(int[] data, int flag) {
        float[] out = new float[data.length * 4];
        float baselineAlpha = alpha(0.1f);
        float breathAlpha = alpha(0.5f);
        float heartFastAlpha = alpha(2.5f);
        float heartSlowAlpha = alpha(0.8f);
        for (int i = 0; i < data.length; i++) {
            if (!started) {
                baseline = data[i];
                started = true;
            }
            baseline += baselineAlpha * (data[i] - baseline);
            float signal = data[i] - baseline;
            breath += breathAlpha * (signal - breath);
            heartFast += heartFastAlpha * (signal - heartFast);
            heartSlow += heartSlowAlpha * (signal - heartSlow);
            out[i * 4] = breath;
            out[i * 4 + 1] = heartFast - heartSlow;
            out[i * 4 + 2] = signal;
            out[i * 4 + 3] = baseline;
        }
        return out;
    }

    /**
     * Stages a night from per-minute movement counts (feature1), movement amplitudes (feature2)
     * and status flags (non-zero when the sensor was not worn). Minutes are scored awake or asleep
     * from the movement of the surrounding minutes; asleep minutes are light, transitional or deep
     * by how still their neighbourhood is. Stages: 0 awake, 1 light, 2 transitional, 3 deep.
     */
    public static SleepDotAlgorithmOut sleepdot(int startTime, char[] feature1, char[] feature2, char[] statusFlag,
                                                int mode, int timeZoneSecond) {
        int count = Math.min(feature1.length, Math.min(feature2.length, statusFlag.length));
        SleepDotAlgorithmOut out = new SleepDotAlgorithmOut();
        out.analysVer = VERSION;
        out.monitormins = (short) count;
        out.motion_intensity = new int[count];
        out.sleep_stage = new int[count];
        out.sleep_curve = new float[count];
        out.sleep_event = new short[count];

        int notWorn = 0;
        boolean[] asleep = new boolean[count];
        for (int i = 0; i < count; i++) {
            out.motion_intensity[i] = feature2[i];
            out.sleep_event[i] = (short) statusFlag[i];
            if (statusFlag[i] != 0) {
                notWorn++;
                continue;
            }
            float activity = 0;
            for (int k = -4; k <= 2; k++) {
                int j = i + k;
                if (j >= 0 && j < count) {
                    activity += (k == 0 ? 2f : 1f) * feature1[j];
                }
            }
            asleep[i] = activity < 20;
        }

        int latency = -1;
        int run = 0;
        int lastSleep = -1;
        for (int i = 0; i < count; i++) {
            run = asleep[i] ? run + 1 : 0;
            if (asleep[i]) {
                lastSleep = i;
            }
            if (run == FALL_ASLEEP_MINUTES && latency < 0) {
                latency = i - FALL_ASLEEP_MINUTES + 1;
            }
        }

        int flags = 0;
        if (count < 180) {
            flags |= FLAG_TOO_SHORT;
        }
        if (count == 0 || notWorn * 2 > count) {
            flags |= FLAG_NOT_WORN;
        }
        if (latency < 0) {
            out.flaginvalid = flags | FLAG_NO_SLEEP;
            out.latencymins = count;
            return out;
        }

        int end = lastSleep + 1;
        int deep = 0;
        int trans = 0;
        int light = 0;
        int wake = 0;
        int longWakes = 0;
        int longWakeMinutes = 0;
        int wakeRun = 0;
        int movements = 0;
        for (int i = latency; i < end; i++) {
            if (feature1[i] > 0) {
                movements++;
            }
            if (!asleep[i]) {
                wake++;
                wakeRun++;
                continue;
            }
            if (wakeRun >= LONG_WAKE_MINUTES) {
                longWakes++;
                longWakeMinutes += wakeRun;
            }
            wakeRun = 0;
            int still = 0;
            for (int j = Math.max(latency, i - 5); j <= Math.min(end - 1, i + 5); j++) {
                if (asleep[j] && feature1[j] == 0) {
                    still++;
                }
            }
            if (still >= 10) {
                out.sleep_stage[i] = 3;
                deep++;
            } else if (still >= 6) {
                out.sleep_stage[i] = 2;
                trans++;
            } else {
                out.sleep_stage[i] = 1;
                light++;
            }
            out.sleep_curve[i] = still / 11f;
        }

        int period = end - latency;
        int sleepMinutes = deep + trans + light;
        out.flaginvalid = flags;
        out.offsetMS = 0;
        out.latencymins = latency;
        out.getupwakemins = count - end;
        out.deepmins = deep;
        out.transmins = trans;
        out.lightmins = light;
        out.wakemins = wake;
        out.waketimesdurs = longWakes;
        out.wakeminsdurs = longWakeMinutes;
        out.deeppercent = percent(deep, period);
        out.transpercent = percent(trans, period);
        out.lightpercent = percent(light, period);
        out.wakepercent = percent(wake, period);
        out.sleepefficient = percent(sleepMinutes, count);
        int movementsPerHour = period == 0 ? 0 : movements * 60 / period;
        out.motionfreq = movementsPerHour < 5 ? 0 : movementsPerHour < 15 ? 1 : movementsPerHour < 30 ? 2 : 3;

        out.markitem01 = (short) ((sleepMinutes - 480) / 10);
        out.markitem02 = (short) (Math.max(0, latency - 30) / 5);
        out.markitem03 = (short) longWakes;
        out.markitem04 = (short) Math.max(0, 85 - out.sleepefficient);
        out.markitem05 = (short) Math.max(0, 20 - out.deeppercent);
        out.markitem06 = (short) out.motionfreq;
        Calendar fallAsleep = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fallAsleep.setTimeInMillis((startTime + timeZoneSecond + latency * 60L) * 1000L);
        int minuteOfDay = fallAsleep.get(Calendar.HOUR_OF_DAY) * 60 + fallAsleep.get(Calendar.MINUTE);
        int lateMinutes = minuteOfDay >= 23 * 60 ? minuteOfDay - 23 * 60 : minuteOfDay < 12 * 60 ? minuteOfDay + 60 : 0;
        out.markitem07 = (short) (lateMinutes / 10);

        out.sleepscore = Math.max(0, Math.min(100, 100 - Math.abs(out.markitem01) - out.markitem02
                - 2 * out.markitem03 - out.markitem04 / 2 - out.markitem05 / 2 - 2 * out.markitem06 - out.markitem07));
        return out;
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(part * 100f / whole);
    }
}
