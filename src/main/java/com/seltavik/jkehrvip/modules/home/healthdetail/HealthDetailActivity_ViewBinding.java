/*
 * Connects HealthDetailActivity to its layout. It looks up the WebView into mWvH5 and wires the
 * back and share views to onClickBack and onClickShare. It keeps those two views so unbind can
 * detach their listeners and clear every reference.
 */
package com.seltavik.jkehrvip.modules.home.healthdetail;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class HealthDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
    private HealthDetailActivity target;

    private View backView;
    private View shareView;

    @UiThread
    public HealthDetailActivity_ViewBinding(HealthDetailActivity target) {
        // Uses the window's decor view as the root for all view lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HealthDetailActivity_ViewBinding(final HealthDetailActivity target, View source) {
        // Base-class views are bound before this activity's own.
        super(target, source);

        this.target = target;

        target.mWvH5 = Utils.findRequiredViewAsType(source, R.id.wv_h5, "field 'mWvH5'", WebView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.fl_health_back, "method 'onClickBack'");
        backView = view;
        // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap
        // calls the activity method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack();
            }
        });

        view = Utils.findRequiredView(source, R.id.fl_health_share, "method 'onClickShare'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShare();
            }
        });
    }

    @Override
    public void unbind() {
        HealthDetailActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWvH5 = null;

        backView.setOnClickListener(null);
        backView = null;
        shareView.setOnClickListener(null);
        shareView = null;

        super.unbind();
    }
}
