/*
 * View contract for the report list; the presenter calls refreshComplete before handing over data
 * or a message.
 */
package com.seltavik.jkehrvip.modules.health.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.report.model.PhysicalReport;

import java.util.List;

public interface ReportListView extends BaseView {

    void refreshComplete();

    void setReportListData(List<PhysicalReport> data);
}
