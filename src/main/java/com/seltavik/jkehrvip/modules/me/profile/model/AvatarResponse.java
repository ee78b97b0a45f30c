package com.seltavik.jkehrvip.modules.me.profile.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * 上传头像：the address of the stored picture.
 */
public class AvatarResponse extends BaseResponse<AvatarResponse> {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
