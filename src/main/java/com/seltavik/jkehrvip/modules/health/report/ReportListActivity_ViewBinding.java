/*
 * Binds ReportListActivity's four view fields from the source view. It wires the add button, which
 * has no field of its own, to onAddClick through a debounced listener. unbind clears the fields,
 * removes that listener, then calls the base binding; calling it twice throws.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ReportListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReportListActivity target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View viewReportAdd;

  @UiThread
  public ReportListActivity_ViewBinding(ReportListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportListActivity_ViewBinding(final ReportListActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mPrlReportList = Utils.findRequiredViewAsType(source, R.id.prl_report_list, "field 'mPrlReportList'", SmartRefreshLayout.class);
    target.mRcvReportList = Utils.findRequiredViewAsType(source, R.id.rv_report_list, "field 'mRcvReportList'", RecyclerView.class);
    target.mFlEmptyView = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'mFlEmptyView'", FrameLayout.class);
    target.mTvNoData = Utils.findRequiredViewAsType(source, R.id.tv_error_msg, "field 'mTvNoData'", TextView.class);
    // Still required even though no field is bound, so a layout without fl_report_add fails here.
    view = Utils.findRequiredView(source, R.id.fl_report_add, "method 'onAddClick'");
    viewReportAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReportListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrlReportList = null;
    target.mRcvReportList = null;
    target.mFlEmptyView = null;
    target.mTvNoData = null;

    // Removing the listener drops the view's path back to the target through the anonymous
    // listener.
    viewReportAdd.setOnClickListener(null);
    viewReportAdd = null;

    super.unbind();
  }
}
