package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The member's body fat readings, newest first, and the address of their chart.
 */
public class BodyFatRecord extends BaseResponse<BodyFatRecord> {
    private String url;
    private List<VitalSignRecord> list;

    public String getUrl() {
        return url;
    }

    public List<VitalSignRecord> getList() {
        return list;
    }
}
