package com.garmetor.wristband.bean;

/**
 * HeartRateSample under the name the SDK's callers use.
 */
public class HeartRateSampleData extends HeartRateSample {

    public HeartRateSampleData(HeartRateSample sample) {
        setTimeStamp(sample.getTimeStamp());
        setType(sample.getType());
        setValue(sample.getValue());
        setValue2(sample.getValue2());
    }
}
