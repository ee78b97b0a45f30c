/*
 * Declares the two callbacks HealthPresenter uses to push the health summary and the latest vital
 * sign record onto the screen, on top of the loading and message calls from BaseView.
 */
package com.seltavik.jkehrvip.modules.health.main;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.main.data.HealthInfo;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;

public interface HealthView extends BaseView {

    void setHealthData(HealthInfo healthInfo);

    void setVitalSignNewInfo(VitalSignInfo vitalSignInfo);
}
