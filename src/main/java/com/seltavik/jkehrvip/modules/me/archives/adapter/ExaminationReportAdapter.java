/*
 * Shows examination reports as a sectioned list in which header rows carry a date and item rows an
 * image. The section library calls convertHead and convert by row kind, and these forward to
 * bindHeader and bindImage. setExaminationReports refills the inherited mData list in place, and
 * getExaminationReportCount counts its non-header entries.
 */
package com.seltavik.jkehrvip.modules.me.archives.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.archives.model.SectionExaminationReport;
import com.seltavik.jkehrvip.utils.DateUtils;

import java.text.ParseException;
import java.util.List;

/**
 * 体检报告Adapter
 */
public class ExaminationReportAdapter extends BaseSectionQuickAdapter<SectionExaminationReport, BaseViewHolder> {

    public ExaminationReportAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionExaminationReport item) {
        bindHeader(helper, item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionExaminationReport item) {
        bindImage(helper, item);
    }

    protected void bindHeader(BaseViewHolder helper, SectionExaminationReport sectionExaminationReport) {
        String header = sectionExaminationReport.header;
        // The header is parsed with the full yyyy M d pattern and printed as the year alone and as
        // month plus day. A ParseException is only printed, which leaves the earlier text in the
        // views.
        try {
            helper.setText(R.id.tv_year, DateUtils.stringToString(header, "yyyy\u5e74M\u6708d\u65e5", "yyyy\u5e74"));
            helper.setText(R.id.tv_day, DateUtils.stringToString(header, "yyyy\u5e74M\u6708d\u65e5", "M\u6708d\u65e5"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    protected void bindImage(BaseViewHolder helper, SectionExaminationReport sectionExaminationReport) {
        ImageView ivCaseReport = helper.getView(R.id.iv_case_report);
        // Loads the item's image URL with Glide, through the application context, into the
        // iv_case_report view.
        GlideApp.with(SeltaVikVipApplication.getContext())
                .load(sectionExaminationReport.t.getImgUrl())
                .into(ivCaseReport);
    }

    /**
     * 根据体检报告项数组更新集合
     */
    public void setExaminationReports(List<SectionExaminationReport> sectionExaminationReports) {
        // A null list leaves the adapter empty.
        mData.clear();
        if (sectionExaminationReports != null) {
            mData.addAll(sectionExaminationReports);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取体检报告（不含头部）的数目
     */
    public int getExaminationReportCount() {
        // Headers are skipped; for example, one header over four images gives 4.
        int count = 0;
        for (SectionExaminationReport examinationReport : mData) {
            if (!examinationReport.isHeader)
                count ++;
        }
        return count;
    }

}
