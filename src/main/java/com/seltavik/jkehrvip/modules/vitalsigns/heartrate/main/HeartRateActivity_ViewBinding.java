/*
 * Binds HeartRateActivity's views and its start-button click. The constructor looks up each
 * required view by id, stores it in the activity's field and wires the button to onFbOnClick
 * through a debouncing listener. unbind reverses this by nulling the fields and removing the
 * listener, and it can succeed only once.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget.CircleProgressBar;
import com.seltavik.jkehrvip.widget.FlatButton;
import com.txusballesteros.SnakeView;

public class HeartRateActivity_ViewBinding extends BaseActivity_ViewBinding {
    private HeartRateActivity target;

    private View viewFbStartMeasure;

    @UiThread
    public HeartRateActivity_ViewBinding(HeartRateActivity target) {
        // With no explicit root given, views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HeartRateActivity_ViewBinding(final HeartRateActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.mCpbHeartRate = Utils.findRequiredViewAsType(source, R.id.cpb_heart_rate, "field 'mCpbHeartRate'", CircleProgressBar.class);
        target.heartRateChart = Utils.findRequiredViewAsType(source, R.id.heart_rate_chart, "field 'heartRateChart'", SnakeView.class);
        target.mIvHeartIcon = Utils.findRequiredViewAsType(source, R.id.iv_heart_icon, "field 'mIvHeartIcon'", ImageView.class);
        target.mTvHeartRate = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate, "field 'mTvHeartRate'", TextView.class);
        // One lookup serves both the field and the click binding. The view is kept so unbind can
        // remove its listener.
        view = Utils.findRequiredView(source, R.id.fb_start_measure, "field 'mFbStartMeasure' and method 'onFbOnClick'");
        target.mFbStartMeasure = Utils.castView(view, R.id.fb_start_measure, "field 'mFbStartMeasure'", FlatButton.class);
        viewFbStartMeasure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFbOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        HeartRateActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCpbHeartRate = null;
        target.heartRateChart = null;
        target.mIvHeartIcon = null;
        target.mTvHeartRate = null;
        target.mFbStartMeasure = null;

        // The listener is removed as well as the field, so the view no longer calls into the
        // released activity.
        viewFbStartMeasure.setOnClickListener(null);
        viewFbStartMeasure = null;
        super.unbind();
    }
}
