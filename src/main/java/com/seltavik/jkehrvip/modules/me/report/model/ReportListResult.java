/*
 * One class covers both levels of the answer: getList on the outer object gives the reports, and
 * each report is read for its id, name, date and organisation, as ReportListAdapter does.
 */
package com.seltavik.jkehrvip.modules.me.report.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The member's physical examination reports: list of {physicalId, physicalName, physicalDate,
 * physicalOrganization}.
 */
public class ReportListResult extends BaseResponse<ReportListResult> {
    private List<ReportListResult> list;
    /**
     * The id ReportListAdapter hands to its click listener.
     */
    private int physicalId;
    private String physicalName;
    private String physicalDate;
    private String physicalOrganization;

    public List<ReportListResult> getList() {
        return list;
    }

    public int getPhysicalId() {
        return physicalId;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public String getPhysicalDate() {
        return physicalDate;
    }

    public String getPhysicalOrganization() {
        return physicalOrganization;
    }
}
