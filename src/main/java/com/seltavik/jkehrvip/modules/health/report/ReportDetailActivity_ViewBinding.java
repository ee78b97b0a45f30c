/*
 * Connects ReportDetailActivity's thirteen @BindView fields to views found by id under the given
 * source view. unbind nulls them all again before the base binding releases its part. No click
 * listeners are set here; the activity attaches its own in bindClickListeners. Because target is
 * cleared on the first unbind, a second call throws.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReportDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReportDetailActivity target;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // Uses the decor view as the root, so all ids must be present in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, quoting the field name, if the id is absent or the view has another
    // type. A layout missing any of these ids therefore fails at bind time rather than later with
    // a null field.
    target.mTvRightMenu = Utils.findRequiredViewAsType(source, R.id.tv_right_menu, "field 'mTvRightMenu'", TextView.class);
    target.mIvReportHeader = Utils.findRequiredViewAsType(source, R.id.iv_report_header, "field 'mIvReportHeader'", CircleImageView.class);
    // In the activity layout this id is the header's name text; rows added later with the same id
    // are searched only within their own view.
    target.mTvPhysicalName = Utils.findRequiredViewAsType(source, R.id.tv_physical_name, "field 'mTvPhysicalName'", TextView.class);
    target.mTvPhysicalDate = Utils.findRequiredViewAsType(source, R.id.tv_report_time, "field 'mTvPhysicalDate'", TextView.class);
    target.mTvPhysicalHeight = Utils.findRequiredViewAsType(source, R.id.tv_report_height, "field 'mTvPhysicalHeight'", TextView.class);
    target.mTvDiastolicPress = Utils.findRequiredViewAsType(source, R.id.tv_diastolic_press, "field 'mTvDiastolicPress'", TextView.class);
    target.mTvSystolicPress = Utils.findRequiredViewAsType(source, R.id.tv_systolic_press, "field 'mTvSystolicPress'", TextView.class);
    target.mTvPhysicalWeight = Utils.findRequiredViewAsType(source, R.id.tv_report_weight, "field 'mTvPhysicalWeight'", TextView.class);
    target.mTvWeightIndex = Utils.findRequiredViewAsType(source, R.id.tv_weight_index, "field 'mTvWeightIndex'", TextView.class);
    target.mTvPhysicalHeart = Utils.findRequiredViewAsType(source, R.id.tv_report_heart, "field 'mTvPhysicalHeart'", TextView.class);
    target.mRlPhysicalAdvise = Utils.findRequiredViewAsType(source, R.id.rl_report_advise, "field 'mRlPhysicalAdvise'", RelativeLayout.class);
    target.mRlPhysicalAbnormal = Utils.findRequiredViewAsType(source, R.id.rl_report_abnormal, "field 'mRlPhysicalAbnormal'", RelativeLayout.class);
    target.mLlExamType = Utils.findRequiredViewAsType(source, R.id.ll_examination_type, "field 'mLlExamType'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReportDetailActivity target = this.target;
    // Guards against a double unbind, since target is the only marker of whether the bindings are
    // live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in the activity throws NullPointerException, so nothing
    // may touch them once unbind has run.
    target.mTvRightMenu = null;
    target.mIvReportHeader = null;
    target.mTvPhysicalName = null;
    target.mTvPhysicalDate = null;
    target.mTvPhysicalHeight = null;
    target.mTvDiastolicPress = null;
    target.mTvSystolicPress = null;
    target.mTvPhysicalWeight = null;
    target.mTvWeightIndex = null;
    target.mTvPhysicalHeart = null;
    target.mRlPhysicalAdvise = null;
    target.mRlPhysicalAbnormal = null;
    target.mLlExamType = null;

    // The base class runs last, so its own bindings are released after this subclass's fields.
    super.unbind();
  }
}
