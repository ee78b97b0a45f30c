package com.seltavik.jkehrvip.modules.me.profile.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * 个人资料，as the server shows it: birthday as yyyy-MM-dd, sex as 男 or 女, the other fields as
 * their display text; empty when not filled in.
 */
public class ProfileInfo extends BaseResponse<ProfileInfo> {
    private String avatar;
    private String name;
    private String birthday;
    private String sex;
    private String height;
    private String weight;
    private String bloodType;
    private String marriage;
    private String education;
    private String job;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBloodType() {
        return bloodType;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getEducation() {
        return education;
    }

    public String getJob() {
        return job;
    }
}
