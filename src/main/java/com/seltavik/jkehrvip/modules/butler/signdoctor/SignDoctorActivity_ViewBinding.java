/*
 * Connects SignDoctorActivity to its layout. It fills mWvSignDoctor, mTvShake and mTvSign, and
 * puts debouncing click listeners on the shake and sign views, both of which call the activity's
 * onClick. The clickable views are also kept in private fields, so unbind can detach their
 * listeners after the activity's fields are cleared.
 */
package com.seltavik.jkehrvip.modules.butler.signdoctor;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class SignDoctorActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignDoctorActivity target;

  private View shakeView;

  private View signView;

  @UiThread
  public SignDoctorActivity_ViewBinding(SignDoctorActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignDoctorActivity_ViewBinding(final SignDoctorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mWvSignDoctor = Utils.findRequiredViewAsType(source, R.id.wv_sign_doctor, "field 'mWvSignDoctor'", WebView.class);
    View view;
    // The description string names both the field and the method, and it is what the error reports
    // if the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.fb_sign_doctor_shake, "field 'mTvShake' and method 'onClick'");
    // Casting to TextView fails if the layout gives this id another view type.
    target.mTvShake = Utils.castView(view, R.id.fb_sign_doctor_shake, "field 'mTvShake'", TextView.class);
    shakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_sign_doctor_sign, "field 'mTvSign' and method 'onClick'");
    target.mTvSign = Utils.castView(view, R.id.fb_sign_doctor_sign, "field 'mTvSign'", TextView.class);
    signView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SignDoctorActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWvSignDoctor = null;
    target.mTvShake = null;
    target.mTvSign = null;

    // Listeners are removed through the kept views, because the activity's fields are already null
    // at this point.
    shakeView.setOnClickListener(null);
    shakeView = null;
    signView.setOnClickListener(null);
    signView = null;

    super.unbind();
  }
}
