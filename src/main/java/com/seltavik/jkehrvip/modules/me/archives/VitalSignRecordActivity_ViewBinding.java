/*
 * Connects VitalSignRecordActivity to its layout. Both right-menu views are stored in activity
 * fields and wired to click handlers: onClick for the text and scanClick for the icon. They are
 * also kept here so unbind can detach them. The remaining views are only looked up and assigned.
 * unbind clears every assigned field, removes both listeners and then lets the base class release
 * its own bindings.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class VitalSignRecordActivity_ViewBinding extends BaseActivity_ViewBinding {

    private VitalSignRecordActivity target;

    private View rightMenuTextView;
    private View rightMenuImageView;

    @UiThread
    public VitalSignRecordActivity_ViewBinding(VitalSignRecordActivity target) {
        // The window's decor view is the root for every lookup below.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VitalSignRecordActivity_ViewBinding(final VitalSignRecordActivity target, View source) {
        // Base-class views are bound before this activity's own.
        super(target, source);

        this.target = target;

        View view ;
        // findRequiredView fails when the id is absent, and castView fails when the view is not a
        // TextView; the description strings name the field and method in those error messages.
        view = Utils.findRequiredView(source, R.id.tv_right_menu, "field 'mTvRightMenu' and method 'onClick'");
        target.mTvRightMenu = Utils.castView(view, R.id.tv_right_menu, "field 'mTvRightMenu'", TextView.class);
        rightMenuTextView = view;
        // The debounced listener forwards a tap to onClick and ignores further taps that follow in
        // quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_right_menu, "field 'mIvRightMenu' and method 'scanClick'");
        target.mIvRightMenu = Utils.castView(view, R.id.iv_right_menu, "field 'mIvRightMenu'", ImageView.class);
        rightMenuImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scanClick();
            }
        });

        // Views without a click handler are found and type-checked in a single call.
        target.mLlAllWaite = Utils.findRequiredViewAsType(source, R.id.ll_all_waite, "field 'mLlAllWaite'", LinearLayout.class);
        target.mPbCountDown = Utils.findRequiredViewAsType(source, R.id.pb_custom, "field 'mPbCountDown'", ProgressBar.class);

        target.mPrlRefresh = Utils.findRequiredViewAsType(source, R.id.prl_vital_sign, "field 'mPrlRefresh'", SmartRefreshLayout.class);

        target.mLvVitalSign = Utils.findRequiredViewAsType(source, R.id.lv_vital_sign, "field 'mLvVitalSign'", ListView.class);

        target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmptyView'", LinearLayout.class);

        target.mWvRecordChart = Utils.findRequiredViewAsType(source, R.id.wv_record_chart, "field 'mWvRecordChart'", WebView.class);

        target.mRgPlus = Utils.findRequiredViewAsType(source, R.id.rg_plus, "field 'mRgPlus'", RadioGroup.class);

        target.mRbRecord = Utils.findRequiredViewAsType(source, R.id.rb_record, "field 'mRbRecord'", RadioButton.class);

    }

    @Override
    public void unbind() {
        VitalSignRecordActivity target = this.target;
        // Throws on a second unbind, since the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvRightMenu = null;
        target.mIvRightMenu = null;
        target.mLlAllWaite = null;
        target.mPbCountDown = null;
        target.mPrlRefresh = null;
        target.mLvVitalSign = null;
        target.mLlEmptyView = null;
        target.mWvRecordChart = null;
        target.mRgPlus = null;
        target.mRbRecord = null;

        // Listeners are removed so the retained views no longer point back at the activity.
        rightMenuTextView.setOnClickListener(null);
        rightMenuTextView = null;
        rightMenuImageView.setOnClickListener(null);
        rightMenuImageView = null;


        super.unbind();
    }
}
