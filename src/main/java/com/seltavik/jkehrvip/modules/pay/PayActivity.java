/*
 * Lets the user pick WeChat Pay or Alipay for an order, starts payment through the presenter, and
 * then moves on to the success screen or back out. initData reads the order number, order id,
 * amount and origin code from the launching Intent into fields that later callbacks reuse. It also
 * registers with EventBus so that WeChat results arrive in onEventMainThread. Presenter results
 * come back through the PayView callbacks wxPaySuccessNotify and aliPaySuccessNotify. Leaving the
 * page without paying goes through exitPage, whose behavior is chosen by the origin code.
 */
package com.seltavik.jkehrvip.modules.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.order.OrderDetailActivity;
import com.seltavik.jkehrvip.modules.pay.a.WxPayEvent;
import com.seltavik.jkehrvip.modules.pay.b.AliPayResult;
import com.seltavik.jkehrvip.modules.pay.b.PayStatusInfo;
import com.seltavik.jkehrvip.modules.pay.c.PayView;
import com.seltavik.jkehrvip.modules.pay.presenter.PayPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.AppManager;
import com.seltavik.jkehrvip.utils.MoneyUtils;
import com.seltavik.jkehrvip.widget.AlertView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择支付方式
 */

public class PayActivity extends BaseActivity<PayView, PayPresenter> implements PayView {

	/**
	 * 来源界面
	 */
	public static final String EXTRA_WHICH_ACTIVITY = "which_activity";
	/**
	 * 返回时打开订单详情
	 */
	public static final int TYPE_ORDER_DETAIL = 1;
	/**
	 * TYPE_FINISH_A and TYPE_FINISH_B are handled alike: exitPage only finishes this screen, while
	 * PaySuccessActivity posts a PayRefreshEvent for either.
	 */
	public static final int TYPE_FINISH_A = 2;
	public static final int TYPE_FINISH_B = 3;


	@BindView(R.id.ll_pay_wechat)
	LinearLayout mLlPayWx;
	@BindView(R.id.cb_wechat)
	CheckBox mCbWx;
	@BindView(R.id.ll_pay_ali)
	LinearLayout mLlPayAli;
	@BindView(R.id.cb_ali)
	CheckBox mCbAli;
	@BindView(R.id.tv_pay_price_total)
	TextView mTvPayPriceTotal;
	@BindView(R.id.tv_pay_order)
	TextView mTvPayOrder;

	/**
	 * Order number sent with the WeChat order request and the later status check, and forwarded to
	 * PaySuccessActivity.
	 */
	private String orderSn;
	/**
	 * Origin code from EXTRA_WHICH_ACTIVITY, -1 when absent; -1 or any unknown value makes
	 * exitPage do nothing.
	 */
	private int whichActivity;
	/**
	 * Forwarded to order detail and to the success screen; 0 when the extra is missing.
	 */
	private long orderId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pay_type;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// Paired with the unregister in onDestroy; without it the bus would keep holding, and
		// delivering events to, a destroyed activity.
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		whichActivity = intent.getIntExtra(EXTRA_WHICH_ACTIVITY, -1);
		long totalPrice = intent.getLongExtra("totalPrice", 0);
		orderSn = intent.getStringExtra("orderSn");
		orderId = intent.getLongExtra("orderId", 0);
		// The amount is read as a long that defaults to 0, so a missing extra shows a zero total
		// instead of failing.
		mTvPayPriceTotal.setText(MoneyUtils.formatAmount(totalPrice, 0, "¥ ", null));

		initTitleBar(null, "支付方式", v -> onBackClick(v));
	}

	@Override
	public String getPageName() {
		return "支付方式";
	}

	private void onBackClick(View v) {
		exitPage();
	}

	@OnClick({R.id.ll_pay_wechat, R.id.ll_pay_ali, R.id.tv_pay_order})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_pay_wechat:
				// The two rows act as a radio pair: tapping one checks its own box and clears the
				// other.
				mCbWx.setChecked(true);
				mCbAli.setChecked(false);
				break;
			case R.id.ll_pay_ali:
				mCbWx.setChecked(false);
				mCbAli.setChecked(true);
				break;
			case R.id.tv_pay_order:
				// WeChat wins if both boxes are checked; with neither checked, tapping pay does
				// nothing.
				if (mCbWx.isChecked()) {
					mPresenter.getWechatOrderInfo(orderSn);
				} else if (mCbAli.isChecked()) {
					mPresenter.getAliPayOrderInfo("", "");
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	//接收微信支付结果
	@Subscribe
	public void onEventMainThread(WxPayEvent event) {
		// An error code of 0 counts as success, and the order is then checked through the
		// presenter by order number rather than taken as final; any other code shows a failure
		// alert.
		if (event.getErrCode() == 0) {
			mPresenter.wxPayResult(orderSn);
		} else {
			AlertView.showAlertView(this, "提示", "支付失败！", 0x11, "确定", this::onAlertConfirm, null);
		}
	}

	private void onAlertConfirm(int position) {
		// Only position 0 leaves the page; other positions are ignored.
		switch (position) {
			case 0:
				exitPage();
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exitPage first, and the base handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void exitPage() {
		switch (whichActivity) {
			// For origin 1 this opens order detail for orderId and closes ConfirmOrderActivity,
			// then falls through with no break into finish().
			case TYPE_ORDER_DETAIL:
				Bundle bundle = new Bundle();
				bundle.putLong("orderId", orderId);
				ActivityUtils.startActivity(this, OrderDetailActivity.class, bundle, true);
				AppManager.getInstance().finishActivity(ConfirmOrderActivity.class);
			case TYPE_FINISH_A:
			case TYPE_FINISH_B:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void wxPaySuccessNotify(PayStatusInfo payStatusInfo) {
		int payStatus = payStatusInfo.getPayStatus();
		// Status 0 only shows a message and stays here, status 1 moves on, and any other value
		// does nothing.
		if (payStatus == 0) {
			showMessage("支付失败");
		} else if (payStatus == 1) {
			Bundle bundle = new Bundle();
			bundle.putString("orderSn", orderSn);
			bundle.putLong("orderId", orderId);
			// TYPE_ORDER_DETAIL is passed on so that the success screen's Done button opens order
			// detail.
			bundle.putInt(EXTRA_WHICH_ACTIVITY, TYPE_ORDER_DETAIL);
			ActivityUtils.startActivity(this, PaySuccessActivity.class, bundle, true);
			AppManager.getInstance().finishActivity(ConfirmOrderActivity.class);
			finish();
		}
	}

	@Override
	public void aliPaySuccessNotify(AliPayResult aliPayResult) {
		// No status check happens on this path: the result text is shown and the screen always
		// moves to PaySuccessActivity.
		showMessage(aliPayResult.getResult());
		Bundle bundle = new Bundle();
		bundle.putString("orderSn", orderSn);
		bundle.putLong("orderId", orderId);
		bundle.putInt(EXTRA_WHICH_ACTIVITY, TYPE_ORDER_DETAIL);
		ActivityUtils.startActivity(this, PaySuccessActivity.class, bundle, true);
		AppManager.getInstance().finishActivity(ConfirmOrderActivity.class);
		finish();
	}
}
