/*
 * Lists medical examination reports in a RecyclerView. Each row shows an avatar by sex, a name
 * with its first character masked, the date part of the report time, a masked ID number and the
 * organization. Rows come from setReportListData, which replaces the whole list. A tap on a row is
 * forwarded to the registered ReportItemClickListener with the report's create type and id.
 */
package com.seltavik.jkehrvip.modules.health.report.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.health.report.model.PhysicalReport;
import com.seltavik.jkehrvip.modules.im.utils.StringUtils;
import com.seltavik.jkehrvip.utils.PhoneUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检报告列表的adapter
 */

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportViewHolder> {

    /**
     * 体检数据集
     */
    private List<PhysicalReport> mReports;

    /**
     * item点击事件监听
     */
    private ReportItemClickListener mItemClickListener;

    /**
     * Caches the row's views, found once by id when the holder is created.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mItemLayout;
        private CircleImageView mIvReport;
        private TextView mTvName;
        private TextView mTvId;
        private TextView mTvLocation;
        private TextView mTvTime;

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemLayout = itemView.findViewById(R.id.ll_report_item);
            mIvReport = itemView.findViewById(R.id.iv_report);
            mTvName = itemView.findViewById(R.id.tv_report_name);
            mTvId = itemView.findViewById(R.id.tv_report_id);
            mTvLocation = itemView.findViewById(R.id.tv_report_location);
            mTvTime = itemView.findViewById(R.id.tv_report_time);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setReportListData first runs, since mReports starts null.
        return mReports == null ? 0: mReports.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void bindItem(ReportViewHolder holder, int position) {
        PhysicalReport physicalReport = mReports.get(position);

        //设置头像
        if(physicalReport.getPhysicalSex() == 0) {
            holder.mIvReport.setImageDrawable(SeltaVikVipApplication.getContext().getResources().getDrawable(R.drawable.report_default_boy));
        } else {
            holder.mIvReport.setImageDrawable(SeltaVikVipApplication.getContext().getResources().getDrawable(R.drawable.report_default_girl));
        }

        //设置用户名，但是隐藏姓氏【所有用户】
        StringBuilder builder = new StringBuilder(physicalReport.getPhysicalName());
        // The first character becomes "*", so a three-character name keeps only its last two
        // characters. An empty name yields "*".
        String userName = builder.replace(0, 1, "*").toString();
        holder.mTvName.setText(userName);

        //设置报告时间
        String reportDate = physicalReport.getPhysicalDate().split(" ")[0];
        holder.mTvTime.setText(reportDate);

        String identityId = physicalReport.getPhysicalIdnumber();
        if(StringUtils.isEmpty(identityId)) {
            holder.mTvId.setText("身份证号：--");
        } else {
            // A non-empty ID number is masked by PhoneUtils before display. An empty one shows
            // "--".
            String replacedId = PhoneUtils.hidePartOfString(identityId);
            holder.mTvId.setText("身份证号：" + replacedId);
        }

        holder.mTvLocation.setText(physicalReport.getPhysicalOrganization());

        // The listener is reset on every bind and captures this row's report, so a recycled view
        // reports its current item.
        holder.mItemLayout.setOnClickListener(view -> {
            onReportItemClick(physicalReport, view);
        });
    }

    private void onReportItemClick(PhysicalReport physicalReport, View view) {
        // Requires setItemClickListener to have been called before any row is tapped.
        mItemClickListener.onItemClick(physicalReport.getCreateType(), physicalReport.getPhysicalId());
    }

    
    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context, and the row is not attached to the parent yet.
        LayoutInflater inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());
        View view = inflater.inflate(R.layout.adapter_report_list, parent, false);

        return new ReportViewHolder(view);
    }

    public void setReportListData(List<PhysicalReport> reportList) {
        if(mReports == null) {
            mReports = new ArrayList<>();
        }
        mReports.clear();
        // Clearing before addAll makes this a full replacement rather than an append.
        mReports.addAll(reportList);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ReportItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface ReportItemClickListener {
        void onItemClick(int createType, int reportId);
    }

}
