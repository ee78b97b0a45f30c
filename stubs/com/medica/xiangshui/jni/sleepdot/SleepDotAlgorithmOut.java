// Stand-in for the result of the sleep-dot analysis in the vendor's native sleep algorithm library
// (com.medica.xiangshui.jni), which ships only as a .so and is not served by any registry reached
// here. AlgorithmUtils.sleepdot fills it from the night's per-minute features.
package com.medica.xiangshui.jni.sleepdot;

public class SleepDotAlgorithmOut {
    public String analysVer;
    public int flaginvalid;
    public int offsetMS;
    public int latencymins;
    public int sleepscore;
    public int getupwakemins;
    public int sleepefficient;
    public int motionfreq;
    public int waketimesdurs;
    public int wakeminsdurs;
    public int deeppercent;
    public int transpercent;
    public int lightpercent;
    public int wakepercent;
    public int deepmins;
    public int wakemins;
    public int lightmins;
    public int transmins;
    public short monitormins;
    public short markitem01;
    public short markitem02;
    public short markitem03;
    public short markitem04;
    public short markitem05;
    public short markitem06;
    public short markitem07;
    public int[] motion_intensity;
    public int[] sleep_stage;
    public float[] sleep_curve;
    public short[] sleep_event;

    public String getAnalysVer() {
        return analysVer;
    }

    public int getFlaginvalid() {
        return flaginvalid;
    }

    public int getOffsetMS() {
        return offsetMS;
    }

    public int getLatencymins() {
        return latencymins;
    }

    public int getSleepscore() {
        return sleepscore;
    }

    public int getGetupwakemins() {
        return getupwakemins;
    }

    public int getSleepefficient() {
        return sleepefficient;
    }

    public int getMotionfreq() {
        return motionfreq;
    }

    public int getWaketimesdurs() {
        return waketimesdurs;
    }

    public int getWakeminsdurs() {
        return wakeminsdurs;
    }

    public int getDeeppercent() {
        return deeppercent;
    }

    public int getTranspercent() {
        return transpercent;
    }

    public int getLightpercent() {
        return lightpercent;
    }

    public int getWakepercent() {
        return wakepercent;
    }

    public int getDeepmins() {
        return deepmins;
    }

    public int getWakemins() {
        return wakemins;
    }

    public int getLightmins() {
        return lightmins;
    }

    public int getTransmins() {
        return transmins;
    }

    public short getMonitormins() {
        return monitormins;
    }

    public short getMarkitem01() {
        return markitem01;
    }

    public short getMarkitem02() {
        return markitem02;
    }

    public short getMarkitem03() {
        return markitem03;
    }

    public short getMarkitem04() {
        return markitem04;
    }

    public short getMarkitem05() {
        return markitem05;
    }

    public short getMarkitem06() {
        return markitem06;
    }

    public short getMarkitem07() {
        return markitem07;
    }

    public int[] getMotion_intensity() {
        return motion_intensity;
    }

    public int[] getSleep_stage() {
        return sleep_stage;
    }

    public float[] getSleep_curve() {
        return sleep_curve;
    }

    public short[] getSleep_event() {
        return sleep_event;
    }
}
