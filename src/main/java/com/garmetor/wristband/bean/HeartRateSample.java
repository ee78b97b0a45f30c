/*
 * Built by DataParser.parseSyncData from one 8-byte record, with the sync type byte as type; no
 * field is checked.
 */
package com.garmetor.wristband.bean;

/**
 * 同步得到的一条健康数据：时间(毫秒)、类型与数值
 */
public class HeartRateSample {
    /**
     * Milliseconds: the record's seconds times 1000, so 1700 seconds gives 1700000.
     */
    private long timeStamp;
    private int type;
    private int value;
    private int value2; // 血压时为舒张压

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }
}
