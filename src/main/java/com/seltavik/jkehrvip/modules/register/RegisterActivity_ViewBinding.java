/*
 * Connects RegisterActivity's annotated fields to views in a source view tree and wires its two
 * clickable views to onClick, then undoes it all in unbind. The constructor looks up each id,
 * casts the view to the field's type and assigns it. The two click targets are also kept in this
 * class so that unbind can remove their listeners. unbind clears the target's fields and
 * listeners, then calls the base binding's unbind.
 */
package com.seltavik.jkehrvip.modules.register;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class RegisterActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RegisterActivity target;

  private View viewGetCaptcha;

  private View viewLoginSubmit;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the lookup root, so every id must exist somewhere in the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.mLlRegister = Utils.findRequiredViewAsType(source, R.id.ll_register, "field 'mLlRegister'", LinearLayout.class);
    target.mTilLoginPhone = Utils.findRequiredViewAsType(source, R.id.et_login_phone, "field 'mTilLoginPhone'", TextInputLayout.class);
    target.mTvPhoneDesc = Utils.findRequiredViewAsType(source, R.id.tv_register_phone, "field 'mTvPhoneDesc'", TextView.class);
    target.mTilRegisterCaptcha = Utils.findRequiredViewAsType(source, R.id.et_register_captcha, "field 'mTilRegisterCaptcha'", TextInputLayout.class);
    target.mTvCaptchaDesc = Utils.findRequiredViewAsType(source, R.id.tv_register_captcha, "field 'mTvCaptchaDesc'", TextView.class);
    // The view is found untyped first so that the same View can be cast into the field and also
    // kept for detaching its listener later.
    view = Utils.findRequiredView(source, R.id.tv_get_captcha, "field 'mTvGetCaptcha' and method 'onClick'");
    target.mTvGetCaptcha = Utils.castView(view, R.id.tv_get_captcha, "field 'mTvGetCaptcha'", TextView.class);
    viewGetCaptcha = view;
    // The debouncing listener drops rapid repeat clicks, then forwards to the activity's shared
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTilRegisterPsw = Utils.findRequiredViewAsType(source, R.id.et_register_psw, "field 'mTilRegisterPsw'", TextInputLayout.class);
    target.mTvPswDesc = Utils.findRequiredViewAsType(source, R.id.tv_register_psw, "field 'mTvPswDesc'", TextView.class);
    target.mTilAgainPsw = Utils.findRequiredViewAsType(source, R.id.et_again_psw, "field 'mTilAgainPsw'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_login_submit, "field 'mTvSubmit' and method 'onClick'");
    target.mTvSubmit = Utils.castView(view, R.id.tv_login_submit, "field 'mTvSubmit'", TextView.class);
    viewLoginSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvRegProtocol = Utils.findRequiredViewAsType(source, R.id.tv_register_protocol, "field 'mTvRegProtocol'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlRegister = null;
    target.mTilLoginPhone = null;
    target.mTvPhoneDesc = null;
    target.mTilRegisterCaptcha = null;
    target.mTvCaptchaDesc = null;
    target.mTvGetCaptcha = null;
    target.mTilRegisterPsw = null;
    target.mTvPswDesc = null;
    target.mTilAgainPsw = null;
    target.mTvSubmit = null;
    target.mTvRegProtocol = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes, which capture target.
    viewGetCaptcha.setOnClickListener(null);
    viewGetCaptcha = null;
    viewLoginSubmit.setOnClickListener(null);
    viewLoginSubmit = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
