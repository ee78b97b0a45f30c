package com.seltavik.jkehrvip.modules.health.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface ReportAddView extends BaseView {

    /** The report was saved on the server. */
    void addReportSuccess();
}
