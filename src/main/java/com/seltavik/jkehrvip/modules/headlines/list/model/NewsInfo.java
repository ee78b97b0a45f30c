package com.seltavik.jkehrvip.modules.headlines.list.model;

import com.google.gson.annotations.SerializedName;

/**
 * One news of a headline page, with its picture in the three sizes the page layouts use and the
 * address of its article.
 */
public class NewsInfo {

    @SerializedName("title")
    private String title;

    @SerializedName("desp")
    private String desp;

    @SerializedName("source")
    private String source;

    @SerializedName("showTime")
    private String showTime;

    @SerializedName("imgFull")
    private String imgFull;

    @SerializedName("imgHalf")
    private String imgHalf;

    @SerializedName("imgQuarter")
    private String imgQuarter;

    @SerializedName("detailUrl")
    private String detailUrl;

    public String getTitle() {
        return title;
    }

    public String getDesp() {
        return desp;
    }

    public String getSource() {
        return source;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getImgFull() {
        return imgFull;
    }

    public String getImgHalf() {
        return imgHalf;
    }

    public String getImgQuarter() {
        return imgQuarter;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
