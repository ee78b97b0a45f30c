/*
 * Presenter for MyFragment that only passes its MyView to BasePresenter.
 */
package com.seltavik.jkehrvip.modules.me.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

public class MyPresenter extends BasePresenter<MyView> {
    public MyPresenter(MyView view) {
        super(view);
    }
}
