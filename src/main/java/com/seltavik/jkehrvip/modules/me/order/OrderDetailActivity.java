/*
 * A screen that shows one order, loaded by id through the presenter, and adapts its status banner
 * and action buttons to the order's main, sub and refund status codes. It reloads the order when a
 * refund or payment event arrives on EventBus. The view callbacks setOrderDetail and refreshPage
 * receive the presenter's results. Paying and requesting a refund open other screens. Cancelling
 * and confirming receipt ask for confirmation first and then go through the presenter's
 * operateOrder; after a completed operation, refreshPage closes the screen. The refund action code
 * instead opens a chat after an IM login.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.sync.callback.ImLoginCallback;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.im.activity.ChatActivity;
import com.seltavik.jkehrvip.modules.me.order.event.RefundSuccessEvent;
import com.seltavik.jkehrvip.modules.me.order.model.OrderDetail;
import com.seltavik.jkehrvip.modules.me.order.presenter.OrderDetailPresenter;
import com.seltavik.jkehrvip.modules.me.order.view.OrderDetailView;
import com.seltavik.jkehrvip.modules.pay.PayActivity;
import com.seltavik.jkehrvip.modules.pay.event.PayRefreshEvent;
import com.seltavik.jkehrvip.sync.ImLoginHelper;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.MoneyUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.widget.AlertView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BaseActivity<OrderDetailView, OrderDetailPresenter> implements OrderDetailView {
    @BindView(R.id.tv_address)
    TextView mTvAddress;

    @BindView(R.id.tv_addressee)
    TextView mTvAddressee;

    @BindView(R.id.tv_addressee_phone)
    TextView mTvAddresseePhone;

    @BindView(R.id.tv_cancel_order)
    TextView mTvCancelOrder;

    @BindView(R.id.iv_commodity)
    ImageView mIvCommodity;

    @BindView(R.id.tv_commodity_desc)
    TextView mTvCommodityDesc;

    @BindView(R.id.tv_buy_num)
    TextView mTvBuyNum;

    @BindView(R.id.tv_total_amount)
    TextView mTvTotalAmount;

    @BindView(R.id.tv_pay)
    TextView mTvPay;

    @BindView(R.id.tv_order_status)
    TextView mTvOrderStatus;

    @BindView(R.id.iv_order_status)
    ImageView mIvOrderStatus;

    @BindView(R.id.rl_order_status)
    RelativeLayout mRlOrderStatus;

    @BindView(R.id.ll_receiving_info)
    LinearLayout mLlReceivingInfo;

    @BindView(R.id.tv_order_remarks)
    TextView mTvOrderRemarks;

    @BindView(R.id.ll_express_info)
    LinearLayout mLlExpressInfo;

    @BindView(R.id.tv_express_name)
    TextView mTvExpressName;

    @BindView(R.id.tv_express_no)
    TextView mTvExpressNo;

    @BindView(R.id.tv_order_no)
    TextView mTvOrderNo;

    @BindView(R.id.ll_order_create_time)
    LinearLayout mLlCreateTime;

    @BindView(R.id.tv_order_create_time)
    TextView mTvCreateTime;

    @BindView(R.id.ll_order_payment_time)
    LinearLayout mLlPaymentTime;

    @BindView(R.id.tv_order_payment_time)
    TextView mTvPaymentTime;

    @BindView(R.id.ll_order_delivery_time)
    LinearLayout mLlDeliveryTime;

    @BindView(R.id.tv_order_delivery_time)
    TextView mTvDeliveryTime;

    @BindView(R.id.ll_order_complete_time)
    LinearLayout mLlCompleteTime;

    @BindView(R.id.tv_order_complete_time)
    TextView mTvCompleteTime;

    @BindView(R.id.tv_refund)
    TextView mTvRefund;

    @BindView(R.id.rl_refund)
    RelativeLayout mRlRefund;

    @BindView(R.id.tv_confirm_receipt)
    TextView mTvConfirmReceipt;

    @BindView(R.id.rl_confirm_receipt)
    RelativeLayout mRlConfirmReceipt;

    @BindView(R.id.rl_pay_or_cancel)
    RelativeLayout mRlPayOrCancel;

    /**
     * Read from the launching intent. Every reload and every operation uses it.
     */
    private long orderId;

    /**
     * Action codes passed to the presenter's operateOrder and returned through refreshPage to
     * choose the toast text.
     */
    private final int ACTION_CANCEL = 0;
    private final int ACTION_CONFIRM_RECEIPT = 1;
    private final int ACTION_REFUND = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order_detail;
    }

    @Override
    protected void initData() {
        // Registration here is paired with unregistration in onDestroy, so that events stop
        // reaching a destroyed activity.
        EventBus.getDefault().register(this);
        initTitleBar(null, "订单详情", null);

        // Defaults to 0 when the intent carries no orderId.
        orderId = getIntent().getLongExtra("orderId", 0);
    }

    @Override
    protected void requestData() {
        mPresenter.loadOrderDetail(orderId);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrder(RefundSuccessEvent event) {
        mPresenter.loadOrderDetail(orderId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrderDetail(PayRefreshEvent event) {
        mPresenter.loadOrderDetail(orderId);
    }

    /**
     * The activity finishes after every operation result. Only cancel and confirm-receipt show a
     * message first; other codes close it silently.
     */
    @Override
    public void refreshPage(int actionType) {
        switch (actionType) {
            case ACTION_CANCEL:
                showMessage("取消订单成功");
                break;
            case ACTION_CONFIRM_RECEIPT:
                showMessage("确认收货成功");
                break;
            default:
                break;
        }

        finish();
    }

    /**
     * Each main status sets the banner text, icon and color and decides which action bars are
     * visible. Status 1 shows pay and cancel. Status 2 shows the refund bar. Status 3 hides all
     * actions. Status 4 shows only a finished refund. An unknown status leaves these views as they
     * were. The click lambdas capture this orderDetail, so buttons act on the latest loaded data.
     */
    @Override
    public void setOrderDetail(OrderDetail orderDetail) {
        int mainStatus = orderDetail.getOrderStatus();
        int subStatus = orderDetail.getOrderSubStatus();
        int refundStatus = orderDetail.getRefundStatus();
        switch (mainStatus) {
            case 1:
                mTvOrderStatus.setText("等待付款");
                mIvOrderStatus.setImageResource(R.drawable.icon_order_pending_payment);
                mRlOrderStatus.setBackgroundColor(Color.parseColor("#50BDC8"));
                mRlPayOrCancel.setVisibility(View.VISIBLE);
                mTvPay.setOnClickListener(v -> onPayClick(orderDetail, v));

                mTvCancelOrder.setOnClickListener(v -> onCancelClick(v));
                break;
            case 2:
                mIvOrderStatus.setImageResource(R.drawable.icon_order_paid);
                mRlOrderStatus.setBackgroundColor(Color.parseColor("#509BC7"));

                // Sub-statuses other than 3 or 4 leave the banner text unchanged under main status
                // 2.
                if (subStatus == 3) {
                    mTvOrderStatus.setText("买家已付款");
                } else if (subStatus == 4) {
                    mTvOrderStatus.setText("卖家已发货");
                }

                mRlRefund.setVisibility(View.VISIBLE);
                // Refund states 1 to 3 show progress text, remove the click handler and hide
                // confirm receipt. Any other value offers a refund and confirm receipt.
                if (refundStatus == 1) {
                    mTvRefund.setText("审核中");
                    mTvRefund.setOnClickListener(null);
                    mRlConfirmReceipt.setVisibility(View.GONE);
                } else if (refundStatus == 2) {
                    mTvRefund.setText("退款中");
                    mTvRefund.setOnClickListener(null);
                    mRlConfirmReceipt.setVisibility(View.GONE);
                } else if (refundStatus == 3) {
                    mTvRefund.setText("退款成功");
                    mTvRefund.setOnClickListener(null);
                    mRlConfirmReceipt.setVisibility(View.GONE);
                } else {
                    mTvRefund.setText("退款");
                    mTvRefund.setOnClickListener(v -> onRefundClick(orderDetail, v));

                    mRlConfirmReceipt.setVisibility(View.VISIBLE);
                    mTvConfirmReceipt.setOnClickListener(v -> onConfirmReceiptClick(v));
                }

                mRlPayOrCancel.setVisibility(View.GONE);
                break;
            case 3:
                mTvOrderStatus.setText("交易成功");
                mIvOrderStatus.setImageResource(R.drawable.icon_order_completed);
                mRlOrderStatus.setBackgroundColor(Color.parseColor("#50C859"));

                mRlPayOrCancel.setVisibility(View.GONE);
                mRlRefund.setVisibility(View.GONE);
                mRlConfirmReceipt.setVisibility(View.GONE);
                break;
            case 4:
                mTvOrderStatus.setText("交易关闭");
                mIvOrderStatus.setImageResource(R.drawable.icon_order_closed);
                mRlOrderStatus.setBackgroundColor(Color.parseColor("#9D9D9D"));

                // A closed order keeps the refund bar visible only when the refund succeeded, and
                // that bar has no click action.
                if (refundStatus == 3) {
                    mRlRefund.setVisibility(View.VISIBLE);
                    mTvRefund.setText("退款成功");
                    mTvRefund.setOnClickListener(null);
                } else {
                    mRlRefund.setVisibility(View.GONE);
                }

                mRlPayOrCancel.setVisibility(View.GONE);
                mRlConfirmReceipt.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The shipping address is hidden only for closed orders.
        if (mainStatus != 4) {
            mLlReceivingInfo.setVisibility(View.VISIBLE);

            mTvAddressee.setText(orderDetail.getAddressee());
            mTvAddresseePhone.setText(orderDetail.getAddresseePhone());
            mTvAddress.setText(orderDetail.getAddress());
        } else {
            mLlReceivingInfo.setVisibility(View.GONE);
        }

        // Express details depend only on the sub-status, so they appear for 4 or 5 whatever the
        // main status is.
        if ((subStatus == 4 || subStatus == 5)) {
            mLlExpressInfo.setVisibility(View.VISIBLE);

            mTvExpressName.setText(orderDetail.getExpressCompany());
            mTvExpressNo.setText(orderDetail.getExpressNo());
        } else {
            mLlExpressInfo.setVisibility(View.GONE);
        }

        String img = orderDetail.getCommodityImg();
        // An empty image URL skips loading, which leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(img)) {
            GlideApp.with(this).load(img).into(mIvCommodity);
        }
        mTvCommodityDesc.setText(orderDetail.getCommodityTitle());
        mTvBuyNum.setText("共计" + orderDetail.getBuyNum() + "件");
        String totalText = MoneyUtils.formatAmount(orderDetail.getTotalAmount(), 0, "合计：¥ ", null);
        mTvTotalAmount.setText(totalText);

        String remarks = orderDetail.getOrderRemarks();
        // An empty remark is shown as "--", never as a blank field.
        if (TextUtils.isEmpty(remarks)) {
            remarks = "--";
        }
        mTvOrderRemarks.setText(remarks);

        mTvOrderNo.setText(orderDetail.getOrderNo());

        long createTime = orderDetail.getCreateTime();
        // A timestamp of 0 means the step has not happened, so its row is hidden. The delivery
        // time is a string and uses an emptiness check instead.
        if (0 == createTime) {
            mLlCreateTime.setVisibility(View.GONE);
        } else {
            mLlCreateTime.setVisibility(View.VISIBLE);
            mTvCreateTime.setText(DateUtils.getLongTime(createTime));
        }

        long payTime = orderDetail.getPaymentTime();
        if (0 == payTime) {
            mLlPaymentTime.setVisibility(View.GONE);
        } else {
            mLlPaymentTime.setVisibility(View.VISIBLE);
            mTvPaymentTime.setText(DateUtils.getLongTime(payTime));
        }

        String sendTime = orderDetail.getDeliveryTime();
        if (TextUtils.isEmpty(sendTime)) {
            mLlDeliveryTime.setVisibility(View.GONE);
        } else {
            mLlDeliveryTime.setVisibility(View.VISIBLE);
            mTvDeliveryTime.setText(sendTime);
        }

        long completeTime = orderDetail.getCompleteTime();
        if (0 == completeTime) {
            mLlCompleteTime.setVisibility(View.GONE);
        } else {
            mLlCompleteTime.setVisibility(View.VISIBLE);
            mTvCompleteTime.setText(DateUtils.getLongTime(completeTime));
        }
    }

    private void onCancelClick(View v) {
        showConfirmDialog("您确定要取消此订单吗?", ACTION_CANCEL);
    }

    /**
     * Passes the order's id, number and total to the payment screen, with 3 as the which_activity
     * value. A completed payment is expected to come back through PayRefreshEvent, which reloads
     * this page.
     */
    private void onPayClick(OrderDetail orderDetail, View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderId);
        bundle.putString("orderSn", orderDetail.getOrderNo());
        bundle.putLong("totalPrice", orderDetail.getTotalAmount());
        bundle.putInt("which_activity", 3);
        ActivityUtils.startActivity(this, PayActivity.class, bundle, true);
    }

    private void showConfirmDialog(String message, int actionType) {
        // The dialog's button index reaches handleOperation together with the action code captured
        // here.
        AlertView.showAlertView(this, "提示", message, "取消", which -> handleOperation(actionType, which), new String[]{"确定"});
    }

    private void handleOperation(int actionType, int which) {
        // Only index 1 triggers an action; any other index just dismisses the dialog. The refund
        // code does not call the presenter: it opens a chat using the text currently shown as the
        // order number.
        if (which == 1) {
            if (actionType == ACTION_REFUND) {
                contactMerchant(mTvOrderNo.getText().toString());
            } else {
                mPresenter.operateOrder(orderId, actionType);
            }
        }
    }

    private void onConfirmReceiptClick(View v) {
        showConfirmDialog("您确定已经收到货了吗？", ACTION_CONFIRM_RECEIPT);
    }

    /**
     * Hands the commodity image, title, quantity and total to the refund screen. A successful
     * refund comes back as RefundSuccessEvent.
     */
    private void onRefundClick(OrderDetail orderDetail, View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderId);
        bundle.putString("orderImg", orderDetail.getCommodityImg());
        bundle.putString("orderDesc", orderDetail.getCommodityTitle());
        bundle.putInt("orderBuyNum", orderDetail.getBuyNum());
        bundle.putLong("orderPrice", orderDetail.getTotalAmount());
        ActivityUtils.startActivity(this, RefundDetailActivity.class, bundle, true);
    }

    private void contactMerchant(String imUrl) {
        ImLoginHelper imLoginHelper = new ImLoginHelper();
        // Opens the chat only after the IM login succeeds, passing the login's greeting and online
        // state. The contact label uses the stored managerName, which is empty when unset. A
        // failed login only shows its error message.
        imLoginHelper.login(1, new ImLoginCallback() {
            @Override
            public void onSuccess(int status, String greet, String doctorId) {
                Bundle bundle = new Bundle();
                bundle.putString("im_user_service_url", imUrl);
                bundle.putString("im_greet", greet);
                bundle.putInt("im_online_state", status);
                bundle.putString("contact_doctor", "健康管家 - " + PreferenceUtils.getInstance().getString("managerName", ""));
                ActivityUtils.startActivity(OrderDetailActivity.this, ChatActivity.class, bundle, true);
            }

            @Override
            public void onFailure(String errorMsg) {
                OrderDetailActivity.this.showMessage(errorMsg);
            }
        });
    }
}
