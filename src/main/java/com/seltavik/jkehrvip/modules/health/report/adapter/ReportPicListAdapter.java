/*
 * Binds report images into grid cells, loading each image URL with GlideApp into the cell's
 * ImageView. New data replaces the adapter's list wholesale through setReportPicListData.
 */
package com.seltavik.jkehrvip.modules.health.report.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.health.report.model.ReportImage;

import java.util.List;

/**
 * 查看体检报告图片的RecyclerViewAdapter
 */

public class ReportPicListAdapter extends BaseQuickAdapter {

    public ReportPicListAdapter(@Nullable List data) {
        super(R.layout.adapter_case_report, data);
    }


    /**
     * Uses the application context for Glide, so loads are not tied to the hosting activity.
     */
    protected void bindPic(BaseViewHolder holder, ReportImage reportPic) {
        ImageView ivReportPic = holder.getView(R.id.iv_case_report);
        GlideApp.with(SeltaVikVipApplication.getContext())
                .load(reportPic.getImgUrl())
                .into(ivReportPic);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindPic(baseViewHolder, (ReportImage) item);
    }

    public void setReportPicListData(List<ReportImage> reportPics) {
        // Clears first and adds only when the list is non-null, so passing null empties the grid.
        mData.clear();
        if (reportPics != null) {
            mData.addAll(reportPics);
        }
        notifyDataSetChanged();
    }
}
