/*
 * Connects AutoScrollViewActivity to its layout. It looks up the RecyclerView into mRvScrollView
 * and puts debouncing click listeners on the phone and WeChat buttons, both of which call the
 * activity's onClick. The button views are kept in fields so unbind can detach their listeners.
 */
package com.seltavik.jkehrvip.modules.butler.autoscroll;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class AutoScrollViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AutoScrollViewActivity target;

  private View loginPhoneView;

  private View loginWxView;

  @UiThread
  public AutoScrollViewActivity_ViewBinding(AutoScrollViewActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AutoScrollViewActivity_ViewBinding(final AutoScrollViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRvScrollView = Utils.findRequiredViewAsType(source, R.id.rcv_scroll, "field 'mRvScrollView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fb_login_phone, "method 'onClick'");
    loginPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_login_wx, "method 'onClick'");
    loginWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AutoScrollViewActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of touching nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvScrollView = null;

    loginPhoneView.setOnClickListener(null);
    loginPhoneView = null;
    loginWxView.setOnClickListener(null);
    loginWxView = null;

    // The parent's bindings are released last, after this class's own fields and listeners.
    super.unbind();
  }
}
