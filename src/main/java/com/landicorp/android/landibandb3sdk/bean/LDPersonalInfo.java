/*
 * Plain holder of the wearer's details; setters store values unchecked, so units and the birthday
 * format are up to the caller.
 */
package com.landicorp.android.landibandb3sdk.bean;

/**
 * The wearer: sex, height in cm, weight in kg and birthday (yyyyMMdd).
 */
public class LDPersonalInfo {

    public enum SEX {
        SEX_MALE, SEX_FEMALE
    }

    /**
     * Null until set.
     */
    private SEX sex;
    /**
     * The numeric fields read 0 until set.
     */
    private int height;
    private int weight;
    private String birthday;

    public SEX getSex() {
        return sex;
    }

    public void setSex(SEX sex) {
        this.sex = sex;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
