/*
 * Binds the report-add screen's views into ReportAddActivity's fields and sends clicks on the sex,
 * time and submit views to its onClick. The constructor finds each view by id under the source
 * view, casts it and stores it on the target. It also keeps the three clickable views in its own
 * fields. unbind undoes this in order: it nulls the target's fields, detaches the three listeners,
 * then lets the base binding release its part. A second unbind throws.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class ReportAddActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held only until unbind; null here marks the bindings as already cleared.
   */
  private ReportAddActivity target;

  private View viewExamSex;

  private View viewExamTime;

  private View viewReportAdd;

  @UiThread
  public ReportAddActivity_ViewBinding(ReportAddActivity target) {
    // The window's decor view is the search root, so every id must exist somewhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportAddActivity_ViewBinding(final ReportAddActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws, quoting this description, if the id is absent or the view is
    // not an EditText.
    target.mEtExamName = Utils.findRequiredViewAsType(source, R.id.et_exam_name, "field 'mEtExamName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_exam_sex, "field 'mTvExamSex' and method 'onClick'");
    target.mTvExamSex = Utils.castView(view, R.id.tv_exam_sex, "field 'mTvExamSex'", TextView.class);
    // Kept so unbind can remove the listener; the target itself only gets the cast field.
    viewExamSex = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
    // click is still being handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtExamHospital = Utils.findRequiredViewAsType(source, R.id.et_exam_hospital, "field 'mEtExamHospital'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_exam_time, "field 'mTvExamTime' and method 'onClick'");
    target.mTvExamTime = Utils.castView(view, R.id.tv_exam_time, "field 'mTvExamTime'", TextView.class);
    viewExamTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mGvPics = Utils.findRequiredViewAsType(source, R.id.gv_pics, "field 'mGvPics'", GridView.class);
    view = Utils.findRequiredView(source, R.id.fb_report_add, "field 'mFbReportAdd' and method 'onClick'");
    target.mFbReportAdd = Utils.castView(view, R.id.fb_report_add, "field 'mFbReportAdd'", FlatButton.class);
    viewReportAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ReportAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtExamName = null;
    target.mTvExamSex = null;
    target.mEtExamHospital = null;
    target.mTvExamTime = null;
    target.mGvPics = null;
    target.mFbReportAdd = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // anonymous listener that points back at the target.
    viewExamSex.setOnClickListener(null);
    viewExamSex = null;
    viewExamTime.setOnClickListener(null);
    viewExamTime = null;
    viewReportAdd.setOnClickListener(null);
    viewReportAdd = null;

    super.unbind();
  }
}
