package com.seltavik.jkehrvip.modules.health.manager.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;

/**
 * The vital-sign hub: the newest signs, and the basic-info dialog asked for while weight, sex or
 * height is missing.
 */
public interface HealthManagerView extends BaseView {

    void setVitalSignNewInfo(VitalSignInfo vitalSignInfo);

    void showBasicInfoDialog(String weight, String sex, String height);

    void dismissInfoDialog();
}
