/*
 * Presenter for the bind authorization screen that only stores its view through BasePresenter and
 * adds no requests.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter;

import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.BindAuthView;

public class BindAuthViewPresenter extends BasePresenter<BindAuthView> {


    public BindAuthViewPresenter(BindAuthView view) {
        super(view);
    }
}
