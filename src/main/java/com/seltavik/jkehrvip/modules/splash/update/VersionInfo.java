/*
 * Holds a version record read from a server response. Gson fills each field from the JSON key
 * named in its @SerializedName. Callers read the values through plain getters, and the setters let
 * the fields be set directly.
 */
package com.seltavik.jkehrvip.modules.splash.update;

import com.google.gson.annotations.SerializedName;

import com.seltavik.jkehrvip.http.BaseResponse;

public class VersionInfo extends BaseResponse<VersionInfo> {
    /**
     * Each annotation ties its field to a JSON key, so renaming the Java field leaves parsing
     * unchanged, while changing the string breaks it.
     */
    @SerializedName("description")
    private String description;
    @SerializedName("fileUrl")
    private String fileUrl;
    @SerializedName("level")
    private int level;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("versionName")
    private String versionName;

    public String getDescription() {
        return this.description;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }


    public int getLevel() {
        return this.level;
    }


    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
