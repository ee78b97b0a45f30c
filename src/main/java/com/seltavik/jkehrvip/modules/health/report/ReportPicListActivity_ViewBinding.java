/*
 * Wires ReportPicListActivity's two view fields to the layout's refresh container and
 * RecyclerView, and clears them again on unbind.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ReportPicListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReportPicListActivity target;

  @UiThread
  public ReportPicListActivity_ViewBinding(ReportPicListActivity target) {
    // Without an explicit root, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportPicListActivity_ViewBinding(ReportPicListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups fail when the id is missing or the view has another type. The string names
    // the field in that error.
    target.mPrlReportPics = Utils.findRequiredViewAsType(source, R.id.prl_report_pics, "field 'mPrlReportPics'", SmartRefreshLayout.class);
    target.mRvReportPics = Utils.findRequiredViewAsType(source, R.id.rv_report_pics, "field 'mRvReportPics'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReportPicListActivity target = this.target;
    // A second unbind throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrlReportPics = null;
    target.mRvReportPics = null;

    super.unbind();
  }
}
