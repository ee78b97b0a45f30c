/*
 * Gson fills each field from the header response under the key named in its @SerializedName, and
 * with no setters a parsed object is read-only. The message shown on failure comes from its
 * BaseResponse part. HomePresenter.pullHomeHeaderInfo passes the object whole to
 * HomeView.setHomeHeaderInfo.
 */
package com.seltavik.jkehrvip.modules.home.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The head of the 今日 tab: today's solar and lunar date, a motto with its author over a
 * background picture, and the article the header opens.
 */
public class HomeHeaderInfo extends BaseResponse<HomeHeaderInfo> {

    /**
     * A key missing from the JSON leaves its field null, so any getter here may return null.
     */
    @SerializedName("backgroundImg")
    private String backgroundImg;

    /**
     * The solar and lunar date parts stay separate strings, as sent, and are never parsed into
     * numbers.
     */
    @SerializedName("solarDay")
    private String solarDay;

    @SerializedName("solarYear")
    private String solarYear;

    @SerializedName("solarMonth")
    private String solarMonth;

    @SerializedName("lunarYear")
    private String lunarYear;

    @SerializedName("lunarMonth")
    private String lunarMonth;

    @SerializedName("lunarDay")
    private String lunarDay;

    @SerializedName("motto")
    private String motto;

    @SerializedName("author")
    private String author;

    @SerializedName("detailUrl")
    private String detailUrl;

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getSolarDay() {
        return solarDay;
    }

    public String getSolarYear() {
        return solarYear;
    }

    public String getSolarMonth() {
        return solarMonth;
    }

    public String getLunarYear() {
        return lunarYear;
    }

    public String getLunarMonth() {
        return lunarMonth;
    }

    public String getLunarDay() {
        return lunarDay;
    }

    public String getMotto() {
        return motto;
    }

    public String getAuthor() {
        return author;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
