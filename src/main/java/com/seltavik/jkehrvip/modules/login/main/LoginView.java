/*
 * Callbacks the presenter uses to report whether a captcha was sent.
 */
package com.seltavik.jkehrvip.modules.login.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface LoginView extends BaseView {
    void captchaSuccess();
    void captchaFailure();
}
