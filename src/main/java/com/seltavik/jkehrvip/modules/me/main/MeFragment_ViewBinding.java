/*
 * Binds the one @BindView field of MeFragment. The constructor looks up psv_me in the given root
 * and stores it as PullToZoomScrollViewEx, failing if the view is missing or of another type.
 * unbind clears the field and the target, so a second call throws IllegalStateException.
 */
package com.seltavik.jkehrvip.modules.me.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.seltavik.jkehrvip.R;

public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  @UiThread
  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    target.mPsvLayout = Utils.findRequiredViewAsType(source, R.id.psv_me, "field 'mPsvLayout'", PullToZoomScrollViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPsvLayout = null;
  }
}
