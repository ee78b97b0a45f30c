/*
 * View contract ReportDetailPresenter drives: the report's base data, its module list, and the
 * local path of the PDF once its download completes.
 */
package com.seltavik.jkehrvip.modules.health.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.report.bean.PhysicalBaseData;
import com.seltavik.jkehrvip.modules.health.report.bean.PhysicalModel;

public interface ReportDetailView extends BaseView {

    void setPhysicalBaseData(PhysicalBaseData data);

    void setPhysicalModelData(PhysicalModel data);

    /** The report's PDF, downloaded to this file. */
    void showPdfReport(String path);
}
