/*
 * Connects CallBackActivity to its layout. It fills mTvCallbackDesc, mFbAccept and mFbJump, and
 * puts debouncing click listeners on the accept and jump views, both of which call the activity's
 * onClick. The clickable views are also kept in private fields, so unbind can detach their
 * listeners even after the activity's fields are cleared.
 */
package com.seltavik.jkehrvip.modules.butler.callback;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class CallBackActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CallBackActivity target;

  private View acceptView;

  private View jumpView;

  @UiThread
  public CallBackActivity_ViewBinding(CallBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallBackActivity_ViewBinding(final CallBackActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTvCallbackDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc_callback, "field 'mTvCallbackDesc'", TextView.class);
    View view;
    // One view serves both a field and the click method, and the description string is what the
    // error names if the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.fb_call_back_accept, "field 'mFbAccept' and method 'onClick'");
    // The same view is cast to FlatButton for the field; a view of another type fails here.
    target.mFbAccept = Utils.castView(view, R.id.fb_call_back_accept, "field 'mFbAccept'", FlatButton.class);
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_call_back_jump, "field 'mFbJump' and method 'onClick'");
    target.mFbJump = Utils.castView(view, R.id.fb_call_back_jump, "field 'mFbJump'", TextView.class);
    jumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CallBackActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCallbackDesc = null;
    target.mFbAccept = null;
    target.mFbJump = null;

    // Listeners are removed through the kept views, because the activity's fields were already
    // nulled above.
    acceptView.setOnClickListener(null);
    acceptView = null;
    jumpView.setOnClickListener(null);
    jumpView = null;

    super.unbind();
  }
}
