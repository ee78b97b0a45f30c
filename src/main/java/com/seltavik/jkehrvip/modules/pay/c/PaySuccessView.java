/*
 * The payment details screen, as PaySuccessPresenter drives it.
 */
package com.seltavik.jkehrvip.modules.pay.c;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.pay.b.PayStatusInfo;

public interface PaySuccessView extends BaseView {
    /**
     * Called after loading ends, with the status answer.
     */
    void setPaySuccessInfo(PayStatusInfo payStatusInfo);
}
