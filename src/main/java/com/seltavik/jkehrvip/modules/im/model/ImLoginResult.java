package com.seltavik.jkehrvip.modules.im.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The chat server's answer to a login: the contact's online state (1 online, 0 not), greeting and
 * avatar.
 */
public class ImLoginResult extends BaseResponse<ImLoginResult> {
    private int onlineState;
    private String greet;
    private String contactAvatar;

    public int getOnlineState() {
        return onlineState;
    }

    public String getGreet() {
        return greet;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }
}
