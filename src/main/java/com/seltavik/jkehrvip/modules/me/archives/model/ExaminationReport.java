package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The examination-report images of one type: list of {time (upload time in milliseconds), imgUrl}.
 * index is the image's place within its day, set when the list is grouped.
 */
public class ExaminationReport extends BaseResponse<ExaminationReport> {
    private List<ExaminationReport> list;
    private long time;
    private String imgUrl;
    private int index;

    public List<ExaminationReport> getList() {
        return list;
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
