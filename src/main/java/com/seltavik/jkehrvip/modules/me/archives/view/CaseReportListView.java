/*
 * Callbacks for the case-report list screen: ending a pull-to-refresh, showing the empty state,
 * and the day-grouped rows to display.
 */
package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.SectionCaseReport;

import java.util.List;

public interface CaseReportListView extends BaseView {

    void refreshComplete();

    void setEmptyView();

    void setCaseReports(List<SectionCaseReport> sectionCaseReports);
}
