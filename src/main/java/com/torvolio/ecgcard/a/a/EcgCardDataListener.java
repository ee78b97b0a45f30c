/*
 * Receives what EcgCard decodes: raw and filtered ECG samples, heart rate, battery, BFR, serial,
 * hardware version and touch mode.
 */
package com.torvolio.ecgcard.a.a;

import com.torvolio.ecgcard.algorithm.bean.FilteredEcgData;

import java.util.List;

/**
 * details: 心电卡数据监听，每个回调默认为空，按需重写
 */

public abstract class EcgCardDataListener {
    public void receiveEcgSourceData(List<Float> ecgList) {
    }

    /**
     * EcgCard passes its LEAD constant, 1.
     */
    public void receiveEcgFilterData(FilteredEcgData ecgData, int lead) {
    }

    /**
     * average is beats per minute over up to eight recent beat intervals.
     */
    public void receiverHeartRate(int average) {
    }

    public void receiveBFR(Integer bfr) {
    }

    public void receiveSerial(String serialKey) {
    }

    public void receiveHardVersion(String hardVersion) {
    }

    public void receiveBattery(Integer battery) {
    }

    public void signalInterference(int stength) {
    }

    public void receiveTouchMode(int touchMode) {
    }
}
