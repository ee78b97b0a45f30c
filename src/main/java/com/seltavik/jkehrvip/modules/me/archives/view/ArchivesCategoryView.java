package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthItem;

import java.util.List;

/**
 * The archive overview: which sections are filled in, the newest vital signs, and the basic-info
 * dialog asked for while weight, sex or height is missing.
 */
public interface ArchivesCategoryView extends BaseView {

    void setHealthStatus(List<HealthItem> healthItemList);

    void setVitalSignNewInfo(VitalSignInfo vitalSignInfo);

    void showBasicInfoDialog(String weight, String sex, String height);

    void dismissInfoDialog();
}
