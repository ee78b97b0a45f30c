package com.seltavik.jkehrvip.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "get captcha" label after a captcha was sent, which can't be tapped again
 * until the count ends.
 */
public class CaptchaCountDownTimer extends CountDownTimer {
    private final TextView label;

    public CaptchaCountDownTimer(long millisInFuture, long countDownInterval, TextView label) {
        super(millisInFuture, countDownInterval);
        this.label = label;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        label.setEnabled(false);
        label.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        label.setEnabled(true);
        label.setText("获取验证码");
    }
}
