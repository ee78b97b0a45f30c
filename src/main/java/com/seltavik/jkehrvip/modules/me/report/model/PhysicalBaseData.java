package com.seltavik.jkehrvip.modules.me.report.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The summary of one physical examination: who (name, sex 0 man / 1 woman), when, the general
 * values (physicalsg height cm, physicalszy diastolic and physicalssy systolic pressure mmHg,
 * physicaltz weight kg, physicaltzzs body-mass index, physicalmb pulse per minute), and the
 * addresses of the PDF report and of the two explanation pages (physicalReading: the abnormal
 * values explained; physicalResult: the overall advice).
 */
public class PhysicalBaseData extends BaseResponse<PhysicalBaseData> {
    private int physicalSex;
    private String pdfUrl;
    private String physicalName;
    private String physicalDate;
    private String physicalsg;
    private String physicalszy;
    private String physicalssy;
    private String physicaltz;
    private String physicaltzzs;
    private String physicalmb;
    private String physicalReading;
    private String physicalResult;

    public int getPhysicalSex() {
        return physicalSex;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public String getPhysicalDate() {
        return physicalDate;
    }

    public String getPhysicalsg() {
        return physicalsg;
    }

    public String getPhysicalszy() {
        return physicalszy;
    }

    public String getPhysicalssy() {
        return physicalssy;
    }

    public String getPhysicaltz() {
        return physicaltz;
    }

    public String getPhysicaltzzs() {
        return physicaltzzs;
    }

    public String getPhysicalmb() {
        return physicalmb;
    }

    public String getPhysicalReading() {
        return physicalReading;
    }

    public String getPhysicalResult() {
        return physicalResult;
    }
}
