package io.mega.megablelib.model;

/**
 * One live reading from the ring's notify pipe: SpO2 (%), heart rate (bpm) and the sensor status.
 */
public class MegaBleLive {

    private int spo;
    private int hr;
    private int status;

    public MegaBleLive(int spo, int hr, int status) {
        this.spo = spo;
        this.hr = hr;
        this.status = status;
    }

    public int getSpo() {
        return spo;
    }

    public int getHr() {
        return hr;
    }
}
