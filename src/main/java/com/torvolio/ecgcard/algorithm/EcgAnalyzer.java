/*
 * Forwards every ECG analysis call to a replaceable AlgorithmEngine, which starts as a
 * DefaultAlgorithmEngine. Each public method passes its arguments through unchanged via
 * requireEngine, so results, threading and defaults come from whichever engine is set.
 * setAlgorithm replaces the engine and returns this analyzer so calls can be chained.
 */
package com.torvolio.ecgcard.algorithm;

import android.annotation.SuppressLint;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.EcgData;
import com.torvolio.ecgcard.algorithm.bean.HrvData;
import com.torvolio.ecgcard.algorithm.callback.AlgorithmCallback;
import com.torvolio.ecgcard.algorithm.engine.AlgorithmEngine;
import com.torvolio.ecgcard.algorithm.engine.DefaultAlgorithmEngine;

import java.util.List;

@SuppressLint("StaticFieldLeak")
public class EcgAnalyzer {
    private AlgorithmEngine engine;

    /**
     * Shared by every delegating method: it throws IllegalArgumentException when no engine is set.
     * The constructor always sets an engine and setAlgorithm ignores null, so within this class
     * the field stays non-null.
     */
    private AlgorithmEngine requireEngine() {
        if (this.engine == null) {
            throw new IllegalArgumentException("you must have one algorithm");
        }
        return this.engine;
    }

    /**
     * Starts with the default engine, so an analyzer works without calling setAlgorithm first.
     */
    public EcgAnalyzer() {
        this.engine = new DefaultAlgorithmEngine();
    }

    public int dataModified(int[] data, boolean[] flags) {
        return requireEngine().dataModified(data, flags);
    }

    public AlgorithmResult fullanalyse(List<Float> data, int sampleRate, int lead, int channel, double height, double weight, int age, double heartRate, int gender, double minValue, double maxValue) {
        return requireEngine().fullanalyse(data, sampleRate, lead, channel, height, weight, age, heartRate, gender, minValue, maxValue);
    }

    public void fullanalyse(List<Float> data, int sampleRate, int lead, int channel, double height, double weight, int age, double heartRate, int gender, double minValue, double maxValue, AlgorithmCallback callback) {
        requireEngine().fullanalyse(data, sampleRate, lead, channel, height, weight, age, heartRate, gender, minValue, maxValue, callback);
    }

    public HrvData insparaHrvData(List<Float> ecgData, int sampleRate, int dataLength, long startTime, int start, int end) {
        return requireEngine().insparaHrvData(ecgData, sampleRate, dataLength, startTime, start, end);
    }

    public EcgData processEcgData(List<Float> ecgData, long startTime, int sampleRate) {
        return requireEngine().processEcgData(ecgData, startTime, sampleRate);
    }

    /**
     * A null argument leaves the current engine in place instead of clearing it. The same instance
     * is returned in both cases, so the call can be chained.
     */
    public EcgAnalyzer setAlgorithm(AlgorithmEngine algorithmEngine) {
        if (algorithmEngine == null) {
            return this;
        }
        this.engine = algorithmEngine;
        return this;
    }
}
