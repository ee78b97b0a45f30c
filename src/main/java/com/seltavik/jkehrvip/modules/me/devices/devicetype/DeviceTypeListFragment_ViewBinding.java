/*
 * Connects DeviceTypeListFragment's refresh layout, list and empty-state container to views found
 * under a given root view, and clears those fields again in unbind. The constructor must run
 * before the fragment reads these fields, and unbind may run only once.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DeviceTypeListFragment_ViewBinding implements Unbinder {
  private DeviceTypeListFragment target;

  @UiThread
  public DeviceTypeListFragment_ViewBinding(DeviceTypeListFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout without any of these ids fails at bind time.
    target.mPrlDeviceType = Utils.findRequiredViewAsType(source, R.id.prl_device_type, "field 'mPrlDeviceType'", SmartRefreshLayout.class);
    target.mRvDeviceType = Utils.findRequiredViewAsType(source, R.id.rv_device_type, "field 'mRvDeviceType'", RecyclerView.class);
    target.mFlEmptyView = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'mFlEmptyView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceTypeListFragment target = this.target;
    // A null target marks bindings already released, so a second unbind fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrlDeviceType = null;
    target.mRvDeviceType = null;
    target.mFlEmptyView = null;
  }
}
