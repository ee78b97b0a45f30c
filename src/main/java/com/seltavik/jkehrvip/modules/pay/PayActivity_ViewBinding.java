/*
 * Connects PayActivity's annotated fields to views found under a root view, and forwards clicks on
 * the two payment rows and the pay button to PayActivity.onClick. The constructor looks up each
 * view by id, casts it, assigns it to the target and attaches a debouncing listener. unbind
 * reverses this and may run only once.
 */
package com.seltavik.jkehrvip.modules.pay;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class PayActivity_ViewBinding extends BaseActivity_ViewBinding {
	/**
	 * Held so that unbind can clear the target's fields; it is set to null on unbind, which marks
	 * the binding as cleared.
	 */
	private PayActivity target;

	/**
	 * Clickable views are kept separately so their listeners can still be removed after the target
	 * fields are nulled.
	 */
	private View viewPayWechat;
	private View viewPayAli;
	private View viewPayOrder;

	@UiThread
	public PayActivity_ViewBinding(PayActivity target) {
		// Without an explicit root, the window's decor view is searched, which covers the whole
		// activity layout.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PayActivity_ViewBinding(final PayActivity target, View source) {
		super(target, source);

		this.target = target;

		View view;
		// The description string only feeds the error thrown when the id is missing from the
		// layout.
		view = Utils.findRequiredView(source, R.id.ll_pay_wechat, "field 'mLlPayWx' and method 'onClick'");
		target.mLlPayWx = Utils.castView(view, R.id.ll_pay_wechat, "field 'mLlPayWx'", LinearLayout.class);
		viewPayWechat = view;
		// The debouncing listener drops repeat clicks that arrive before clicking is re-enabled on
		// the main thread, then calls onClick with the clicked view.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.mCbWx = Utils.findRequiredViewAsType(source, R.id.cb_wechat, "field 'mCbWx'", CheckBox.class);
		view = Utils.findRequiredView(source, R.id.ll_pay_ali, "field 'mLlPayAli' and method 'onClick'");
		target.mLlPayAli = Utils.castView(view, R.id.ll_pay_ali, "field 'mLlPayAli'", LinearLayout.class);
		viewPayAli = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.mCbAli = Utils.findRequiredViewAsType(source, R.id.cb_ali, "field 'mCbAli'", CheckBox.class);
		target.mTvPayPriceTotal = Utils.findRequiredViewAsType(source, R.id.tv_pay_price_total, "field 'mTvPayPriceTotal'", TextView.class);
		view = Utils.findRequiredView(source, R.id.tv_pay_order, "field 'mTvPayOrder' and method 'onClick'");
		target.mTvPayOrder = Utils.castView(view, R.id.tv_pay_order, "field 'mTvPayOrder'", TextView.class);
		viewPayOrder = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		PayActivity target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mLlPayWx = null;
		target.mCbWx = null;
		target.mLlPayAli = null;
		target.mCbAli = null;
		target.mTvPayPriceTotal = null;
		target.mTvPayOrder = null;

		viewPayWechat.setOnClickListener(null);
		viewPayWechat = null;
		viewPayAli.setOnClickListener(null);
		viewPayAli = null;
		viewPayOrder.setOnClickListener(null);
		viewPayOrder = null;

		super.unbind();
	}
}
