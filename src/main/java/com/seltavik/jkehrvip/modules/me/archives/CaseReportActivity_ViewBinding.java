/*
 * Connects the tab strip, pager and speed dial of `CaseReportActivity` after the base class has
 * bound its own views, and clears them again in `unbind`.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.leinardi.android.speeddial.SpeedDialView;

public class CaseReportActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CaseReportActivity target;

  @UiThread
  public CaseReportActivity_ViewBinding(CaseReportActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaseReportActivity_ViewBinding(CaseReportActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong class.
    target.mTabLayoutCaseReport = Utils.findRequiredViewAsType(source, R.id.tab_layout_case_report, "field 'mTabLayoutCaseReport'", TabLayout.class);
    target.mVpCaseReport = Utils.findRequiredViewAsType(source, R.id.vp_case_report, "field 'mVpCaseReport'", ViewPager.class);
    target.mSdvReportCategory = Utils.findRequiredViewAsType(source, R.id.sdv_report_category, "field 'mSdvReportCategory'", SpeedDialView.class);
  }

  @Override
  public void unbind() {
    CaseReportActivity target = this.target;
    // Calling `unbind` a second time throws here, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayoutCaseReport = null;
    target.mVpCaseReport = null;
    target.mSdvReportCategory = null;

    // The base class's bindings are released after this class's own fields have been cleared.
    super.unbind();
  }
}
