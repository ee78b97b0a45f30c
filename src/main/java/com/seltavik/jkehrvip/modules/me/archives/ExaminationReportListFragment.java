/*
 * Shows one type of examination report as a three-column grid in which each day's header row takes
 * the whole width. The type comes from the argument that ExaminationReportActivity sets. Loading
 * is requested from the presenter on first load, on pull-down and on an ArchiveTypeEntry event
 * with the same type. The presenter replies through setExaminationReports or setEmptyView, plus
 * refreshComplete. The sections field must match what the adapter holds, since the span lookup and
 * browse both index it by adapter position.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.me.archives.adapter.ExaminationReportAdapter;
import com.seltavik.jkehrvip.modules.me.archives.model.Picture;
import com.seltavik.jkehrvip.modules.me.archives.model.SectionExaminationReport;
import com.seltavik.jkehrvip.modules.me.archives.presenter.ExaminationReportListPresenter;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchiveTypeEntry;
import com.seltavik.jkehrvip.modules.me.archives.view.ExaminationReportListView;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The examination-report images of the type given as the argument "examination_report_type", three
 * a row under a header for each day; pull down to reload, tap an image to browse them all. An
 * upload of this type (ArchiveTypeEntry) reloads the list.
 */
public class ExaminationReportListFragment extends BaseFragment<ExaminationReportListView, ExaminationReportListPresenter>
        implements ExaminationReportListView {
    /**
     * Grid columns: a header row uses all three and each image uses one.
     */
    private static final int SPAN = 3;

    @BindView(R.id.prl_report)
    SmartRefreshLayout mPrlReports;
    @BindView(R.id.rv_report)
    RecyclerView mRvReports;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    private ExaminationReportAdapter adapter;
    /**
     * Both setters keep this equal to the adapter's data.
     */
    private List<SectionExaminationReport> sections = new ArrayList<>();
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_list;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        // Reads the key that ExaminationReportActivity writes; without arguments the type is 0.
        type = arguments != null ? arguments.getInt(ExaminationReportActivity.EXTRA_EXAMINATION_REPORT_TYPE) : 0;
        adapter = new ExaminationReportAdapter(R.layout.adapter_case_report, R.layout.header_case_report, new ArrayList<>());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With sections [header, img, img, img, img], the header fills the first row,
                // three images fill the second, and the fourth image starts the third.
                return position < sections.size() && sections.get(position).isHeader ? SPAN : 1;
            }
        });
        mRvReports.setLayoutManager(layoutManager);
        mRvReports.setAdapter(adapter);
        // Clicks go through browse, which ignores headers.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> browse(position));
        mPrlReports.setOnRefreshListener(refreshLayout -> mPresenter.loadExaminationReportsByType(type));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        mPresenter.loadExaminationReportsByType(type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportUploaded(ArchiveTypeEntry archiveType) {
        // Only an upload of this fragment's type reloads it; the other tab stays as it is.
        if (archiveType.getType() == type) {
            mPresenter.loadExaminationReportsByType(type);
        }
    }

    @Override
    public void refreshComplete() {
        // Stops the pull spinner at once and reports success.
        mPrlReports.finishRefresh(0, true);
    }

    @Override
    public void setEmptyView() {
        // A new empty list replaces sections, so browse and the span lookup see none of the old
        // items.
        sections = new ArrayList<>();
        adapter.setExaminationReports(sections);
        mRvReports.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void setExaminationReports(List<SectionExaminationReport> sectionExaminationReports) {
        sections = sectionExaminationReports;
        adapter.setExaminationReports(sectionExaminationReports);
        mTvEmpty.setVisibility(View.GONE);
        mRvReports.setVisibility(View.VISIBLE);
    }

    /** Opens the browser over every image of the list, at the one tapped. */
    private void browse(int position) {
        // A header, or a position past the end of the list, opens nothing.
        if (position >= sections.size() || sections.get(position).isHeader) {
            return;
        }
        ArrayList<Picture> pictures = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < sections.size(); i++) {
            SectionExaminationReport section = sections.get(i);
            if (section.isHeader) {
                continue;
            }
            if (i == position) {
                // The index counts images only. With [header, x, header, y, z], a tap on z at
                // position 4 gives current 2.
                current = pictures.size();
            }
            Picture picture = new Picture();
            picture.setUrl(section.t.getImgUrl());
            // The report's time is read as milliseconds and formatted as yyyy-MM-dd HH:mm for the
            // browser.
            picture.setTime(DateUtils.dateToString(new Date(section.t.getTime()), "yyyy-MM-dd HH:mm"));
            pictures.add(picture);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("pictures", pictures);
        // The browser opens at the tapped image's index in pictures.
        args.putInt("position", current);
        ActivityUtils.startActivity(getContext(), PictureBrowseActivity.class, args, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so no upload event reaches this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
