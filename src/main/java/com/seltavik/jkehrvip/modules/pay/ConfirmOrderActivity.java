/*
 * Shows the chosen service with its count and total, and turns a tap on submit into an order
 * request through ConfirmOrderPresenter. The presenter reports the created order back through
 * orderCreated, which passes the order's id, number and total to PayActivity. Only skuId and count
 * are kept in fields, because the submit listener needs them after initData has returned.
 */
package com.seltavik.jkehrvip.modules.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;
import com.seltavik.jkehrvip.modules.pay.c.ConfirmOrderView;
import com.seltavik.jkehrvip.modules.pay.presenter.ConfirmOrderPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.MoneyUtils;

/**
 * 确认订单：the service chosen ("skuId", "title", unit "price", "count"); submitting makes the
 * order and goes on to pay it. PayActivity closes this screen once the order is paid or left.
 */
public class ConfirmOrderActivity extends BaseActivity<ConfirmOrderView, ConfirmOrderPresenter> implements ConfirmOrderView {
	private String skuId;
	private int count;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_confirm_order;
	}

	@Override
	protected void initData() {
		initTitleBar(null, "确认订单", null);
		Intent intent = getIntent();
		skuId = intent.getStringExtra("skuId");
		// A missing count means one item; a missing price reads as 0, so the total then shows
		// zero.
		count = intent.getIntExtra("count", 1);
		long price = intent.getLongExtra("price", 0);
		((TextView) findViewById(R.id.tv_commodity_desc)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_buy_num)).setText("共计" + count + "件");
		((TextView) findViewById(R.id.tv_total_amount)).setText(MoneyUtils.formatAmount(price * count, 0, "合计：¥ ", null));
		// Only skuId and count go to the server; the price on this screen is used only for
		// display.
		findViewById(R.id.tv_submit_order).setOnClickListener(v -> presenter.createOrder(skuId, count));
	}

	@Override
	public String getPageName() {
		return "确认订单";
	}

	@Override
	public void orderCreated(OrderItem order) {
		Bundle bundle = new Bundle();
		// The total handed on is the server's order total, not the price computed on this screen.
		bundle.putLong("orderId", order.getId());
		bundle.putString("orderSn", order.getOrderSn());
		bundle.putLong("totalPrice", order.getTotalPrice());
		bundle.putInt(PayActivity.EXTRA_WHICH_ACTIVITY, PayActivity.TYPE_ORDER_DETAIL);
		ActivityUtils.startActivity(this, PayActivity.class, bundle, true);
	}
}
