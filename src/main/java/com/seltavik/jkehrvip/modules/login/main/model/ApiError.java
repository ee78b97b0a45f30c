package com.seltavik.jkehrvip.modules.login.main.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The answer to a login: the user's session token and account, the member id, the health manager
 * assigned, and the openId, which is empty until the account's phone is confirmed.
 */
public class ApiError extends BaseResponse<ApiError> {
    private String token;
    private int userId;
    private int memberId;
    private String mobilePhone;
    private String avatar;
    private String username;
    private int sex;
    private String managerAvatar;
    private int managerId;
    private String managerName;
    private String openId;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }

    public String getManagerAvatar() {
        return managerAvatar;
    }

    public int getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getOpenId() {
        return openId;
    }
}
