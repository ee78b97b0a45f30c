/*
 * Declares only static native methods; the Java side holds no state or logic. Each body is
 * implemented in native code reached through JNI, so every name, parameter list and return type
 * must match that implementation. Results come back through return values and caller-supplied
 * arrays or objects.
 */
package com.cynenix.mirhythm.algthm;

public class RTECG {
	
    public static native void initRTECGAnly(int appSampleRate, double PPLToSDRatioEcg, short ecgCalibration);

    public static native double getRTECGVersion();
    public static native void filter(short[] data, int dataLen);
    public static native int getNonRTECGInterface(short[] data, int dataLen, int usingRTE, Integer rate,
                                                  Integer qrsInterval, Integer qtInterval, boolean[] failPos);
    public static native int getNonRTECGResult(short[] data, int dataLen, ArrhythmiaResult[] aArrResult,
                                               int maxAResultCount, int[] failedPos, int maxFailedPosSize);

    public static native boolean diagnose(short[] data, boolean RTE, short[] diagnoseResult);

    public static native boolean getArrhymiaInfo(ArrhythmiaResult result);

    public static native short getUserHealthIndex();
    public static native int getSTAnlyResult(int uscHeartRate);
}
