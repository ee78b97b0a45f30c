/*
 * Binds the order list screen's tab strip and pager to the fields of an OrderListActivity on top
 * of the base activity bindings, and clears both fields again on unbind.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class OrderListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OrderListActivity target;

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target) {
    // Without an explicit root, both views are looked up across the whole window via the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTabMyOrder = Utils.findRequiredViewAsType(source, R.id.tab_my_order, "field 'mTabMyOrder'", TabLayout.class);
    target.mVpMyOrder = Utils.findRequiredViewAsType(source, R.id.vp_my_order, "field 'mVpMyOrder'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OrderListActivity target = this.target;
    // Unbinding twice throws, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabMyOrder = null;
    target.mVpMyOrder = null;

    super.unbind();
  }
}
