/*
 * Contract a vital-sign detail screen offers its presenter: a list of records to show, and a call
 * saying a refresh has ended.
 */
package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.VitalSignRecord;

import java.util.List;

public interface VitalSignDetailView extends BaseView {

    void refreshComplete();

    void setVitalSignRecords(List<VitalSignRecord> records);
}
