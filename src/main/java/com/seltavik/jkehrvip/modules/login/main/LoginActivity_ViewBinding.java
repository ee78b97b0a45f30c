/*
 * Binds the login layout's views into the activity's fields and routes clicks on the captcha
 * label, agreement link and WeChat row to its onClick. Each lookup is required, so a missing id or
 * a wrong view type fails at bind time with the quoted field name. unbind reverses the work: it
 * nulls the activity fields, detaches the three listeners and then lets the base binding unbind.
 */
package com.seltavik.jkehrvip.modules.login.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.ClearEditText;
import com.seltavik.jkehrvip.widget.FlatButton;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View viewGetCaptcha;

  private View viewRegisterProtocol;

  private View viewLoginWx;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root to search, so the layout must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mEtLoginPhone = Utils.findRequiredViewAsType(source, R.id.et_login_phone, "field 'mEtLoginPhone'", ClearEditText.class);
    target.mEtLoginPsw = Utils.findRequiredViewAsType(source, R.id.et_login_captcha, "field 'mEtLoginPsw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_captcha, "field 'mTvGetCaptcha' and method 'onClick'");
    target.mTvGetCaptcha = Utils.castView(view, R.id.tv_get_captcha, "field 'mTvGetCaptcha'", TextView.class);
    viewGetCaptcha = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mFbLoginSubmit = Utils.findRequiredViewAsType(source, R.id.fb_login_submit, "field 'mFbLoginSubmit'", FlatButton.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'mCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_register_protocol, "field 'mTvRegProtocol' and method 'onClick'");
    target.mTvRegProtocol = Utils.castView(view, R.id.tv_register_protocol, "field 'mTvRegProtocol'", TextView.class);
    viewRegisterProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The WeChat row has no field in the activity; its view is kept here only so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.ll_login_wx, "method 'onClick'");
    viewLoginWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is set to null below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtLoginPhone = null;
    target.mEtLoginPsw = null;
    target.mTvGetCaptcha = null;
    target.mFbLoginSubmit = null;
    target.mCheckbox = null;
    target.mTvRegProtocol = null;

    viewGetCaptcha.setOnClickListener(null);
    viewGetCaptcha = null;
    viewRegisterProtocol.setOnClickListener(null);
    viewRegisterProtocol = null;
    viewLoginWx.setOnClickListener(null);
    viewLoginWx = null;

    // Called last so the base class clears its own bindings after this class's.
    super.unbind();
  }
}
