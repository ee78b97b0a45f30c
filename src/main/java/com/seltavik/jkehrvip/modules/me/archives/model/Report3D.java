package com.seltavik.jkehrvip.modules.me.archives.model;

/**
 * A 3D body-scan report as the record screen opens it: the report page's address and the scan it
 * shows (device and scan id) besides the name and date of {@link FitTest3DReport}.
 */
public class Report3D extends FitTest3DReport {
    private String htmlUrl;
    private String deviceId;
    private String scanId;

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getScanId() {
        return scanId;
    }
}
