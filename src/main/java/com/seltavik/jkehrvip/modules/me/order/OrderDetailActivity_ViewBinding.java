/*
 * Wires the order detail screen's views into the fields of an OrderDetailActivity and clears them
 * again when the screen is torn down. The constructor looks up each view by its layout id and
 * stores it in the matching field of the target, after the base binding has done its own lookups.
 * unbind reverses this: it drops the target, nulls every field it set, and then lets the base
 * binding clear its part. The fields cover the status banner, the refund, pay/cancel and
 * confirm-receipt rows, the order timeline rows, the commodity summary, and the receiving and
 * express panels.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class OrderDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held from construction until unbind; a null value marks the bindings as already cleared.
   */
  private OrderDetailActivity target;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // With no explicit root, lookups search the whole window through its decor view, so every id
    // must be somewhere in the activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    // The base binding runs first, so fields declared by the base activity are bound before those
    // of this subclass.
    super(target, source);

    this.target = target;

    // Each lookup is required: if the id is absent from the source tree or the view is not of the
    // given class, ButterKnife throws an exception naming the field in the quoted string, so a
    // layout change that drops or retypes one of these views fails here.
    target.mRlOrderStatus = Utils.findRequiredViewAsType(source, R.id.rl_order_status, "field 'mRlOrderStatus'", RelativeLayout.class);
    target.mTvOrderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'mTvOrderStatus'", TextView.class);
    target.mIvOrderStatus = Utils.findRequiredViewAsType(source, R.id.iv_order_status, "field 'mIvOrderStatus'", ImageView.class);
    target.mRlRefund = Utils.findRequiredViewAsType(source, R.id.rl_refund, "field 'mRlRefund'", RelativeLayout.class);
    target.mTvRefund = Utils.findRequiredViewAsType(source, R.id.tv_refund, "field 'mTvRefund'", TextView.class);
    target.mRlPayOrCancel = Utils.findRequiredViewAsType(source, R.id.rl_pay_or_cancel, "field 'mRlPayOrCancel'", RelativeLayout.class);
    target.mTvPay = Utils.findRequiredViewAsType(source, R.id.tv_pay, "field 'mTvPay'", TextView.class);
    target.mTvCancelOrder = Utils.findRequiredViewAsType(source, R.id.tv_cancel_order, "field 'mTvCancelOrder'", TextView.class);
    target.mRlConfirmReceipt = Utils.findRequiredViewAsType(source, R.id.rl_confirm_receipt, "field 'mRlConfirmReceipt'", RelativeLayout.class);
    target.mTvConfirmReceipt = Utils.findRequiredViewAsType(source, R.id.tv_confirm_receipt, "field 'mTvConfirmReceipt'", TextView.class);
    target.mTvOrderRemarks = Utils.findRequiredViewAsType(source, R.id.tv_order_remarks, "field 'mTvOrderRemarks'", TextView.class);
    target.mTvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'mTvOrderNo'", TextView.class);
    // The container rows and their text views are bound separately, so the activity can hide a
    // whole timeline row, for example one for a step that has not happened yet, rather than only
    // blanking its text.
    target.mLlCreateTime = Utils.findRequiredViewAsType(source, R.id.ll_order_create_time, "field 'mLlCreateTime'", LinearLayout.class);
    target.mTvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_order_create_time, "field 'mTvCreateTime'", TextView.class);
    target.mLlPaymentTime = Utils.findRequiredViewAsType(source, R.id.ll_order_payment_time, "field 'mLlPaymentTime'", LinearLayout.class);
    target.mTvPaymentTime = Utils.findRequiredViewAsType(source, R.id.tv_order_payment_time, "field 'mTvPaymentTime'", TextView.class);
    target.mLlDeliveryTime = Utils.findRequiredViewAsType(source, R.id.ll_order_delivery_time, "field 'mLlDeliveryTime'", LinearLayout.class);
    target.mTvDeliveryTime = Utils.findRequiredViewAsType(source, R.id.tv_order_delivery_time, "field 'mTvDeliveryTime'", TextView.class);
    target.mLlCompleteTime = Utils.findRequiredViewAsType(source, R.id.ll_order_complete_time, "field 'mLlCompleteTime'", LinearLayout.class);
    target.mTvCompleteTime = Utils.findRequiredViewAsType(source, R.id.tv_order_complete_time, "field 'mTvCompleteTime'", TextView.class);
    target.mIvCommodity = Utils.findRequiredViewAsType(source, R.id.iv_commodity, "field 'mIvCommodity'", ImageView.class);
    target.mTvCommodityDesc = Utils.findRequiredViewAsType(source, R.id.tv_commodity_desc, "field 'mTvCommodityDesc'", TextView.class);
    target.mTvBuyNum = Utils.findRequiredViewAsType(source, R.id.tv_buy_num, "field 'mTvBuyNum'", TextView.class);
    target.mTvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'mTvTotalAmount'", TextView.class);
    target.mLlReceivingInfo = Utils.findRequiredViewAsType(source, R.id.ll_receiving_info, "field 'mLlReceivingInfo'", LinearLayout.class);
    target.mTvAddressee = Utils.findRequiredViewAsType(source, R.id.tv_addressee, "field 'mTvAddressee'", TextView.class);
    target.mTvAddresseePhone = Utils.findRequiredViewAsType(source, R.id.tv_addressee_phone, "field 'mTvAddresseePhone'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
    target.mLlExpressInfo = Utils.findRequiredViewAsType(source, R.id.ll_express_info, "field 'mLlExpressInfo'", LinearLayout.class);
    target.mTvExpressName = Utils.findRequiredViewAsType(source, R.id.tv_express_name, "field 'mTvExpressName'", TextView.class);
    target.mTvExpressNo = Utils.findRequiredViewAsType(source, R.id.tv_express_no, "field 'mTvExpressNo'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the views can still be
    // nulled through it while a second unbind sees null and throws.
    OrderDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding references to views after unbinding.
    target.mRlOrderStatus = null;
    target.mTvOrderStatus = null;
    target.mIvOrderStatus = null;
    target.mRlRefund = null;
    target.mTvRefund = null;
    target.mRlPayOrCancel = null;
    target.mTvPay = null;
    target.mTvCancelOrder = null;
    target.mRlConfirmReceipt = null;
    target.mTvConfirmReceipt = null;
    target.mTvOrderRemarks = null;
    target.mTvOrderNo = null;
    target.mLlCreateTime = null;
    target.mTvCreateTime = null;
    target.mLlPaymentTime = null;
    target.mTvPaymentTime = null;
    target.mLlDeliveryTime = null;
    target.mTvDeliveryTime = null;
    target.mLlCompleteTime = null;
    target.mTvCompleteTime = null;
    target.mIvCommodity = null;
    target.mTvCommodityDesc = null;
    target.mTvBuyNum = null;
    target.mTvTotalAmount = null;
    target.mLlReceivingInfo = null;
    target.mTvAddressee = null;
    target.mTvAddresseePhone = null;
    target.mTvAddress = null;
    target.mLlExpressInfo = null;
    target.mTvExpressName = null;
    target.mTvExpressNo = null;

    // The base unbind runs last, after this subclass's fields are cleared, so teardown is the
    // reverse of the order used in the constructor.
    super.unbind();
  }
}
