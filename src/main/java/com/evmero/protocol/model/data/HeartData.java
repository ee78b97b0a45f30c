package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.HeartOperater;

/**
 * A heart-rate reading in beats per minute and the state of the measurement.
 */
public class HeartData {

    private int data;

    private HeartOperater.HeartStatus heartStatus;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public HeartOperater.HeartStatus getHeartStatus() {
        return heartStatus;
    }

    public void setHeartStatus(HeartOperater.HeartStatus heartStatus) {
        this.heartStatus = heartStatus;
    }
}
