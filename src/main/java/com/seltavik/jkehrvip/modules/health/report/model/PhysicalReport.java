package com.seltavik.jkehrvip.modules.health.report.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The member's examination reports: list of {physicalId, createType (0 an examination the
 * server holds in detail, 1 a report the member uploaded as pictures), physicalSex (0 man, 1
 * woman), physicalName, physicalDate ("yyyy-MM-dd HH:mm"), physicalIdnumber,
 * physicalOrganization}.
 */
public class PhysicalReport extends BaseResponse<PhysicalReport> {
    private List<PhysicalReport> list;
    private int physicalId;
    private int createType;
    private int physicalSex;
    private String physicalName;
    private String physicalDate;
    private String physicalIdnumber;
    private String physicalOrganization;

    public List<PhysicalReport> getList() {
        return list;
    }

    public int getPhysicalId() {
        return physicalId;
    }

    public int getCreateType() {
        return createType;
    }

    public int getPhysicalSex() {
        return physicalSex;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public String getPhysicalDate() {
        return physicalDate;
    }

    public String getPhysicalIdnumber() {
        return physicalIdnumber;
    }

    public String getPhysicalOrganization() {
        return physicalOrganization;
    }
}
