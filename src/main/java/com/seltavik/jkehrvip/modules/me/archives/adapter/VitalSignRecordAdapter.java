/*
 * Lists either vital-sign readings or 3D test reports in one row layout, keeping whichever set was
 * given last in a single Object list. Each typed setter funnels into set3DReportData or
 * setRecordData, which clear the list, refill it and notify the view. getView picks the row text
 * by runtime type: readings show value with unit and the survey date, and other rows are read as
 * FitTest3DReport.
 */
package com.seltavik.jkehrvip.modules.me.archives.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodSugarRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.ElectRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.FitTest3DReport;
import com.seltavik.jkehrvip.modules.me.archives.model.Report3D;
import com.seltavik.jkehrvip.modules.me.archives.model.VitalSignRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.WeightRecord;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class VitalSignRecordAdapter extends BaseAdapter {

    /**
     * Stays null until the first set3DReportData or record-list call; until then getCount reports 0.
     */
    private List<Object> records;

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects records to have been set, since it reads the list directly.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(SeltaVikVipApplication.getContext())
                    .inflate(R.layout.adapter_health_vital_sign_record, parent, false);
        }
        TextView tvVitalSignNum = ViewHolderUtils.get(view, R.id.tv_vital_sign_num); //名称
        TextView tvRecordTime = ViewHolderUtils.get(view, R.id.tv_record_time);  //检测时间
        TextView tvHeartRateDetail = ViewHolderUtils.get(view, R.id.tv_heart_rate_detail);  //心率
        Object record = records.get(position);
        if (record instanceof VitalSignRecord) {
            VitalSignRecord reading = (VitalSignRecord) record;
            // Value and unit are joined with no separator between them.
            tvVitalSignNum.setText(reading.getValue() + reading.getUnit());
            tvRecordTime.setText(reading.getSurveyDate());  //检测时间
        } else {
            // The setters only insert VitalSignRecord subtypes or FitTest3DReport objects, so
            // anything failing the first check is a 3D report here.
            tvVitalSignNum.setText(((FitTest3DReport) record).getTcName());
            tvRecordTime.setText(((FitTest3DReport) record).getCreatData());  //检测时间
        }
        // Hidden on every bind, so no row of this adapter ever shows the heart-rate detail view.
        tvHeartRateDetail.setVisibility(View.GONE);
        return view;
    }

    /**
     * 更新3D报告集合
     */
    public void set3DReportData(List<FitTest3DReport> fitTest3DReports) {
        // A null list is ignored and the current rows stay shown.
        if (fitTest3DReports == null) {
            return;
        }
        if (records == null) {
            records = new ArrayList<>();
        }
        records.clear();
        records.addAll(fitTest3DReports);
        notifyDataSetChanged();
    }

    public void set3DReportData(int recordType, List<Report3D> reports) {
        // Copying into an ArrayList of FitTest3DReport compiles only because Report3D is a
        // FitTest3DReport subtype, so these rows take the 3D branch in getView.
        set3DReportData(reports == null ? null : new ArrayList<FitTest3DReport>(reports));
    }

    public void setBloodPressRecordData(int recordType, List<VitalSignRecord> readings) {
        // Each record setter passes a list whose element type extends VitalSignRecord, as the
        // wildcard on setRecordData requires, so all these rows take the reading branch in
        // getView.
        setRecordData(readings);
    }

    public void setBloodSugarRecordData(int recordType, List<BloodSugarRecord> readings) {
        setRecordData(readings);
    }

    public void setBodyFatRecordData(int recordType, List<VitalSignRecord> readings) {
        setRecordData(readings);
    }

    public void setHeartRateRecordData(int recordType, List<ElectRecord> readings) {
        setRecordData(readings);
    }

    public void setWeightRecordData(int recordType, List<WeightRecord> readings) {
        setRecordData(readings);
    }

    /**
     * 更新生命体征数据集合
     */
    private void setRecordData(List<? extends VitalSignRecord> readings) {
        // Readings must not be null here, because addAll is called without the null check that
        // set3DReportData makes.
        if (records == null) {
            records = new ArrayList<>();
        }
        records.clear();
        records.addAll(readings);
        notifyDataSetChanged();
    }

}
