/*
 * Contract of the report detail screen, filled by three separate calls: the examination summary,
 * its list of modules, and the path of the downloaded PDF.
 */
package com.seltavik.jkehrvip.modules.me.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.report.model.PhysicalBaseData;
import com.seltavik.jkehrvip.modules.me.report.model.PhysicalModel;

public interface ReportDetailView extends BaseView {

    void setPhysicalBaseData(PhysicalBaseData data);

    void setPhysicalModelData(PhysicalModel data);

    /** The report's PDF, downloaded to this file. */
    void showPdfReport(String filePath);
}
