package com.seltavik.jkehrvip.modules.me.profile.model;

/**
 * 提交的个人资料：birthday in epoch milliseconds; sex, bloodType, education, job and marriage
 * as the row picked in their list; height and weight as numbers. -1 leaves a field as it is.
 */
public class ProfileRequest {
    private String avatar;
    private String name;
    private long birthday;
    private int sex;
    private int bloodType;
    private int education;
    private int job;
    private int marriage;
    private double height;
    private double weight;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBloodType(int bloodType) {
        this.bloodType = bloodType;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
