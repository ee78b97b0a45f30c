package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The member's 3D body-scan reports: list of {tcName (the scan's name), creatData (its date)}.
 */
public class FitTest3DReport extends BaseResponse<FitTest3DReport> {
    private List<FitTest3DReport> list;
    private String tcName;
    private String creatData;

    public List<FitTest3DReport> getList() {
        return list;
    }

    public String getTcName() {
        return tcName;
    }

    public String getCreatData() {
        return creatData;
    }
}
