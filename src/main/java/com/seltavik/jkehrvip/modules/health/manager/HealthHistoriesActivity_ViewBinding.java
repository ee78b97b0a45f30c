/*
 * Connects HealthHistoriesActivity's five status TextViews and five clickable cards to views found
 * under a source view, and undoes it in unbind. Each card gets a DebouncingOnClickListener that
 * forwards the clicked view to healthHistoryClick or lifeStyleClick. The card is kept in a field
 * so unbind can remove that listener. findRequiredView and findRequiredViewAsType throw if an id
 * is missing from the layout or has the wrong type, so the layout must contain every id used here.
 */
package com.seltavik.jkehrvip.modules.health.manager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class HealthHistoriesActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private HealthHistoriesActivity target;
    /**
     * Each view field keeps one bound card: view2131296415 holds cv_family, view2131296414
     * cv_disease, view2131296412 cv_allergy, view2131296421 cv_smoke and view2131296424 cv_wine.
     */
    private View view2131296415;
    private View view2131296414;
    private View view2131296412;
    private View view2131296424;
    private View view2131296421;

     @UiThread
     public HealthHistoriesActivity_ViewBinding(HealthHistoriesActivity target) {
         // Uses the window's decor view as the search root, so any id in the activity's content
         // view can be found.
         this(target, target.getWindow().getDecorView());
     }

    @UiThread
    public HealthHistoriesActivity_ViewBinding(final HealthHistoriesActivity target, View source) {

        // The base binding runs first, then target is stored for unbind. The TextView fields are
        // assigned before any listener is attached.
        super(target, source);
        this.target = target;

        View view;
        target.mTvFamilyPerfect = Utils.findRequiredViewAsType(source, R.id.tv_family_perfect, "field 'mTvFamilyPerfect'",
                TextView.class);
        target.mTvDiseasePerfect = Utils.findRequiredViewAsType(source, R.id.tv_disease_perfect,
                "field 'mTvDiseasePerfect'", TextView.class);
        target.mTvAllergyPerfect = Utils.findRequiredViewAsType(source, R.id.tv_allergy_perfect,
                "field 'mTvAllergyPerfect'", TextView.class);
        target.mTvSmokePerfect = Utils.findRequiredViewAsType(source, R.id.tv_smoke_perfect, "field 'mTvSmokePerfect'",
                TextView.class);
        target.mTvWinePerfect = Utils.findRequiredViewAsType(source, R.id.tv_wine_perfect, "field 'mTvWinePerfect'",
                TextView.class);

        view = Utils.findRequiredView(source, R.id.cv_family, "method 'healthHistoryClick'");
        view2131296415 = view;
        // The debouncing listener ignores a repeat click that comes before the first one has been
        // handled, so a quick double tap does not open the target screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.healthHistoryClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.cv_disease, "method 'healthHistoryClick'");
        view2131296414 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.healthHistoryClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.cv_allergy, "method 'healthHistoryClick'");
        view2131296412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.healthHistoryClick(p0);
            }
        });
        // Both lifestyle cards route to lifeStyleClick, which tells them apart by the view id
        // passed in as p0.
        view = Utils.findRequiredView(source, R.id.cv_smoke, "method 'lifeStyleClick'");
        view2131296421 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.lifeStyleClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.cv_wine, "method 'lifeStyleClick'");
        view2131296424 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.lifeStyleClick(p0);
            }
        });
    }

    /**
     * A second call throws IllegalStateException because target is already null. The activity's
     * label fields are cleared, then each stored card has its listener removed before its field is
     * cleared, and the base class unbinds last. The order matters: each field must be read for
     * setOnClickListener(null) before it is set to null.
     */
    @Override
    public void unbind() {
        HealthHistoriesActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTvFamilyPerfect = null;
        target.mTvDiseasePerfect = null;
        target.mTvAllergyPerfect = null;
        target.mTvSmokePerfect = null;
        target.mTvWinePerfect = null;

        view2131296415.setOnClickListener(null);
        view2131296415 = null;
        view2131296414.setOnClickListener(null);
        view2131296414 = null;
        view2131296412.setOnClickListener(null);
        view2131296412 = null;
        view2131296421.setOnClickListener(null);
        view2131296421 = null;
        view2131296424.setOnClickListener(null);
        view2131296424 = null;
        super.unbind();
    }
}
