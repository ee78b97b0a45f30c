package com.seltavik.jkehrvip.modules.butler.callback;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The call-back page, as its presenter sees it.
 */
public interface CallBackView extends BaseView {
    /** The call-back was booked: on to the main screen. */
    void startMain();
}
