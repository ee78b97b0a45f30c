package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The case-report screen; an upload only shows loading and its outcome.
 */
public interface CaseReportView extends BaseView {
}
