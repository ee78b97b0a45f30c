package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The examination-report screen; an upload only shows loading and its outcome.
 */
public interface ExaminationReportView extends BaseView {
}
