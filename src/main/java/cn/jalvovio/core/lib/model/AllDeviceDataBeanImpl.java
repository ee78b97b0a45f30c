/*
 * Collects readings in eight lists, one per kind, that stay null until init creates them. Each add
 * method appends to its own list with no checks, so init must run before the first add or that add
 * throws NullPointerException. Calling init again discards everything collected so far.
 */
package cn.jalvovio.core.lib.model;

import java.util.ArrayList;

/**
 * Every reading of every bound device, sorted into one list per kind.
 */
public class AllDeviceDataBeanImpl extends DataBeanImpl {
    private ArrayList<BloodGlucoseBeanImpl> blood_glucose;
    private ArrayList<BloodPressureBeanImpl> blood_press;
    private ArrayList<TemperatureBeanImpl> temperature;
    private ArrayList<SlimmingBeanImpl> slimming;
    private ArrayList<SportBeanImpl> sport;
    private ArrayList<SleepBeanImpl> sleep;
    private ArrayList<HeartBeanImpl> heart;
    private ArrayList<SPO2BeanImpl> spo2;

    /**
     * Replaces every list with a new empty one, so this both prepares the collection and resets
     * it.
     */
    public void init() {
        blood_glucose = new ArrayList<>();
        blood_press = new ArrayList<>();
        temperature = new ArrayList<>();
        slimming = new ArrayList<>();
        sport = new ArrayList<>();
        sleep = new ArrayList<>();
        heart = new ArrayList<>();
        spo2 = new ArrayList<>();
    }

    /**
     * Appends in call order and keeps duplicates and nulls as given; the other add methods work
     * the same way on their own lists.
     */
    public void addBlood_glcose(BloodGlucoseBeanImpl bean) {
        blood_glucose.add(bean);
    }

    public void addBlood_press(BloodPressureBeanImpl bean) {
        blood_press.add(bean);
    }

    public void addTtemperatureBean(TemperatureBeanImpl bean) {
        temperature.add(bean);
    }

    public void addSlimming(SlimmingBeanImpl bean) {
        slimming.add(bean);
    }

    public void addSport(SportBeanImpl bean) {
        sport.add(bean);
    }

    public void addSleep(SleepBeanImpl bean) {
        sleep.add(bean);
    }

    public void addHeart(HeartBeanImpl bean) {
        heart.add(bean);
    }

    public void addSpo2(SPO2BeanImpl bean) {
        spo2.add(bean);
    }
}
