package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthHistory;

/**
 * An editor of one history section. finishAcitivty (so spelt by the presenter) closes it after a
 * save.
 */
public interface HealthHistoryView extends BaseView {

    void setHealthHistoryData(HealthHistory healthHistory);

    void finishAcitivty();
}
