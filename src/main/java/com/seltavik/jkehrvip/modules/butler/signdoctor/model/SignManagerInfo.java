package com.seltavik.jkehrvip.modules.butler.signdoctor.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * A health manager one can sign: the page that introduces them and their id. The list of
 * managers comes in the same shape, under "list"; the answer to signing one carries the manager
 * signed, with their name and avatar.
 */
public class SignManagerInfo extends BaseResponse<SignManagerInfo> {
    private String url;
    private int managerId;
    private String managerName;
    private String managerAvatar;
    private List<SignManagerInfo> list;

    public String getUrl() {
        return url;
    }

    public int getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getManagerAvatar() {
        return managerAvatar;
    }

    public List<SignManagerInfo> getList() {
        return list;
    }
}
