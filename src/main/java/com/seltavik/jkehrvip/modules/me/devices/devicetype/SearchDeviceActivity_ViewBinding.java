/*
 * Binds SearchDeviceActivity's search field, device list and empty view, and routes clicks on the
 * back and search views to its onClick through debounced listeners. The one-argument constructor
 * uses the window's decor view as the lookup root, and the parent binding runs first through
 * super. unbind clears the fields, detaches both click listeners, then hands over to the parent,
 * and throws if called again.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.ClearEditText;

public class SearchDeviceActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SearchDeviceActivity target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View viewBack;

  private View viewSearch;

  @UiThread
  public SearchDeviceActivity_ViewBinding(SearchDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchDeviceActivity_ViewBinding(final SearchDeviceActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.cet_search, "field 'mEtSearch'", ClearEditText.class);
    target.mRvDeviceType = Utils.findRequiredViewAsType(source, R.id.rv_device_type, "field 'mRvDeviceType'", RecyclerView.class);
    target.mFlEmptyView = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'mFlEmptyView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onClick'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SearchDeviceActivity target = this.target;
    // A second unbind finds target already null and throws before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSearch = null;
    target.mRvDeviceType = null;
    target.mFlEmptyView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;

    // The parent's unbind runs last, after this class has released its own fields and listeners.
    super.unbind();
  }
}
