/*
 * Presenter for the heart-rate screen; it adds no behaviour of its own beyond passing the view to
 * BasePresenter.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

public class HeartRatePresenter extends BasePresenter<HeartRateView> {
	public HeartRatePresenter(HeartRateView view) {
		super(view);
	}

}
