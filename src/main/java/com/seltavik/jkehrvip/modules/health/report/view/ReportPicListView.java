/*
 * View contract for a report's pictures; refreshComplete comes before the pictures or an error
 * message on each answer.
 */
package com.seltavik.jkehrvip.modules.health.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.report.model.ReportImage;

import java.util.List;

public interface ReportPicListView extends BaseView {

    void refreshComplete();

    void setCaseReports(List<ReportImage> reportPics);
}
