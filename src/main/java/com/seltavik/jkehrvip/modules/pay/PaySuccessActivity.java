/*
 * Shows the details of a finished payment and decides where the user goes next. initData reads the
 * order number, order id and origin code passed by PayActivity. It then asks the presenter for the
 * payment record, which comes back through setPaySuccessInfo to fill the text views. The title bar
 * back action and the Done menu item both leave the screen, and may post a PayRefreshEvent on
 * EventBus first.
 */
package com.seltavik.jkehrvip.modules.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.order.OrderDetailActivity;
import com.seltavik.jkehrvip.modules.pay.event.PayRefreshEvent;
import com.seltavik.jkehrvip.modules.pay.b.PayStatusInfo;
import com.seltavik.jkehrvip.modules.pay.c.PaySuccessView;
import com.seltavik.jkehrvip.modules.pay.presenter.PaySuccessPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功界面
 */

public class PaySuccessActivity extends BaseActivity<PaySuccessView, PaySuccessPresenter> implements PaySuccessView {

	@BindView(R.id.tv_right_menu)
	TextView mTvRightMenu;
	@BindView(R.id.tv_service_name)
	TextView mTvServiceName;
	@BindView(R.id.tv_deal_id)
	TextView mTvDealId;
	@BindView(R.id.tv_deal_time)
	TextView mTvDealTime;
	@BindView(R.id.tv_pay_type)
	TextView mTvPayType;
	@BindView(R.id.tv_pay_state)
	TextView mTvPayState;

	/**
	 * Origin code from PayActivity, -1 when absent; it picks what the Done button does.
	 */
	private int whichActivity;
	private long orderId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pay_success;
	}

	@Override
	protected void initView() {
		// The shared right menu item is shown and relabelled here so that it acts as this screen's
		// Done button.
		mTvRightMenu.setVisibility(View.VISIBLE);
		mTvRightMenu.setText("完成");
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String orderSn = intent.getStringExtra("orderSn");
		whichActivity = intent.getIntExtra(PayActivity.EXTRA_WHICH_ACTIVITY, -1);
		orderId = intent.getLongExtra("orderId", 0);

		initTitleBar(null, "交易详情", v -> onCompleteClick(v));

		mPresenter.paySuccessInfo(orderSn);
	}

	@Override
	public String getPageName() {
		return "支付成功";
	}

	/**
	 * Back from the title bar always posts a PayRefreshEvent before closing, whatever the origin
	 * code.
	 */
	private void onCompleteClick(View v) {
		EventBus.getDefault().post(new PayRefreshEvent());
		finish();
	}

	@OnClick(R.id.tv_right_menu)
	public void onClick() {
		// Origin 1 opens order detail for orderId, and TYPE_FINISH_A or TYPE_FINISH_B post a
		// refresh event; both then finish. Any other code, including -1, returns early and the
		// screen stays open.
		switch (whichActivity) {
			case PayActivity.TYPE_ORDER_DETAIL:
				Bundle bundle = new Bundle();
				bundle.putLong("orderId", orderId);
				ActivityUtils.startActivity(this, OrderDetailActivity.class, bundle, true);
				break;
			case PayActivity.TYPE_FINISH_A:
			case PayActivity.TYPE_FINISH_B:
				EventBus.getDefault().post(new PayRefreshEvent());
				break;
			default:
				return;
		}
		finish();
	}

	@Override
	public void setPaySuccessInfo(PayStatusInfo payStatusInfo) {
		mTvServiceName.setText(payStatusInfo.getAttrName());
		mTvDealId.setText(payStatusInfo.getTransactionId());
		mTvDealTime.setText(payStatusInfo.getCreateTime());
		mTvPayType.setText(payStatusInfo.getChannel());
		// Only statuses 0 and 1 set the state text; other values leave it unchanged.
		switch (payStatusInfo.getPayStatus()) {
			case 0:
				mTvPayState.setText("支付失败");
				break;
			case 1:
				mTvPayState.setText("支付成功");
				break;
		}
	}
}
