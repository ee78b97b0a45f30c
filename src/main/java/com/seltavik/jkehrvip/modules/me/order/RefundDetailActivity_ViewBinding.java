/*
 * Connects RefundDetailActivity's annotated fields and click handler to its layout. The
 * constructor finds each required view by id, casts it to the field's type and stores it in the
 * activity. It also gives the submit button and the two option rows a DebouncingOnClickListener
 * that forwards to target.onClick, and the one-argument form searches from the window's decor
 * view. unbind reverses all of this by nulling the activity's fields and detaching the three
 * listeners, and it may run only once.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class RefundDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held until unbind; null here means the bindings were already cleared.
   */
  private RefundDetailActivity target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  private View submitButtonView;

  private View refundTypeView;

  private View refundReasonView;

  @UiThread
  public RefundDetailActivity_ViewBinding(RefundDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RefundDetailActivity_ViewBinding(final RefundDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mIvCommodity = Utils.findRequiredViewAsType(source, R.id.iv_commodity, "field 'mIvCommodity'", ImageView.class);
    target.mTvCommodityDesc = Utils.findRequiredViewAsType(source, R.id.tv_commodity_desc, "field 'mTvCommodityDesc'", TextView.class);
    target.mTvBuyNum = Utils.findRequiredViewAsType(source, R.id.tv_buy_num, "field 'mTvBuyNum'", TextView.class);
    target.mTvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'mTvTotalAmount'", TextView.class);
    target.mTvRefundType = Utils.findRequiredViewAsType(source, R.id.tv_refund_type, "field 'mTvRefundType'", TextView.class);
    target.mTvRefundReason = Utils.findRequiredViewAsType(source, R.id.tv_refund_reason, "field 'mTvRefundReason'", TextView.class);
    // A required lookup throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.fb_submit, "field 'mFbSubmit' and method 'onClick'");
    target.mFbSubmit = Utils.castView(view, R.id.fb_submit, "field 'mFbSubmit'", FlatButton.class);
    submitButtonView = view;
    // The debouncing listener suppresses a click that arrives right after another, so a fast
    // double tap forwards a single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_refund_type, "method 'onClick'");
    refundTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_refund_reason, "method 'onClick'");
    refundReasonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RefundDetailActivity target = this.target;
    // A second unbind throws here instead of working on views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCommodity = null;
    target.mTvCommodityDesc = null;
    target.mTvBuyNum = null;
    target.mTvTotalAmount = null;
    target.mTvRefundType = null;
    target.mTvRefundReason = null;
    target.mFbSubmit = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    refundTypeView.setOnClickListener(null);
    refundTypeView = null;
    refundReasonView.setOnClickListener(null);
    refundReasonView = null;

    // The base class's bindings are released last, after this class's own fields.
    super.unbind();
  }
}
