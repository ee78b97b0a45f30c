/*
 * Shows a list of readings that VitalSignDetailPresenter fetches for the sign in type. initData
 * wires the list adapter and pull-to-refresh, then asks the presenter. The presenter answers
 * through refreshComplete and setVitalSignRecords, which refill the records list that
 * RecordAdapter reads and switch between the list and the empty text.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.archives.model.VitalSignRecord;
import com.seltavik.jkehrvip.modules.me.archives.presenter.VitalSignDetailPresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.VitalSignDetailView;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's readings of one vital sign, newest first; pull down to reload. The extras are
 * "title" and "type" (1 blood pressure, 2 body fat, 3 heart rate, 4 blood sugar, 5 weight, 6
 * sport, 7 sleep); the callers also send "physical_signs_type", the same sign in another
 * numbering, which this screen does not need.
 */
public class VitalSignDetailActivity extends BaseActivity<VitalSignDetailView, VitalSignDetailPresenter>
        implements VitalSignDetailView {

    private SmartRefreshLayout mPrlRecords;
    private ListView mLvRecords;
    private TextView mTvEmpty;
    /**
     * The adapter's only data source; it is refilled in place, never replaced, so the adapter
     * keeps seeing the current rows.
     */
    private final List<VitalSignRecord> records = new ArrayList<>();
    private RecordAdapter adapter;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vital_sign_detail;
    }

    @Override
    public String getPageName() {
        return "体征详情";
    }

    @Override
    protected void loadIntentData() {
        // Without the extra the screen asks for blood pressure (1).
        type = getIntent().getIntExtra("type", 1);
        initTitleBar(null, getIntent().getStringExtra("title"), null);
    }

    @Override
    protected void initData() {
        mPrlRecords = findViewById(R.id.prl_vital_sign_records);
        mLvRecords = findViewById(R.id.lv_vital_sign_records);
        mTvEmpty = findViewById(R.id.tv_empty);
        adapter = new RecordAdapter();
        mLvRecords.setAdapter(adapter);
        // A pull reloads the same type, and the presenter's answer is what closes the refresh.
        mPrlRecords.setOnRefreshListener(refreshLayout -> mPresenter.getVitalSignRecords(type));
        mPresenter.getVitalSignRecords(type);
    }

    @Override
    public void refreshComplete() {
        // Closes the refresh at once and reports it as successful; the presenter calls this on
        // failure as well as on success.
        mPrlRecords.finishRefresh(0, true);
    }

    @Override
    public void setVitalSignRecords(List<VitalSignRecord> list) {
        // Cleared first so that a null or empty answer leaves no old rows behind and brings up the
        // empty text.
        records.clear();
        if (!CollectionUtils.isEmpty(list)) {
            records.addAll(list);
        }
        adapter.notifyDataSetChanged();
        mTvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        mLvRecords.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, instead of inflating a new layout.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_health_vital_sign_record, parent, false);
            // Each row shows value and unit joined by a space (value 72, unit bpm gives "72 bpm"),
            // with the survey date below.
            VitalSignRecord record = records.get(position);
            ((TextView) view.findViewById(R.id.tv_vital_sign_num)).setText(record.getValue() + " " + record.getUnit());
            ((TextView) view.findViewById(R.id.tv_record_time)).setText(record.getSurveyDate());
            // The row layout carries a heart-rate detail view, which is hidden in every row here.
            view.findViewById(R.id.tv_heart_rate_detail).setVisibility(View.GONE);
            return view;
        }
    }
}
