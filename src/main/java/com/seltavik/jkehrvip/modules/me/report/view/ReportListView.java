/*
 * Contract of the report list screen: the presenter passes the reports and says when a refresh has
 * ended.
 */
package com.seltavik.jkehrvip.modules.me.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.report.model.ReportListResult;

import java.util.List;

public interface ReportListView extends BaseView {

    void refreshComplete();

    void setReportListData(List<ReportListResult> data);
}
