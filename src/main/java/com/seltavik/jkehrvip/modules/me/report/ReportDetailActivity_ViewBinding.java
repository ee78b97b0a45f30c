/*
 * Binds the views of ReportDetailActivity's layout to its fields and releases them again. The
 * two-argument constructor runs the base binding first, then finds each id under source and
 * assigns the typed view to the matching activity field. unbind clears those fields before calling
 * the base unbind, so the base binding releases its own views last. Binding is one-shot: a second
 * unbind throws.
 */
package com.seltavik.jkehrvip.modules.me.report;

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

    /**
     * Holds the bound activity until unbind; null afterwards marks the binding as cleared.
     */
    private ReportDetailActivity target;

    @UiThread
    public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
        // Uses the window's decor view as the search root, so an id anywhere in the activity
        // window resolves.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReportDetailActivity_ViewBinding(ReportDetailActivity target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws if the id is absent under source or the view is not of the given
        // class, and the quoted field name goes into that message. Some ids differ from their
        // field names, for example tv_report_time fills mTvPhysicalDate and rl_report_advise fills
        // mRlPhysicalAdvise.
        target.mTvRightMenu = Utils.findRequiredViewAsType(source, R.id.tv_right_menu, "field 'mTvRightMenu'", TextView.class);
        target.mIvReportHeader = Utils.findRequiredViewAsType(source, R.id.iv_report_header, "field 'mIvReportHeader'", CircleImageView.class);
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
        // Guards against a double unbind: the first call nulls target, so a second call arrives
        // here with null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to these views, so they and their
        // window can be collected even while the activity object is still alive.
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

        // Runs after this class's fields are cleared, which keeps the teardown in the reverse
        // order of the constructor.
        super.unbind();
    }
}
