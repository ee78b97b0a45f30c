/*
 * Lets the user apply for a refund on one order. initData reads the order's id, image,
 * description, quantity and price from the launching Intent and shows them. The two option rows
 * open one shared RefundDialogView, whose item callback stores the chosen refund type or reason
 * and updates that row's label. Submitting first asks for confirmation, then checks that both
 * choices are set before passing orderId, type and reason to the presenter. When the presenter
 * reports success through submitSuccess, a RefundSuccessEvent is posted on the default EventBus
 * and the screen closes.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.order.event.RefundSuccessEvent;
import com.seltavik.jkehrvip.modules.me.order.presenter.RefundDetailPresenter;
import com.seltavik.jkehrvip.modules.me.order.view.RefundDetailView;
import com.seltavik.jkehrvip.modules.me.order.widget.RefundDialogView;
import com.seltavik.jkehrvip.utils.MoneyUtils;
import com.seltavik.jkehrvip.widget.AlertView;
import com.seltavik.jkehrvip.widget.FlatButton;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请退款
 */
public class RefundDetailActivity
    extends BaseActivity<RefundDetailView, RefundDetailPresenter>
    implements RefundDetailView {

    private long orderId;
    private String orderImg;
    private String orderDesc;
    private int buyNum;
    private long orderPrice;
    /**
     * 0 means nothing chosen yet, and submitRefund refuses to send while either field is 0.
     * setRefundOption overwrites them with the dialog's values, and labels exist for type 1–2 and
     * reason 1–4.
     */
    private int refundType = 0;
    private int refundReason = 0;

    @BindView(R.id.iv_commodity)
    ImageView mIvCommodity;
    @BindView(R.id.tv_commodity_desc)
    TextView mTvCommodityDesc;
    @BindView(R.id.tv_buy_num)
    TextView mTvBuyNum;
    @BindView(R.id.tv_total_amount)
    TextView mTvTotalAmount;
    @BindView(R.id.tv_refund_type)
    TextView mTvRefundType;
    @BindView(R.id.tv_refund_reason)
    TextView mTvRefundReason;
    @BindView(R.id.fb_submit)
    FlatButton mFbSubmit;

    /**
     * Created once in initData and reused for both rows. The listener reads key 0 as type and key
     * 1 as reason, the same numbers passed to setDataAndShow in onClick.
     */
    private RefundDialogView refundDialog;

    @OnClick({R.id.fl_refund_type, R.id.fl_refund_reason, R.id.fb_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_refund_type:
                // bindDialog attaches the item listener after each show call, so the dialog always
                // reports back to setRefundOption.
                refundDialog.setDataAndShow(0);
                bindDialog(refundDialog);
                break;
            case R.id.fl_refund_reason:
                refundDialog.setDataAndShow(1);
                bindDialog(refundDialog);
                break;
            case R.id.fb_submit:
                // The confirmation hands its button position to submitRefund, which treats only 1
                // as confirmed.
                AlertView.showAlertView(this, "提示", "确定要退款吗？", "取消", position -> submitRefund(position),
                    new String[]{"确定"});
                break;
        }
    }

    private void submitRefund(int position) {
        // Any other position returns without checking or sending anything.
        if (position == 1) {
            // Example: after choosing only a type, refundType is 1 or 2 but refundReason is still
            // 0. The reason prompt appears and no request is made.
            if (refundType == 0) {
                showMessage("请选择退款类型");
                return;
            }
            if (refundReason == 0) {
                showMessage("请选择退款原因");
                return;
            }
            presenter.refundApply(orderId, refundType, refundReason);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_detail;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "退款申请", null);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 or null. A null orderImg skips the image load, and a null
        // orderDesc leaves the description empty.
        orderId = intent.getLongExtra("orderId", 0);
        orderImg = intent.getStringExtra("orderImg");
        orderDesc = intent.getStringExtra("orderDesc");
        buyNum = intent.getIntExtra("orderBuyNum", 0);
        orderPrice = intent.getLongExtra("orderPrice", 0L);

        refundDialog = new RefundDialogView(this);

        showOrderInfo();
    }

    private void showOrderInfo() {
        if (!TextUtils.isEmpty(orderImg)) {
            GlideApp.with(this)
                .load(orderImg)
                .into(mIvCommodity);
        }
        mTvCommodityDesc.setText(orderDesc);
        mTvBuyNum.setText("共计" + buyNum + "件");
        // The raw long price goes straight to MoneyUtils.formatAmount together with the prefix
        // text; any scaling of the amount happens in that helper.
        mTvTotalAmount.setText(
            MoneyUtils.formatAmount(orderPrice, 0, "合计：¥ ", null));
    }

    @Override
    public String getPageName() {
        return "退款详情";
    }

    private void bindDialog(RefundDialogView dialog) {
        dialog.setOnItemClickListener((key, value) -> setRefundOption(key, value));
    }

    private void setRefundOption(int key, int value) {
        // Key 0 sets the type, key 1 the reason, and any other key is ignored. A value without a
        // case is still stored, but the label keeps its previous text.
        if (key == 0) {
            refundType = value;
            switch (value) {
                case 1:
                    mTvRefundType.setText("仅退款");
                    break;
                case 2:
                    mTvRefundType.setText("退款退货");
                    break;
            }
        } else if (key == 1) {
            refundReason = value;
            switch (value) {
                case 1:
                    mTvRefundReason.setText("多买/买错");
                    break;
                case 2:
                    mTvRefundReason.setText("不喜欢/不想要");
                    break;
                case 3:
                    mTvRefundReason.setText("质量问题");
                    break;
                case 4:
                    mTvRefundReason.setText("物流配送");
                    break;
            }
        }
    }

    @Override
    public void submitSuccess() {
        // Posted before finish so that any registered subscriber learns the application succeeded.
        EventBus.getDefault().post(new RefundSuccessEvent());
        finish();
    }
}
