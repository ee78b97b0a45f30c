package com.seltavik.jkehrvip.modules.me.archives.model;

/**
 * One heart-rate reading; sourceType 1 marks one taken as an electrocardiogram, whose report page
 * is urlElect.
 */
public class ElectRecord extends VitalSignRecord {
    private int sourceType;
    private String urlElect;

    public int getSourceType() {
        return sourceType;
    }

    public String getUrlElect() {
        return urlElect;
    }
}
