/*
 * Wires BindPhoneActivity's annotated fields and its captcha click handler to views found by id in
 * the given root, and undoes that wiring in unbind. Views are looked up as required, so a missing
 * id fails at binding time rather than later.
 */
package com.seltavik.jkehrvip.modules.login.bindphone;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.ClearEditText;
import com.seltavik.jkehrvip.widget.FlatButton;

public class BindPhoneActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BindPhoneActivity target;

  private View captchaButton;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mEtLoginPhone = Utils.findRequiredViewAsType(source, R.id.et_login_phone, "field 'mEtLoginPhone'", ClearEditText.class);
    target.mEtLoginPsw = Utils.findRequiredViewAsType(source, R.id.et_login_captcha, "field 'mEtLoginPsw'", EditText.class);
    captchaButton = Utils.findRequiredView(source, R.id.tv_get_captcha, "field 'mTvGetCaptcha' and method 'onClick'");
    target.mTvGetCaptcha = Utils.castView(captchaButton, R.id.tv_get_captcha, "field 'mTvGetCaptcha'", TextView.class);
    // The debouncing listener forwards captcha taps to the activity's onClick. The submit button
    // gets no listener here because the activity subscribes to its clicks itself.
    captchaButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mFbLoginSubmit = Utils.findRequiredViewAsType(source, R.id.fb_login_submit, "field 'mFbLoginSubmit'", FlatButton.class);
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // A second unbind call throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtLoginPhone = null;
    target.mEtLoginPsw = null;
    target.mTvGetCaptcha = null;
    target.mFbLoginSubmit = null;

    // Removing the listener drops its reference to the activity before super.unbind runs.
    captchaButton.setOnClickListener(null);
    captchaButton = null;

    super.unbind();
  }
}
