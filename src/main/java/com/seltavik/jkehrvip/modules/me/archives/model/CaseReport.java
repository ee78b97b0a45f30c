package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The case-report images of one type: caseReportList of {time (upload time in milliseconds),
 * imgUrl}. index is the image's place within its day, set when the list is grouped.
 */
public class CaseReport extends BaseResponse<CaseReport> {
    private List<CaseReport> caseReportList;
    private long time;
    private String imgUrl;
    private int index;

    public List<CaseReport> getCaseReportList() {
        return caseReportList;
    }

    public long getTime() {
        return time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
