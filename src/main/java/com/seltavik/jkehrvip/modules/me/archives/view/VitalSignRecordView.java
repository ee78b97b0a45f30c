/*
 * Contract through which the presenter fills the vital-sign records screen: blood sugar and weight
 * arrive as lists, while blood pressure, body fat and heart rate come as one record each. 3D
 * reports also arrive as a list, and setEmptyView takes a chart address instead of records.
 */
package com.seltavik.jkehrvip.modules.me.archives.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodPressRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodSugarRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.BodyFatRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.HeartRateRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.Report3D;
import com.seltavik.jkehrvip.modules.me.archives.model.WeightRecord;

import java.util.List;

public interface VitalSignRecordView extends BaseView {

    int getDataSourceCount();

    void onRefreshComplete();

    void set3DReportData(List<Report3D> reports);

    void setBloodPressRecord(BloodPressRecord bloodPressRecord);

    void setBloodSugarRecord(List<BloodSugarRecord> bloodSugarRecordList);

    void setBodyFatRecord(BodyFatRecord bodyFatRecord);

    void setEmptyView(String chartUrl);

    void setHeartRateRecord(HeartRateRecord heartRateRecord);

    void setWeightRecord(List<WeightRecord> weightRecordList);
}
