/*
 * Binds SmartButlerActivity's view fields to views found by id under a root view, hooks one click
 * handler, and undoes both on unbind. The one-argument constructor uses the activity window's
 * decor view as the root and passes it to the two-argument constructor. That constructor lets
 * BaseActivity_ViewBinding bind its own views first, then assigns each field. The submit container
 * is also kept in viewFlowSubmit so unbind can detach its listener. unbind may run only once per
 * instance; it clears this class's fields before delegating to the superclass.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class SmartButlerActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held so unbind can reach the activity's fields; unbind sets it to null, which is how a
     * second call is detected.
     */
    private SmartButlerActivity target;

    /**
     * Kept apart from target.mRlFlowSubmit because unbind clears that field but still needs the
     * view to remove its click listener.
     */
    private View viewFlowSubmit;

    @UiThread
    public SmartButlerActivity_ViewBinding(SmartButlerActivity target) {
        // The decor view is the root of the whole window, so every id is searched in all window
        // content; the activity's content view must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartButlerActivity_ViewBinding(final SmartButlerActivity target, View source) {
        // Superclass binding runs before this class's lookups, so base fields are ready first.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is absent under source or the view is not of the
        // given class; the description string names the field in that exception's message.
        target.mLvButlerFlow = Utils.findRequiredViewAsType(source, R.id.lv_butler_flow, "field 'mLvButlerFlow'", ListView.class);
        target.mFlOptions = Utils.findRequiredViewAsType(source, R.id.fl_options, "field 'mFlOptions'", FrameLayout.class);
        target.mLlLoginType = Utils.findRequiredViewAsType(source, R.id.ll_login_type, "field 'mLlLoginType'", LinearLayout.class);
        target.mIvWeXLogin = Utils.findRequiredViewAsType(source, R.id.iv_wex_login, "field 'mIvWeXLogin'", ImageView.class);
        target.mIvPhoneLogin = Utils.findRequiredViewAsType(source, R.id.iv_phone_login, "field 'mIvPhoneLogin'", ImageView.class);
        target.mLlButlerPhone = Utils.findRequiredViewAsType(source, R.id.ll_butler_phone, "field 'mLlButlerPhone'", LinearLayout.class);
        target.mEtButlerPhone = Utils.findRequiredViewAsType(source, R.id.et_butler_phone, "field 'mEtButlerPhone'", EditText.class);
        target.mIvPhoneError = Utils.findRequiredViewAsType(source, R.id.iv_phone_error, "field 'mIvPhoneError'", ImageView.class);
        target.mTvPhoneSubmit = Utils.findRequiredViewAsType(source, R.id.tv_phone_submit, "field 'mTvPhoneSubmit'", TextView.class);
        target.mLlButlerCaptcha = Utils.findRequiredViewAsType(source, R.id.ll_butler_captcha, "field 'mLlButlerCaptcha'", LinearLayout.class);
        target.mLlCaptchaSubmit = Utils.findRequiredViewAsType(source, R.id.ll_captcha_submit, "field 'mLlCaptchaSubmit'", LinearLayout.class);
        target.mTvCaptchaSubmit = Utils.findRequiredViewAsType(source, R.id.tv_captcha_submit, "field 'mTvCaptchaSubmit'", TextView.class);
        target.mEtButlerCaptcha = Utils.findRequiredViewAsType(source, R.id.et_butler_captcha, "field 'mEtButlerCaptcha'", EditText.class);
        target.mIvCaptchaError = Utils.findRequiredViewAsType(source, R.id.iv_captcha_error, "field 'mIvCaptchaError'", ImageView.class);
        target.mTvButlerCaptcha = Utils.findRequiredViewAsType(source, R.id.tv_butler_captcha, "field 'mTvButlerCaptcha'", TextView.class);
        target.mTvPhoneAgain = Utils.findRequiredViewAsType(source, R.id.tv_phone_again, "field 'mTvPhoneAgain'", TextView.class);
        target.mLlContactLayout = Utils.findRequiredViewAsType(source, R.id.ll_contact_layout, "field 'mLlContactLayout'", LinearLayout.class);
        target.mRgContact = Utils.findRequiredViewAsType(source, R.id.rg_contact, "field 'mRgContact'", RadioGroup.class);
        target.mRbContactMe = Utils.findRequiredViewAsType(source, R.id.rb_contact_me, "field 'mRbContactMe'", RadioButton.class);
        target.mRbContactLater = Utils.findRequiredViewAsType(source, R.id.rb_contact_later, "field 'mRbContactLater'", RadioButton.class);
        target.mTvButlerReceive = Utils.findRequiredViewAsType(source, R.id.ll_butler_receive, "field 'mTvButlerReceive'", TextView.class);
        target.mLlButlerStart = Utils.findRequiredViewAsType(source, R.id.ll_butler_start, "field 'mLlButlerStart'", LinearLayout.class);
        target.mCbButler = Utils.findRequiredViewAsType(source, R.id.cb_butler, "field 'mCbButler'", CheckBox.class);
        target.mTvRegisterPro = Utils.findRequiredViewAsType(source, R.id.tv_register_protocol, "field 'mTvRegisterPro'", TextView.class);

        // Looked up without a type first so the same view object serves both the field cast and
        // the click listener; the description names both uses because both depend on this view.
        viewFlowSubmit = Utils.findRequiredView(source, R.id.rl_flow_submit, "field 'mRlFlowSubmit' and method 'submitButlerFlow'");
        target.mRlFlowSubmit = Utils.castView(viewFlowSubmit, R.id.rl_flow_submit, "field 'mRlFlowSubmit'", RelativeLayout.class);

        // A DebouncingOnClickListener ignores further clicks that arrive before the previous one
        // has settled, so rapid repeated taps don't call submitButlerFlow several times.
        viewFlowSubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submitButlerFlow();
            }
        });

    }

    @Override
    public void unbind() {
        SmartButlerActivity target = this.target;

        // A second unbind finds target already null and throws, so each binding must be paired
        // with exactly one unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views while the activity object may still exist, and
        // makes later use of a field fail at once with a NullPointerException.
        target.mLvButlerFlow = null;
        target.mFlOptions = null;
        target.mLlLoginType = null;
        target.mIvWeXLogin = null;
        target.mIvPhoneLogin = null;
        target.mLlButlerPhone = null;
        target.mEtButlerPhone = null;
        target.mIvPhoneError = null;
        target.mTvPhoneSubmit = null;
        target.mLlButlerCaptcha = null;
        target.mLlCaptchaSubmit = null;
        target.mTvCaptchaSubmit = null;
        target.mEtButlerCaptcha = null;
        target.mIvCaptchaError = null;
        target.mTvButlerCaptcha = null;
        target.mTvPhoneAgain = null;
        target.mLlContactLayout = null;
        target.mRgContact = null;
        target.mRbContactMe = null;
        target.mRbContactLater = null;
        target.mTvButlerReceive = null;
        target.mLlButlerStart = null;
        target.mCbButler = null;
        target.mTvRegisterPro = null;
        target.mRlFlowSubmit = null;

        // Removing the listener drops the anonymous class's hold on target, which would otherwise
        // keep the activity reachable through the view.
        viewFlowSubmit.setOnClickListener(null);
        viewFlowSubmit = null;

        // Superclass unbinding comes last, the reverse of the order used in the constructor.
        super.unbind();
    }
}
