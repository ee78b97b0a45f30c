package com.seltavik.jkehrvip.modules.me.report.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The items of one examination module with the doctor's summary of it.
 */
public class ExaItemDetailData extends BaseResponse<ExaItemDetailData> {
    private String summary;
    private List<ExaItem> exaItems;

    public String getSummary() {
        return summary;
    }

    public List<ExaItem> getExaItems() {
        return exaItems;
    }
}
