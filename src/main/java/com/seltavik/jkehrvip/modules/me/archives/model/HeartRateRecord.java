package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The member's heart-rate readings, newest first, and the address of their chart.
 */
public class HeartRateRecord extends BaseResponse<HeartRateRecord> {
    private String url;
    private List<ElectRecord> list;

    public String getUrl() {
        return url;
    }

    public List<ElectRecord> getList() {
        return list;
    }
}
