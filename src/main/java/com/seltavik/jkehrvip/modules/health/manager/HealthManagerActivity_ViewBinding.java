/*
 * Connects HealthManagerActivity's view fields and its click handling to a view tree, in the style
 * of ButterKnife's generated bindings. The constructor looks up each required view by id and casts
 * it into the activity's field. For the ten click targets it installs a debouncing listener that
 * forwards to target.onClick and keeps the view in a field here. unbind reverses this: it clears
 * every activity field, detaches each stored listener, then calls the superclass. Each binding can
 * be unbound only once.
 */
package com.seltavik.jkehrvip.modules.health.manager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class HealthManagerActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private HealthManagerActivity target;

  /**
   * Stored only so unbind can remove the listener set on each click view.
   */
  private View viewUserProfile;

  private View viewHealthHistory;

  private View viewBloodPress;

  private View viewSleep;

  private View viewSport;

  private View viewHeartRate;

  private View viewBloodSugar;

  private View viewWeight;

  private View viewBodyFat;

  private View view3DReport;

  @UiThread
  public HealthManagerActivity_ViewBinding(HealthManagerActivity target) {
    // Binds against the window's decor view, which holds the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HealthManagerActivity_ViewBinding(final HealthManagerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, with the description string in its message.
    // tv_user_profile is both a field and a click target, so it is looked up once, cast into
    // mTvProfile and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_user_profile, "field 'mTvProfile' and method 'onClick'");
    target.mTvProfile = Utils.castView(view, R.id.tv_user_profile, "field 'mTvProfile'", TextView.class);
    viewUserProfile = view;
    // DebouncingOnClickListener drops further clicks until a runnable posted to the clicked view
    // enables clicks again, so a quick double tap starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_health_history, "field 'mTvHealthHistory' and method 'onClick'");
    target.mTvHealthHistory = Utils.castView(view, R.id.tv_health_history, "field 'mTvHealthHistory'", TextView.class);
    viewHealthHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views are looked up and type-checked in one call; a missing id or a wrong view
    // type throws IllegalStateException.
    target.mLlPressInfo = Utils.findRequiredViewAsType(source, R.id.ll_press_info, "field 'mLlPressInfo'", LinearLayout.class);
    target.mTvPressValue = Utils.findRequiredViewAsType(source, R.id.tv_press_value, "field 'mTvPressValue'", TextView.class);
    target.mTvPressDate = Utils.findRequiredViewAsType(source, R.id.tv_press_date, "field 'mTvPressDate'", TextView.class);
    target.mLlSleepInfo = Utils.findRequiredViewAsType(source, R.id.ll_sleep_info, "field 'mLlSleepInfo'", LinearLayout.class);
    target.mTvSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'mTvSleepTime'", TextView.class);
    target.mTvSleepDate = Utils.findRequiredViewAsType(source, R.id.tv_sleep_date, "field 'mTvSleepDate'", TextView.class);
    target.mLlSportInfo = Utils.findRequiredViewAsType(source, R.id.ll_sport_info, "field 'mLlSportInfo'", LinearLayout.class);
    target.mTvSportKcal = Utils.findRequiredViewAsType(source, R.id.tv_sport_kcal, "field 'mTvSportKcal'", TextView.class);
    target.mTvSportDate = Utils.findRequiredViewAsType(source, R.id.tv_sport_date, "field 'mTvSportDate'", TextView.class);
    target.mLlHeartRateInfo = Utils.findRequiredViewAsType(source, R.id.ll_heart_rate_info, "field 'mLlHeartRateInfo'", LinearLayout.class);
    target.mTvRateValue = Utils.findRequiredViewAsType(source, R.id.tv_rate_value, "field 'mTvRateValue'", TextView.class);
    target.mTvRateDate = Utils.findRequiredViewAsType(source, R.id.tv_rate_date, "field 'mTvRateDate'", TextView.class);
    target.mLlSugarInfo = Utils.findRequiredViewAsType(source, R.id.ll_sugar_info, "field 'mLlSugarInfo'", LinearLayout.class);
    target.mTvSugarValue = Utils.findRequiredViewAsType(source, R.id.tv_sugar_value, "field 'mTvSugarValue'", TextView.class);
    target.mTvSugarDate = Utils.findRequiredViewAsType(source, R.id.tv_sugar_date, "field 'mTvSugarDate'", TextView.class);
    target.mLlWeightInfo = Utils.findRequiredViewAsType(source, R.id.ll_weight_info, "field 'mLlWeightInfo'", LinearLayout.class);
    target.mTvWeightValue = Utils.findRequiredViewAsType(source, R.id.tv_weight_value, "field 'mTvWeightValue'", TextView.class);
    target.mTvWeightDate = Utils.findRequiredViewAsType(source, R.id.tv_weight_date, "field 'mTvWeightDate'", TextView.class);
    target.mLlBodyFatInfo = Utils.findRequiredViewAsType(source, R.id.ll_body_fat_info, "field 'mLlBodyFatInfo'", LinearLayout.class);
    target.mTvBodyFatValue = Utils.findRequiredViewAsType(source, R.id.tv_body_fat_value, "field 'mTvBodyFatValue'", TextView.class);
    target.mTvBodyFatDate = Utils.findRequiredViewAsType(source, R.id.tv_body_fat_date, "field 'mTvBodyFatDate'", TextView.class);
    // Tiles used only for clicks get no activity field; the View is kept here so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.ll_blood_press, "method 'onClick'");
    viewBloodPress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sleep, "method 'onClick'");
    viewSleep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sport, "method 'onClick'");
    viewSport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_heart_rate, "method 'onClick'");
    viewHeartRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_blood_sugar, "method 'onClick'");
    viewBloodSugar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weight, "method 'onClick'");
    viewWeight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_body_fat, "method 'onClick'");
    viewBodyFat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The ten ids wired here all match cases in onClick, so its default branch is never reached
    // through this binding.
    view = Utils.findRequiredView(source, R.id.ll_3D_report, "method 'onClick'");
    view3DReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first means a second unbind throws before it can touch views that are
    // already nulled.
    HealthManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the bound views.
    target.mTvProfile = null;
    target.mTvHealthHistory = null;
    target.mLlPressInfo = null;
    target.mTvPressValue = null;
    target.mTvPressDate = null;
    target.mLlSleepInfo = null;
    target.mTvSleepTime = null;
    target.mTvSleepDate = null;
    target.mLlSportInfo = null;
    target.mTvSportKcal = null;
    target.mTvSportDate = null;
    target.mLlHeartRateInfo = null;
    target.mTvRateValue = null;
    target.mTvRateDate = null;
    target.mLlSugarInfo = null;
    target.mTvSugarValue = null;
    target.mTvSugarDate = null;
    target.mLlWeightInfo = null;
    target.mTvWeightValue = null;
    target.mTvWeightDate = null;
    target.mLlBodyFatInfo = null;
    target.mTvBodyFatValue = null;
    target.mTvBodyFatDate = null;

    // Detaching the listeners removes their references back to the activity, which each holds
    // through the captured target.
    viewUserProfile.setOnClickListener(null);
    viewUserProfile = null;
    viewHealthHistory.setOnClickListener(null);
    viewHealthHistory = null;
    viewBloodPress.setOnClickListener(null);
    viewBloodPress = null;
    viewSleep.setOnClickListener(null);
    viewSleep = null;
    viewSport.setOnClickListener(null);
    viewSport = null;
    viewHeartRate.setOnClickListener(null);
    viewHeartRate = null;
    viewBloodSugar.setOnClickListener(null);
    viewBloodSugar = null;
    viewWeight.setOnClickListener(null);
    viewWeight = null;
    viewBodyFat.setOnClickListener(null);
    viewBodyFat = null;
    view3DReport.setOnClickListener(null);
    view3DReport = null;

    // The superclass unbind runs last, after this class has released its own bindings.
    super.unbind();
  }
}
