/*
 * Turns List<Float> samples into double arrays and hands them, with the other arguments unchanged,
 * to FilterAlgorithmHelper static methods. The synchronous fullanalyse first replaces non-positive
 * height, weight and heart rate with fixed defaults. The callback form runs that synchronous form
 * on a new thread and reports a non-null result to the callback.
 */
package com.torvolio.ecgcard.algorithm.engine;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.EcgData;
import com.torvolio.ecgcard.algorithm.bean.HrvData;
import com.torvolio.ecgcard.algorithm.callback.AlgorithmCallback;
import com.torvolio.ecgcard.algorithm.utils.FilterAlgorithmHelper;

import java.util.ArrayList;
import java.util.List;

public final class DefaultAlgorithmEngine implements AlgorithmEngine {
    @Override
    public final int dataModified(int[] data, boolean[] flags) {
        return FilterAlgorithmHelper.dataModified(data, flags);
    }

    @Override
    public final AlgorithmResult fullanalyse(List<Float> data, int sampleRate, int lead, int channel, double height, double weight, int age, double heartRate, int gender, double minValue, double maxValue) {
        // Converts from a copy of the list rather than the caller's list, and clears that copy
        // once analysis returns.
        List copy = new ArrayList<>(data);
        double[] values = new double[copy.size()];
        // Each Float widens to double exactly, so 0.1f becomes 0.10000000149011612 rather than
        // 0.1.
        for (int i = 0; i < values.length; i++)
            values[i] = ((Float)copy.get(i)).floatValue();
        // non-positive inputs fall back to default values
        AlgorithmResult result = FilterAlgorithmHelper.fullanalyse(values, sampleRate, lead, channel,
                height <= 0.0D ? 170.0D : height,
                weight <= 0.0D ? 55.0D : weight,
                age, heartRate <= 0.0D ? 125.0D : heartRate, gender, minValue, maxValue);
        copy.clear();
        return result;
    }

    @Override
    public final void fullanalyse(final List<Float> data, final int sampleRate, final int lead, final int channel, final double height, final double weight, final int age, final double heartRate, final int gender, final double minValue, final double maxValue, final AlgorithmCallback callback) {
        Runnable r=new Runnable() {
            @Override
            public final void run() {
                // Runs on the new thread, so the callback fires on that thread and not the
                // caller's. When the result or the callback is null, no notification is made.
                AlgorithmResult algorithmResult = fullanalyse(data, sampleRate, lead, channel, height, weight, age, heartRate, gender, minValue, maxValue);
                if ((algorithmResult != null) && (callback != null))
                    callback.receiveAlgorithmResult(algorithmResult);
            }
        };
        // Each call starts its own thread and returns at once, so several calls can run in
        // parallel.
        new Thread(r).start();
    }

    @Override
    public final HrvData insparaHrvData(List<Float> ecgData, int sampleRate, int dataLength, long startTime, int start, int end) {
        // Reads the caller's list directly, with no copy as in fullanalyse, so the list should not
        // change while it is being converted.
        double[] values = new double[ecgData.size()];
        for (int i = 0; i < ecgData.size(); i++)
            values[i] = ecgData.get(i).floatValue();
        return FilterAlgorithmHelper.insparaHrvData(values, sampleRate, dataLength, startTime, start, end);
    }

    @Override
    public final EcgData processEcgData(List<Float> ecgData, long startTime, int sampleRate) {
        double[] values = new double[ecgData.size()];
        for (int i = 0; i < ecgData.size(); i++)
            values[i] = ecgData.get(i).floatValue();
        return FilterAlgorithmHelper.processEcgData(values, startTime, sampleRate);
    }
}
