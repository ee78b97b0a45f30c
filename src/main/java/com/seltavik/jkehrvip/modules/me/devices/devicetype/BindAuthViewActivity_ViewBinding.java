/*
 * Connects BindAuthViewActivity's mMiaoAuthView field to its layout view when bound, and clears it
 * on unbind, on top of the base class bindings.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import cn.jalvovio.lib.DeviceBindWebView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class BindAuthViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BindAuthViewActivity target;

  @UiThread
  public BindAuthViewActivity_ViewBinding(BindAuthViewActivity target) {
    // With no source view given, the window's decor view is searched, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindAuthViewActivity_ViewBinding(BindAuthViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no view with this id or the view is not a DeviceBindWebView.
    target.mMiaoAuthView = Utils.findRequiredViewAsType(source, R.id.miao_auth_view, "field 'mMiaoAuthView'", DeviceBindWebView.class);
  }

  @Override
  public void unbind() {
    BindAuthViewActivity target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMiaoAuthView = null;

    super.unbind();
  }
}
