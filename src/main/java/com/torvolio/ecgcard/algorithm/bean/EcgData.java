/*
 * Holds one ECG result returned by native processEcgData: heart rate, status, timestamp and float
 * wave samples.
 */
package com.torvolio.ecgcard.algorithm.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * details: 心电算法数据包装类
 */

public class EcgData {
    public int heartRate;
    public int status;
    public List<Float> waveData;
    public long timestamp;

    public EcgData() {
        waveData = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public EcgData(List<Float> waveData) {

        this.waveData = waveData;
    }
}
