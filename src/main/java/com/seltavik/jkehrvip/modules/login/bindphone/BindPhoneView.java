/*
 * Callbacks the bind-phone presenter uses to report captcha send results and a finished binding.
 */
package com.seltavik.jkehrvip.modules.login.bindphone;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface BindPhoneView extends BaseView {
    void captchaFailure();

    void captchaSuccess();

    void bindSuccess();
}
