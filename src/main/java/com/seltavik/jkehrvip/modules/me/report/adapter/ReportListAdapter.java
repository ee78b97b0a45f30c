/*
 * Keeps its own copy of the reports, which setReportListData replaces whole, and binds each row's
 * text and click from it. The click listener is read only at tap time, so it may be set before or
 * after the rows are bound.
 */
package com.seltavik.jkehrvip.modules.me.report.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.report.model.ReportListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the report list: name, date and examining organisation; a tap gives the report id.
 */
public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportViewHolder> {
    private final List<ReportListResult> reports = new ArrayList<>();
    private ReportItemClickListener itemClickListener;

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final TextView mTvLocation;
        private final TextView mTvTime;

        ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_report_name);
            mTvLocation = itemView.findViewById(R.id.tv_report_location);
            mTvTime = itemView.findViewById(R.id.tv_report_time);
        }
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_report_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        ReportListResult report = reports.get(position);
        holder.mTvName.setText(report.getPhysicalName());
        holder.mTvTime.setText(report.getPhysicalDate());
        holder.mTvLocation.setText(report.getPhysicalOrganization());
        // The click is reset on every bind, so a recycled row reports the id of the report it
        // shows now, not the one it held before.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(report.getPhysicalId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * data must not be null; every row is redrawn because the whole list changes.
     */
    public void setReportListData(List<ReportListResult> data) {
        reports.clear();
        reports.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Passing null turns clicks off without rebinding the rows.
     */
    public void setItemClickListener(ReportItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ReportItemClickListener {
        void onItemClick(int reportId);
    }
}
