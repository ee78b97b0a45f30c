/*
 * Lists the member's 3D body-scan reports. initData asks the presenter once and pull-down asks
 * again. The presenter answers with set3DReportData or setEmptyView and calls onRefreshComplete to
 * stop the spinner. set3DReportData shows the list only when there are reports; otherwise it shows
 * the default empty text.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.archives.adapter.VitalSignRecordAdapter;
import com.seltavik.jkehrvip.modules.me.archives.model.FitTest3DReport;
import com.seltavik.jkehrvip.modules.me.archives.presenter.FitTest3DReportPresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.FitTest3DReportView;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.List;

/**
 * The member's 3D body-scan reports, name and date, newest first; pull down to reload.
 */
public class FitTest3DReportActivity extends BaseActivity<FitTest3DReportView, FitTest3DReportPresenter>
        implements FitTest3DReportView {

    private SmartRefreshLayout mPrlReports;
    private ListView mLvReports;
    private TextView mTvEmpty;
    private VitalSignRecordAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fit_test_3d_report;
    }

    @Override
    public String getPageName() {
        return "3D体测报告";
    }

    @Override
    protected void initView() {
        initTitleBar(null, "3D体测报告", null);
        mPrlReports = findViewById(R.id.prl_3d_report);
        mLvReports = findViewById(R.id.lv_3d_report);
        mTvEmpty = findViewById(R.id.tv_empty);
        adapter = new VitalSignRecordAdapter();
        mLvReports.setAdapter(adapter);
        // Pull-down repeats the same request, and onRefreshComplete ends it.
        mPrlReports.setOnRefreshListener(refreshLayout -> mPresenter.pull3DReportData());
    }

    @Override
    protected void initData() {
        mPresenter.pull3DReportData();
    }

    @Override
    public void onRefreshComplete() {
        // Ends the pull animation with no delay and marks it a success.
        mPrlReports.finishRefresh(0, true);
    }

    @Override
    public void set3DReportData(List<FitTest3DReport> reports) {
        // An empty result shows the default text. The adapter is not cleared then; its old rows
        // just stay hidden behind the empty view.
        if (CollectionUtils.isEmpty(reports)) {
            setEmptyView(null);
        } else {
            mTvEmpty.setVisibility(View.GONE);
            mLvReports.setVisibility(View.VISIBLE);
            adapter.set3DReportData(reports);
        }
    }

    /** Shows the message, or the plain "no reports" text when there is none. */
    @Override
    public void setEmptyView(String message) {
        // Passing null, as set3DReportData does, gives 暂无3D体测报告.
        mTvEmpty.setText(message != null ? message : "暂无3D体测报告");
        mTvEmpty.setVisibility(View.VISIBLE);
        mLvReports.setVisibility(View.GONE);
    }
}
