package com.seltavik.jkehrvip.modules.headlines.list.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * One page of the headlines: its type says how many news it shows (1 one, 2 three, 3 four). The
 * same class is the list response, whose "list" holds the pages of one request and totalPage the
 * number of requests the whole list takes.
 */
public class HeadlineItem extends BaseResponse<HeadlineItem> {

    @SerializedName("list")
    private List<HeadlineItem> list;

    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName("type")
    private int type;

    @SerializedName("newsInfoDTOs")
    private List<NewsInfo> newsInfoDTOs;

    public List<HeadlineItem> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getType() {
        return type;
    }

    public List<NewsInfo> getNewsInfoDTOs() {
        return newsInfoDTOs;
    }
}
