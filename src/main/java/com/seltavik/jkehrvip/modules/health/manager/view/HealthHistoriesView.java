/*
 * View contract a presenter calls to hand the screen the list of health-status items it should
 * show.
 */
package com.seltavik.jkehrvip.modules.health.manager.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthItem;

import java.util.List;

public interface HealthHistoriesView extends BaseView {

    void setHealthStatus(List<HealthItem> healthItemList);
}
