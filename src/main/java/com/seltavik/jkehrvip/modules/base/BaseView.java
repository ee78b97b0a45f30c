package com.seltavik.jkehrvip.modules.base;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {
    void showMessage(String message);

    void showLoading();

    void hideLoading();
}
