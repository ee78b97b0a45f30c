/*
 * Binds the order list fragment's refresh layout, recycler view and empty-state frame to its
 * fields, and nulls them on unbind.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Implements Unbinder directly instead of extending a base binding, so only these three fields are
 * bound and cleared.
 */
public class OrderListFragment_ViewBinding implements Unbinder {
  private OrderListFragment target;

  @UiThread
  public OrderListFragment_ViewBinding(OrderListFragment target, View source) {
    this.target = target;

    target.mPrlMyOrder = Utils.findRequiredViewAsType(source, R.id.prl_my_order, "field 'mPrlMyOrder'", SmartRefreshLayout.class);
    target.mRcvMyOrder = Utils.findRequiredViewAsType(source, R.id.rv_my_order, "field 'mRcvMyOrder'", RecyclerView.class);
    target.mFlEmptyView = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'mFlEmptyView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderListFragment target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields keeps the fragment from holding its old views after unbind, for
    // example once its view has been destroyed.
    target.mPrlMyOrder = null;
    target.mRcvMyOrder = null;
    target.mFlEmptyView = null;
  }
}
