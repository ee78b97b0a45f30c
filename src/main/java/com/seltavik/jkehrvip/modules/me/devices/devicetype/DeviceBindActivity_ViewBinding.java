/*
 * Binds DeviceBindActivity's web view and bind button from its layout and releases both on unbind.
 * The bind button's click listener is set by the activity itself, not here.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class DeviceBindActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DeviceBindActivity target;

  @UiThread
  public DeviceBindActivity_ViewBinding(DeviceBindActivity target) {
    // Without an explicit source, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceBindActivity_ViewBinding(DeviceBindActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.mWv = Utils.findRequiredViewAsType(source, R.id.wv_h5, "field 'mWv'", WebView.class);
    target.mTvBind = Utils.findRequiredViewAsType(source, R.id.tv_bind, "field 'mTvBind'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceBindActivity target = this.target;
    // Unbinding twice throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWv = null;
    target.mTvBind = null;

    super.unbind();
  }
}
