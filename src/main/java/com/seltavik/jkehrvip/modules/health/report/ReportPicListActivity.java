/*
 * Shows a report's images in a two-column grid, refreshes them on pull-down and opens a picture
 * browser at the tapped image. initViews sets up the grid, spacing, an empty adapter and the
 * listeners, and initData then reads REPORT_ID from the launching Intent and asks the presenter to
 * load. The presenter answers through the ReportPicListView callbacks: setCaseReports fills both
 * the adapter and a local copy, and refreshComplete stops the refresh animation. The local copy is
 * what onItemClick turns into Picture objects, so the browser sees the same list, in the same
 * order, that the grid shows.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.health.report.adapter.ReportPicListAdapter;
import com.seltavik.jkehrvip.modules.health.report.model.ReportImage;
import com.seltavik.jkehrvip.modules.health.report.view.ReportPicListView;
import com.seltavik.jkehrvip.modules.health.report.presenter.ReportPicListPresenter;
import com.seltavik.jkehrvip.modules.me.archives.PictureBrowseActivity;
import com.seltavik.jkehrvip.modules.me.archives.model.Picture;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ReportPicListActivity
        extends BaseActivity<ReportPicListView, ReportPicListPresenter> implements ReportPicListView {


    @BindView(R.id.prl_report_pics)
    SmartRefreshLayout mPrlReportPics;
    @BindView(R.id.rv_report_pics)
    RecyclerView mRvReportPics;

    private ReportPicListAdapter mReportPicAdapter;

    /**
     * Report id from the Intent, 0 when the extra is missing; kept so pull-to-refresh reloads the
     * same report.
     */
    private int mReportId;

    /**
     * Null until the first setCaseReports call; onItemClick iterates it to build the browser's
     * list.
     */
    private List<ReportImage> mReportPics;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_pics;
    }

    @Override
    protected void initViews() {
        initTitleBar(null, "体检报告",null);
        //添加recyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRvReportPics.setLayoutManager(layoutManager);
        //添加View Decoration
        addSpacingDecoration(mRvReportPics);
        // The adapter starts with no data and gets rows only through setReportPicListData.
        mReportPicAdapter = new ReportPicListAdapter(null);
        mRvReportPics.setAdapter(mReportPicAdapter);
        //set listeners
        setListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        //提取传递过来的reportId
        mReportId = intent.getIntExtra("REPORT_ID", 0);

        mPresenter.loadCaseReportsByType(mReportId);
    }

    @Override
    public String getPageName() {
        return null;
    }

    private void addSpacingDecoration(final RecyclerView recyclerView) {
        // Only adds spacing when the list has no decoration yet, so calling this again does not
        // stack gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            Spacing spacing = new Spacing();
            // A single 3 dp value, converted to pixels, is used for both the vertical and
            // horizontal gaps.
            final int spacingValue = ScreenUtils.dptoPx(3, this);
            spacing.setVertical(spacingValue);
            spacing.setHorizontal(spacingValue);
            SpacingItemDecoration decoration = new SpacingItemDecoration(spacing);
            recyclerView.addItemDecoration(decoration);
        }
    }

    private void setListeners() {
        mPrlReportPics.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        mReportPicAdapter.setOnItemClickListener((adapter, view, position) ->
                onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Returns early when the adapter has no item at the tapped position.
        ReportImage reportImage = (ReportImage) mReportPicAdapter.getItem(position);
        if(reportImage == null) {
            return;
        }
        ArrayList<Picture> pictures = new ArrayList<>();
        for (ReportImage image : mReportPics) {
            // Each Picture copies the image URL and upload time, one per entry of mReportPics in
            // the same order, so the tapped position also indexes this list.
            Picture picture = Picture.CREATOR.createFromParcel(Parcel.obtain());
            picture.setUrl(image.getImgUrl());
            picture.setTime(image.getUploadTime());
            pictures.add(picture);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("pictures", pictures);
        // The browser opens at the tapped index. This lines up because the grid and mReportPics
        // are filled from the same list.
        args.putInt("position", position);
        ActivityUtils.startActivity(this, PictureBrowseActivity.class, args, true);

    }

    private void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadCaseReportsByType(mReportId);
    }

    @Override
    public void refreshComplete() {
        //结束刷新动画
        mPrlReportPics.finishRefresh(2000, true);
    }

    @Override
    public void setCaseReports(List<ReportImage> reportPics) {
        // A new list is created when the copy is null or empty. Clear plus addAll then replaces
        // the contents, so 5 old images and 3 new ones leave 3.
        if (CollectionUtils.isEmpty(mReportPics)) {
            mReportPics = new ArrayList<>();
        }
        mReportPics.clear();
        mReportPics.addAll(reportPics);
        //设置recyclerView
        mReportPicAdapter.setReportPicListData(reportPics);
    }
}
