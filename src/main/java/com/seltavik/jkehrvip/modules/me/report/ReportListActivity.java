/*
 * Shows the user's reports in a pull-to-refresh RecyclerView and opens the detail screen when an
 * item is tapped. initView asks the presenter for the list, and the presenter answers through
 * setReportListData with the items and through refreshComplete to close the refresh header.
 * Pulling to refresh sends the same request again. setReportListData switches between the list and
 * an empty-state frame.
 */
package com.seltavik.jkehrvip.modules.me.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.report.model.ReportListResult;
import com.seltavik.jkehrvip.modules.me.report.adapter.ReportListAdapter;
import com.seltavik.jkehrvip.modules.me.report.view.ReportListView;
import com.seltavik.jkehrvip.modules.me.report.presenter.ReportListPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

/**
 * 报告列表页
 */
public class ReportListActivity extends BaseActivity<ReportListView, ReportListPresenter> implements ReportListView {
    @BindView(R.id.prl_report_list)
    SmartRefreshLayout mPrlReportList;
    @BindView(R.id.rv_report_list)
    RecyclerView mRcvReportList;
    @BindView(R.id.fl_empty)
    FrameLayout mFlEmptyView;
    @BindView(R.id.tv_net_error)
    TextView mTvNoData;

    /**
     * Created in initView and filled by setReportListData; the item click listener is also
     * registered on it.
     */
    private ReportListAdapter adapter;

    /**
     * 打开报告详情页面
     */
    private void openReportDetail(int id) {
        Bundle bundle = new Bundle();
        // The id is passed to ReportDetailActivity in the extras bundle under the key REPORT_ID.
        bundle.putInt("REPORT_ID", id);
        ActivityUtils.startActivity(this, ReportDetailActivity.class, bundle, true);
    }

    /**
     * 加载报告列表
     */
    private void loadReportList(RefreshLayout refreshLayout) {
        // The refreshLayout argument is not used here. The header closes later through
        // refreshComplete, which the presenter calls on both success and failure.
        presenter.getReportListData();
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        mPrlReportList.setOnRefreshListener(refreshLayout -> loadReportList(refreshLayout));
        adapter.setItemClickListener(id -> openReportDetail(id));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_list;
    }

    @Override
    protected void initTitle() {
        setupTitleBar(null, "我的报告", null);
    }

    @Override
    protected void initView() {
        presenter.getReportListData();
        adapter = new ReportListAdapter();
        mRcvReportList.setLayoutManager(new LinearLayoutManager(this));
        mRcvReportList.setAdapter(adapter);
        // Listeners are attached last because setItemClickListener needs the adapter created just
        // above.
        setListeners();
    }

    @Override
    public String getPageName() {
        return "我的报告";
    }

    @Override
    public void refreshComplete() {
        // Closes the refresh header after a 2000 ms delay and marks the refresh as successful,
        // even when the call comes from the presenter's failure path.
        mPrlReportList.finishRefresh(2000, true);
    }

    @Override
    public void setReportListData(List<ReportListResult> data) {
        // If the list has items, the RecyclerView is shown and the items go to the adapter. If
        // CollectionUtils.isEmpty holds, the list is hidden, the empty frame is shown, and
        // mTvNoData gets the no-report message.
        if (!CollectionUtils.isEmpty(data)) {
            mRcvReportList.setVisibility(View.VISIBLE);
            mFlEmptyView.setVisibility(View.GONE);
            adapter.setReportListData(data);
        } else {
            mTvNoData.setText("您还没有体检报告哦~");
            mRcvReportList.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
