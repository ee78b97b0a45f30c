/*
 * Exposes native ECG analysis to Java: samples go in as double arrays and come back as EcgData,
 * AlgorithmResult, HrvData or an int. Loading the class runs the static block once, loading both
 * native libraries before any method here can be called.
 */
package com.torvolio.ecgcard.algorithm.utils;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.HrvData;
import com.torvolio.ecgcard.algorithm.bean.EcgData;

/**
 * details: 心电算法的接口
 */

public class FilterAlgorithmHelper {
    static {
        System.loadLibrary("carepatch");
        System.loadLibrary("ecgcardalgorithm");
        // init is itself native, so it can run only after both libraries are linked.
        FilterAlgorithmHelper.init(false);
    }

    public static native EcgData processEcgData(double[] data, long timestamp, int samplerate);

    public static native AlgorithmResult fullanalyse(double[] data, int arrayLength, int maxRRInterval, int minPointNumTwoPeaks, double sampleTime, double mvToUv, int leadno, double mode, int front_perc, double startpt, double endpt);

    public static native HrvData insparaHrvData(double[] data, int arrayLength, int maxRRInterval, long timestamp, int samplerate, int i);

    public static native int dataModified(int[] d, boolean[] b);

    public static native void init(boolean b);
}
