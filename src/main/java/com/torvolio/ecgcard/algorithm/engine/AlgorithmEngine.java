/*
 * Declares the operations EcgAnalyzer delegates to. These are modifying int sample data against
 * boolean flags, full analysis of float samples with body and range parameters, HRV extraction
 * over a start and end range, and ECG processing from a start time and sample rate.
 */
package com.torvolio.ecgcard.algorithm.engine;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.EcgData;
import com.torvolio.ecgcard.algorithm.bean.HrvData;
import com.torvolio.ecgcard.algorithm.callback.AlgorithmCallback;

import java.util.List;

public interface AlgorithmEngine {

    int dataModified(int[] data, boolean[] flags);

    AlgorithmResult fullanalyse(List<Float> data, int sampleRate, int lead, int channel, double height, double weight, int age, double heartRate, int gender, double minValue, double maxValue);


    /**
     * Returns nothing; the result is delivered through the callback.
     */
    void fullanalyse(List<Float> data, int sampleRate, int lead, int channel, double height, double weight, int age, double heartRate, int gender, double minValue, double maxValue, AlgorithmCallback callback);


    HrvData insparaHrvData(List<Float> ecgData, int sampleRate, int dataLength, long startTime, int start, int end);


    EcgData processEcgData(List<Float> ecgData, long startTime, int sampleRate);
}
