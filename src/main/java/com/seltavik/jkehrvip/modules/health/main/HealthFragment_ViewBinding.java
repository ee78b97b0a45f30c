/*
 * Binds HealthFragment's annotated fields to views found in the given root view and attaches click
 * handling to eleven views, then undoes all of it in unbind. The constructor looks up each
 * required view by id, casts it into its target field, and gives every clickable view a
 * DebouncingOnClickListener that forwards to target.onClick. The clickable views are also kept in
 * their own fields, so unbind can remove their listeners after clearing the fragment's fields.
 * unbind may run only once.
 */
package com.seltavik.jkehrvip.modules.health.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget.CircleProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class HealthFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, which also marks the bindings as released.
   */
  private HealthFragment target;

  /**
   * Kept only so unbind can detach the listeners. Four of these are also fragment fields, and the
   * other seven exist only for clicks.
   */
  private View viewHealthHeader;
  private View viewProfile;
  private View viewHeadlineMore;
  private View viewHeadline;
  private View viewSmartDevice;
  private View viewVitalSign;
  private View viewSport;
  private View viewSleep;
  private View viewBloodPress;
  private View viewExamReport;
  private View viewReport;

  @UiThread
  public HealthFragment_ViewBinding(final HealthFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.cv_health_header, "field 'mCvManagerHead' and method 'onClick'");
    target.mCvManagerHead = Utils.castView(view, R.id.cv_health_header, "field 'mCvManagerHead'", CardView.class);
    viewHealthHeader = view;
    // Ignores repeated taps that arrive before an earlier click has been handled, then passes the
    // tapped view to the fragment's single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Plain field bindings with no click handling. findRequiredViewAsType fails if the view is
    // missing or of the wrong class.
    target.mIvManagerHead = Utils.findRequiredViewAsType(source, R.id.iv_manager_head, "field 'mIvManagerHead'", CircleImageView.class);
    target.mTvManagerName = Utils.findRequiredViewAsType(source, R.id.tv_manager_name, "field 'mTvManagerName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cpb_profile, "field 'mPbProfile' and method 'onClick'");
    target.mPbProfile = Utils.castView(view, R.id.cpb_profile, "field 'mPbProfile'", CircleProgressBar.class);
    viewProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvPerfectInfo = Utils.findRequiredViewAsType(source, R.id.tv_perfect_info, "field 'mTvPerfectInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_headline_more, "field 'mLlHeadline' and method 'onClick'");
    target.mLlHeadline = Utils.castView(view, R.id.ll_headline_more, "field 'mLlHeadline'", LinearLayout.class);
    viewHeadlineMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_headline, "field 'mRlHeadline' and method 'onClick'");
    target.mRlHeadline = Utils.castView(view, R.id.rl_headline, "field 'mRlHeadline'", RelativeLayout.class);
    viewHeadline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTvNewDesc = Utils.findRequiredViewAsType(source, R.id.tv_headline_desc, "field 'mTvNewDesc'", TextView.class);
    target.mTvNewTime = Utils.findRequiredViewAsType(source, R.id.tv_headline_time, "field 'mTvNewTime'", TextView.class);
    target.mIvNewIcon = Utils.findRequiredViewAsType(source, R.id.iv_headline_icon, "field 'mIvNewIcon'", ImageView.class);
    target.mTvSportSteps = Utils.findRequiredViewAsType(source, R.id.tv_sport_steps, "field 'mTvSportSteps'", TextView.class);
    target.mTvSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'mTvSleepTime'", TextView.class);
    target.mTvBloodPress = Utils.findRequiredViewAsType(source, R.id.tv_blood_press, "field 'mTvBloodPress'", TextView.class);
    target.mTvRecordPress = Utils.findRequiredViewAsType(source, R.id.tv_record_press, "field 'mTvRecordPress'", TextView.class);
    // From here on the views only receive clicks and are not stored in the fragment.
    view = Utils.findRequiredView(source, R.id.tv_smart_device, "method 'onClick'");
    viewSmartDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vital_sign, "method 'onClick'");
    viewVitalSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_sport, "method 'onClick'");
    viewSport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_sleep, "method 'onClick'");
    viewSleep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_blood_press, "method 'onClick'");
    viewBloodPress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_exam_report, "method 'onClick'");
    viewExamReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_report, "method 'onClick'");
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HealthFragment target = this.target;
    // A second unbind throws instead of silently doing nothing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old views; anything touching these
    // fields afterwards would get null.
    target.mCvManagerHead = null;
    target.mIvManagerHead = null;
    target.mTvManagerName = null;
    target.mPbProfile = null;
    target.mTvUserName = null;
    target.mTvPerfectInfo = null;
    target.mLlHeadline = null;
    target.mRlHeadline = null;
    target.mTvNewDesc = null;
    target.mTvNewTime = null;
    target.mIvNewIcon = null;
    target.mTvSportSteps = null;
    target.mTvSleepTime = null;
    target.mTvBloodPress = null;
    target.mTvRecordPress = null;

    // Removing listeners stops the views from holding the anonymous listeners, which refer back to
    // the fragment.
    viewHealthHeader.setOnClickListener(null);
    viewHealthHeader = null;
    viewProfile.setOnClickListener(null);
    viewProfile = null;
    viewHeadlineMore.setOnClickListener(null);
    viewHeadlineMore = null;
    viewHeadline.setOnClickListener(null);
    viewHeadline = null;
    viewSmartDevice.setOnClickListener(null);
    viewSmartDevice = null;
    viewVitalSign.setOnClickListener(null);
    viewVitalSign = null;
    viewSport.setOnClickListener(null);
    viewSport = null;
    viewSleep.setOnClickListener(null);
    viewSleep = null;
    viewBloodPress.setOnClickListener(null);
    viewBloodPress = null;
    viewExamReport.setOnClickListener(null);
    viewExamReport = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
  }
}
