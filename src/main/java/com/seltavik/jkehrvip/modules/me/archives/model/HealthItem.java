package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * Which parts of the member's archive are filled in: a list of {type, hasData}, the types being
 * disease, family_disease, allergy_disease, smoke_age, drink_wine, disease_report and test_report.
 */
public class HealthItem extends BaseResponse<HealthItem> {
    private List<HealthItem> list;
    private String type;
    private boolean hasData;

    public List<HealthItem> getList() {
        return list;
    }

    public String getType() {
        return type;
    }

    public boolean isHasData() {
        return hasData;
    }
}
