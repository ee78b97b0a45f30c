/*
 * Lists the user's exam reports in a pull-to-refresh RecyclerView and opens each report by its
 * file type. The presenter fetches the list on start, on pull-down, and whenever a ReportExtras
 * event is posted. It answers through setReportListData, which swaps between the list and an empty
 * view, and through refreshComplete, which ends the pull animation. The EventBus registration made
 * in initData is released in onDestroy.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.health.report.constant.ReportExtras;
import com.seltavik.jkehrvip.modules.health.report.adapter.ReportListAdapter;
import com.seltavik.jkehrvip.modules.health.report.model.PhysicalReport;
import com.seltavik.jkehrvip.modules.health.report.view.ReportListView;
import com.seltavik.jkehrvip.modules.health.report.presenter.ReportListPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 体检报告列表
 */
public class ReportListActivity extends BaseActivity<ReportListView, ReportListPresenter> implements ReportListView {

    @BindView(R.id.prl_report_list)
    SmartRefreshLayout mPrlReportList;
    @BindView(R.id.rv_report_list)
    RecyclerView mRcvReportList;
    @BindView(R.id.fl_empty)
    FrameLayout mFlEmptyView;
    @BindView(R.id.tv_error_msg)
    TextView mTvNoData;

    //体检列表适配器
    private ReportListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_list;
    }

    @Override
    protected void initViews() {
        initTitleBar(null, "我的报告", null);
    }

    @Override
    protected void initData() {
        // Registered here once per instance and unregistered in onDestroy; EventBus rejects a
        // second register of the same subscriber.
        EventBus.getDefault().register(this);
        mPresenter.getReportListData();
        // One adapter serves the whole life of the activity; each load replaces its data through
        // setReportListData.
        adapter = new ReportListAdapter();
        mRcvReportList.setLayoutManager(new LinearLayoutManager(this));
        mRcvReportList.setAdapter(adapter);
        bindListeners();
    }

    @Override
    public String getPageName() {
        return "我的报告";
    }

    private void bindListeners() {
        mPrlReportList.setOnRefreshListener(refreshLayout -> refreshReportList(refreshLayout));
        // The adapter reports the clicked report's file type and id.
        adapter.setItemClickListener((fileType, reportId) -> openReportByType(fileType, reportId));
    }

    /**
     * 刷新体检列表
     */
    private void refreshReportList(RefreshLayout refreshLayout) {
        // The refresh layout argument is unused; the spinner is stopped later by refreshComplete.
        mPresenter.getReportListData();
    }

    /**
     * 根据体检type选择查看方式
     */
    private void openReportByType(int fileType, int reportId) {
        Bundle bundle;
        Class clazz;
        // Type 0 opens the structured detail screen and type 1 opens the picture list. For
        // example, type 1 with id 42 starts ReportPicListActivity with REPORT_ID 42. Any other
        // type does nothing.
        switch (fileType) {
            case 0:
                bundle = new Bundle();
                bundle.putInt("REPORT_ID", reportId);
                clazz = ReportDetailActivity.class;
                break;
            case 1:
                bundle = new Bundle();
                bundle.putInt("REPORT_ID", reportId);
                clazz = ReportPicListActivity.class;
                break;
            default:
                return;
        }
        ActivityUtils.startActivity(this, clazz, bundle, true);
    }


    /**
     * 打开新增体检
     */
    @OnClick(R.id.fl_report_add)
    public void onAddClick() {
        ActivityUtils.startActivity(this, ReportAddActivity.class, null, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, pairing with the register in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted ReportExtras reloads the list; with no threadMode given, EventBus calls this on
     * the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(ReportExtras extras) {
        mPresenter.getReportListData();
    }

    @Override
    public void refreshComplete() {
        // Stops the refresh animation after a 2000 ms delay and marks it as successful.
        mPrlReportList.finishRefresh(2000, true);
    }

    @Override
    public void setReportListData(List<PhysicalReport> data) {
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
