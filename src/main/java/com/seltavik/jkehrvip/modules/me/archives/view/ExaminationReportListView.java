/*
 * Callbacks for the examination-report list screen: ending a pull-to-refresh, showing the empty
 * state, and the day-grouped rows to display.
 */
package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.SectionExaminationReport;

import java.util.List;

public interface ExaminationReportListView extends BaseView {

    void refreshComplete();

    void setEmptyView();

    void setExaminationReports(List<SectionExaminationReport> sectionExaminationReports);
}
