/*
 * Contract of the examination-module screen: the presenter hands over one module's items and
 * summary together.
 */
package com.seltavik.jkehrvip.modules.me.report.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.report.model.ExaItemDetailData;

public interface ExaItemDetailView extends BaseView {

    void setExaItemDetail(ExaItemDetailData data);
}
