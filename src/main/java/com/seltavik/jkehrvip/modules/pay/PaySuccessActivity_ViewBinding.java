/*
 * Connects PaySuccessActivity's annotated text views to views found under a root view, and
 * forwards clicks on the right menu item to the no-argument onClick. Every lookup is required, so
 * a missing id throws during construction. unbind nulls the fields, detaches the listener and may
 * run only once.
 */
package com.seltavik.jkehrvip.modules.pay;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class PaySuccessActivity_ViewBinding extends BaseActivity_ViewBinding {
	private PaySuccessActivity target;

	/**
	 * Kept only so that unbind can remove its click listener.
	 */
	private View viewRightMenu;

	@UiThread
	public PaySuccessActivity_ViewBinding(PaySuccessActivity target) {
		// Without an explicit root, the window's decor view is searched.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PaySuccessActivity_ViewBinding(final PaySuccessActivity target, View source) {
		super(target, source);

		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tv_right_menu, "field 'mTvRightMenu' and method 'onClick'");
		target.mTvRightMenu = Utils.castView(view, R.id.tv_right_menu, "field 'mTvRightMenu'", TextView.class);
		viewRightMenu = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				// The clicked view is not passed on, since the target's handler takes no
				// arguments.
				target.onClick();
			}
		});
		target.mTvServiceName = Utils.findRequiredViewAsType(source, R.id.tv_service_name, "field 'mTvServiceName'", TextView.class);
		target.mTvDealId = Utils.findRequiredViewAsType(source, R.id.tv_deal_id, "field 'mTvDealId'", TextView.class);
		target.mTvDealTime = Utils.findRequiredViewAsType(source, R.id.tv_deal_time, "field 'mTvDealTime'", TextView.class);
		target.mTvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'mTvPayType'", TextView.class);
		target.mTvPayState = Utils.findRequiredViewAsType(source, R.id.tv_pay_state, "field 'mTvPayState'", TextView.class);
	}

	@Override
	public void unbind() {
		PaySuccessActivity target = this.target;
		// Calling unbind twice throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvRightMenu = null;
		target.mTvServiceName = null;
		target.mTvDealId = null;
		target.mTvDealTime = null;
		target.mTvPayType = null;
		target.mTvPayState = null;

		viewRightMenu.setOnClickListener(null);
		viewRightMenu = null;

		super.unbind();
	}
}
