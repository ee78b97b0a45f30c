/*
 * Presenter for MeFragment that adds nothing to BasePresenter beyond holding its MeView.
 */
package com.seltavik.jkehrvip.modules.me.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

public class MePresenter extends BasePresenter<MeView> {
    public MePresenter(MeView view) {
        super(view);
    }
}
