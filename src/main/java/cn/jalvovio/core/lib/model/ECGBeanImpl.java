/*
 * Adds to the common reading fields the measured person's age, gender, height and weight, the
 * recording's begin and end times, its average heart rate and the trace image location. Each value
 * has a plain getter and setter, and no value is checked.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.ECGBean;

/**
 * An ECG recording: who was measured, when, the average heart rate and the trace image file.
 */
public class ECGBeanImpl extends DataBeanImpl implements ECGBean {
    private int age;
    private int gender;
    private int height;
    private int weight;
    /**
     * Begin and end are longs like measure_time; nothing here checks that end comes after begin.
     */
    private long begin_time;
    private long end_time;
    private int avg_hr;
    /**
     * Kept as text only; this class neither fetches nor checks it.
     */
    private String ecg_img_url;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getAvg_hr() {
        return avg_hr;
    }

    public void setAvg_hr(int avg_hr) {
        this.avg_hr = avg_hr;
    }

    public String getEcg_img_url() {
        return ecg_img_url;
    }

    public void setEcg_img_url(String ecg_img_url) {
        this.ecg_img_url = ecg_img_url;
    }
}
