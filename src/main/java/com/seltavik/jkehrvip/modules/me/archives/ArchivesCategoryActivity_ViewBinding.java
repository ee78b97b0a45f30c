/*
 * Connects the views of the health-archive category screen to an `ArchivesCategoryActivity`. The
 * constructor looks each view up by id, stores the typed views in the activity's fields, and wires
 * fifteen clickable rows to four click handlers on the activity. `unbind` undoes all of this in
 * reverse: it clears the activity's fields, detaches every listener and then hands off to the base
 * class. `unbind` must be called at most once per binding. A second call throws because the target
 * has already been cleared.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class ArchivesCategoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the bound activity from construction until `unbind`. A null value doubles as the marker
   * that the bindings have already been cleared.
   */
  private ArchivesCategoryActivity target;

  /**
   * Each click-wired view is kept in its own field so that `unbind` can detach its listener later,
   * including rows the activity holds no field for.
   */
  private View viewDiseasesHistory;

  private View viewFamilyHistory;

  private View viewAllergyHistory;

  private View viewSmokeHistory;

  private View viewDrinkHistory;

  private View viewCaseReport;

  private View viewExaminationReport;

  /**
   * This field and the seven after it belong to the vital-sign rows. Only this binding references
   * them, because the activity itself keeps no field for these rows.
   */
  private View viewBloodPress;

  private View viewSleep;

  private View viewSport;

  private View viewHeartRate;

  private View viewBloodSugar;

  private View viewWeight;

  private View viewBodyFat;

  private View view3DReport;

  /**
   * Uses the window's decor view as the search root. The activity's content view must already be
   * set, otherwise every required lookup below fails.
   */
  @UiThread
  public ArchivesCategoryActivity_ViewBinding(ArchivesCategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArchivesCategoryActivity_ViewBinding(final ArchivesCategoryActivity target, View source) {
    // The base class binds its own views first, so any shared views it needs are in place before
    // the screen-specific ones.
    super(target, source);

    this.target = target;

    // A single scratch variable is reused for each row that needs both a field and a click
    // listener.
    View view;
    // If the id is missing from the layout, `findRequiredView` throws an `IllegalStateException`
    // whose message includes this description. A renamed id therefore fails here at bind time
    // rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.ll_diseases_history, "field 'mLlDiseasesHistory' and method 'healthHistoryClick'");
    // The cast is checked. A view of the wrong class also throws at bind time, naming the field in
    // the message.
    target.mLlDiseasesHistory = Utils.castView(view, R.id.ll_diseases_history, "field 'mLlDiseasesHistory'", LinearLayout.class);
    viewDiseasesHistory = view;
    // The anonymous listener captures `target`. That is why `unbind` must detach it, or the view
    // would keep the activity reachable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The diseases, family and allergy rows all call `healthHistoryClick`. The view passed in
        // is the only thing that tells the three apart.
        target.healthHistoryClick(v);
      }
    });
    target.mTvDiseasesHistory = Utils.findRequiredViewAsType(source, R.id.tv_diseases_history, "field 'mTvDiseasesHistory'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_family_history, "field 'mLlFamilyHistory' and method 'healthHistoryClick'");
    target.mLlFamilyHistory = Utils.castView(view, R.id.ll_family_history, "field 'mLlFamilyHistory'", LinearLayout.class);
    viewFamilyHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.healthHistoryClick(v);
      }
    });
    target.mTvFamilyHistory = Utils.findRequiredViewAsType(source, R.id.tv_family_history, "field 'mTvFamilyHistory'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_allergy_history, "field 'mLlAllergyHistory' and method 'healthHistoryClick'");
    target.mLlAllergyHistory = Utils.castView(view, R.id.ll_allergy_history, "field 'mLlAllergyHistory'", LinearLayout.class);
    viewAllergyHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.healthHistoryClick(v);
      }
    });
    target.mTvAllergyHistory = Utils.findRequiredViewAsType(source, R.id.tv_allergy_history, "field 'mTvAllergyHistory'", TextView.class);
    // The smoke and drink rows share `lifeStyleClick`.
    view = Utils.findRequiredView(source, R.id.ll_smoke_history, "field 'mLlSmokeHistory' and method 'lifeStyleClick'");
    target.mLlSmokeHistory = Utils.castView(view, R.id.ll_smoke_history, "field 'mLlSmokeHistory'", LinearLayout.class);
    viewSmokeHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lifeStyleClick(v);
      }
    });
    target.mTvSmokeHistory = Utils.findRequiredViewAsType(source, R.id.tv_smoke_history, "field 'mTvSmokeHistory'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_drink_history, "field 'mLlDrinkHistory' and method 'lifeStyleClick'");
    target.mLlDrinkHistory = Utils.castView(view, R.id.ll_drink_history, "field 'mLlDrinkHistory'", LinearLayout.class);
    viewDrinkHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lifeStyleClick(v);
      }
    });
    target.mTvDrinkHistory = Utils.findRequiredViewAsType(source, R.id.tv_drink_history, "field 'mTvDrinkHistory'", TextView.class);
    // The case-report and examination-report rows share `caseReportClick`.
    view = Utils.findRequiredView(source, R.id.ll_case_report, "field 'mLlCaseReport' and method 'caseReportClick'");
    target.mLlCaseReport = Utils.castView(view, R.id.ll_case_report, "field 'mLlCaseReport'", LinearLayout.class);
    viewCaseReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.caseReportClick(v);
      }
    });
    target.mTvCaseReport = Utils.findRequiredViewAsType(source, R.id.tv_case_report, "field 'mTvCaseReport'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_examination_report, "field 'mLlExaminationReport' and method 'caseReportClick'");
    target.mLlExaminationReport = Utils.castView(view, R.id.ll_examination_report, "field 'mLlExaminationReport'", LinearLayout.class);
    viewExaminationReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.caseReportClick(v);
      }
    });
    target.mTvExaminationReport = Utils.findRequiredViewAsType(source, R.id.tv_examination_report, "field 'mTvExaminationReport'", TextView.class);
    // These info containers and their value and date text views are only looked up and
    // type-checked. No listener is attached to them.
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
    // From here on, the rows get only a click listener and no field on the activity. The
    // description therefore names only the method.
    view = Utils.findRequiredView(source, R.id.ll_blood_press, "method 'vitalSignClick'");
    viewBloodPress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sleep, "method 'vitalSignClick'");
    viewSleep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sport, "method 'vitalSignClick'");
    viewSport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_heart_rate, "method 'vitalSignClick'");
    viewHeartRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_blood_sugar, "method 'vitalSignClick'");
    viewBloodSugar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weight, "method 'vitalSignClick'");
    viewWeight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_body_fat, "method 'vitalSignClick'");
    viewBodyFat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
    // The 3D report row also routes to `vitalSignClick`, making eight rows in total that share
    // that handler.
    view = Utils.findRequiredView(source, R.id.ll_3D_report, "method 'vitalSignClick'");
    view3DReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vitalSignClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local variable first, so the field can be nulled before the
    // activity's views are cleared.
    ArchivesCategoryActivity target = this.target;
    // A second `unbind` lands here and throws instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity field assigned in the constructor is reset, so the activity holds no views
    // once it is unbound.
    target.mLlDiseasesHistory = null;
    target.mTvDiseasesHistory = null;
    target.mLlFamilyHistory = null;
    target.mTvFamilyHistory = null;
    target.mLlAllergyHistory = null;
    target.mTvAllergyHistory = null;
    target.mLlSmokeHistory = null;
    target.mTvSmokeHistory = null;
    target.mLlDrinkHistory = null;
    target.mTvDrinkHistory = null;
    target.mLlCaseReport = null;
    target.mTvCaseReport = null;
    target.mLlExaminationReport = null;
    target.mTvExaminationReport = null;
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

    // Each listener is removed before its reference is dropped. Otherwise the view would still
    // hold a listener that points back to the activity.
    viewDiseasesHistory.setOnClickListener(null);
    viewDiseasesHistory = null;
    viewFamilyHistory.setOnClickListener(null);
    viewFamilyHistory = null;
    viewAllergyHistory.setOnClickListener(null);
    viewAllergyHistory = null;
    viewSmokeHistory.setOnClickListener(null);
    viewSmokeHistory = null;
    viewDrinkHistory.setOnClickListener(null);
    viewDrinkHistory = null;
    viewCaseReport.setOnClickListener(null);
    viewCaseReport = null;
    viewExaminationReport.setOnClickListener(null);
    viewExaminationReport = null;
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

    // The base class releases its own bindings last, mirroring the constructor, where it bound
    // first.
    super.unbind();
  }
}
