/*
 * Callbacks for the 3D body-scan report screen: ending a refresh, the reports to list, and an
 * empty state that takes a string.
 */
package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.FitTest3DReport;

import java.util.List;

public interface FitTest3DReportView extends BaseView {

    void onRefreshComplete();

    void set3DReportData(List<FitTest3DReport> reports);

    void setEmptyView(String message);
}
