/*
 * Binds DeviceTypeListActivity's tab bar, search icon and pager, and wires the icon's clicks to
 * the activity's onClick. The icon view is kept in a field so unbind can detach its listener after
 * clearing the activity's references.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class DeviceTypeListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DeviceTypeListActivity target;

  private View rightMenuView;

  @UiThread
  public DeviceTypeListActivity_ViewBinding(DeviceTypeListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceTypeListActivity_ViewBinding(final DeviceTypeListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTabDeviceList = Utils.findRequiredViewAsType(source, R.id.tab_device_list, "field 'mTabDeviceList'", TabLayout.class);
    // The description names both the field and the method, so a missing view reports both of its
    // uses.
    View view = Utils.findRequiredView(source, R.id.iv_right_menu, "field 'mIvRightMenu' and method 'onClick'");
    target.mIvRightMenu = Utils.castView(view, R.id.iv_right_menu, "field 'mIvRightMenu'", ImageView.class);
    rightMenuView = view;
    // ButterKnife's debouncing listener drops clicks that follow one another within the same
    // frame, so a quick double tap opens the search screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mVpDeviceList = Utils.findRequiredViewAsType(source, R.id.vp_device_list, "field 'mVpDeviceList'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DeviceTypeListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabDeviceList = null;
    target.mIvRightMenu = null;
    target.mVpDeviceList = null;

    // Detaching the listener drops its hold on the activity together with the view.
    rightMenuView.setOnClickListener(null);
    rightMenuView = null;

    super.unbind();
  }
}
