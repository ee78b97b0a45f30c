package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The member's readings of one vital sign, newest first: list of {value, unit, surveyDate}.
 */
public class VitalSignRecord extends BaseResponse<VitalSignRecord> {
    private List<VitalSignRecord> list;
    private String value;
    private String unit;
    private String surveyDate;

    public List<VitalSignRecord> getList() {
        return list;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getSurveyDate() {
        return surveyDate;
    }
}
