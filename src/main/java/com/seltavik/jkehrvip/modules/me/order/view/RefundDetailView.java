/*
 * Adds the callback RefundDetailPresenter calls after a refund request succeeds.
 */
package com.seltavik.jkehrvip.modules.me.order.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface RefundDetailView extends BaseView {

    void submitSuccess();

}
