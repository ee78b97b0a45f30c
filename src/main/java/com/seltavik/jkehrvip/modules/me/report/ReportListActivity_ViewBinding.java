/*
 * Binds the four views of ReportListActivity's layout to its fields when constructed and clears
 * them in unbind. Both constructors end in the two-argument form, which lets the base binding run
 * first. unbind reverses that order, clearing these fields before calling the base unbind, and it
 * throws if called twice.
 */
package com.seltavik.jkehrvip.modules.me.report;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ReportListActivity_ViewBinding extends BaseActivity_ViewBinding {

    private ReportListActivity target;

    @UiThread
    public ReportListActivity_ViewBinding(ReportListActivity target) {
        // Searches the window's decor view, so ids anywhere in the activity window resolve.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReportListActivity_ViewBinding(ReportListActivity target, View source) {
        super(target, source);
        this.target = target;

        // A missing id, or a view of a different class, stops binding with an exception that names
        // the field.
        target.mPrlReportList = Utils.findRequiredViewAsType(source, R.id.prl_report_list, "field 'mPrlReportList'", SmartRefreshLayout.class);
        target.mRcvReportList = Utils.findRequiredViewAsType(source, R.id.rv_report_list, "field 'mRcvReportList'", RecyclerView.class);
        target.mFlEmptyView = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'mFlEmptyView'", FrameLayout.class);
        target.mTvNoData = Utils.findRequiredViewAsType(source, R.id.tv_net_error, "field 'mTvNoData'", TextView.class);
    }

    @Override
    public void unbind() {
        ReportListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the check above instead of nulling
        // fields twice.
        this.target = null;

        target.mPrlReportList = null;
        target.mRcvReportList = null;
        target.mFlEmptyView = null;
        target.mTvNoData = null;

        super.unbind();
    }
}
