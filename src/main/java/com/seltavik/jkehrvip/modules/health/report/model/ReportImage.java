package com.seltavik.jkehrvip.modules.health.report.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The pictures of an uploaded report: list of {imgUrl, uploadTime ("yyyy-MM-dd HH:mm")}.
 */
public class ReportImage extends BaseResponse<ReportImage> {
    private List<ReportImage> list;
    private String imgUrl;
    private String uploadTime;

    public List<ReportImage> getList() {
        return list;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUploadTime() {
        return uploadTime;
    }
}
