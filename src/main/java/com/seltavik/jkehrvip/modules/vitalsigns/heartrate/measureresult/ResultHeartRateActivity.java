/*
 * Reads the measured rate once, labels it as slow, normal or fast, and lets the user save it
 * through ResultHeartRatePresenter or measure again. The save time is fixed when the page loads
 * its intent data, not when save is tapped. The page closes when the presenter reports the save
 * through heartRateSaved.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.measureresult;

import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main.HeartRateActivity;
import com.seltavik.jkehrvip.utils.ActivityUtils;

/**
 * The heart rate just measured (extra "HEART_RATE_NUM", beats per minute; 0 when none was
 * measured), how it compares with a resting rate of 60 to 100, and the choice to keep it or to
 * measure again.
 */
public class ResultHeartRateActivity extends BaseActivity<ResultHeartRateView, ResultHeartRatePresenter>
        implements ResultHeartRateView {
    private int heartRate;
    private long measuredAt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result_heart_rate;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "测量结果", null);
    }

    @Override
    protected void loadIntentData() {
        heartRate = getIntent().getIntExtra("HEART_RATE_NUM", 0);
        // Taken at load, so the uploaded time stays the measurement time however long the user
        // waits before saving.
        measuredAt = System.currentTimeMillis();
    }

    @Override
    protected void initData() {
        TextView number = findViewById(R.id.tv_heart_rate_num);
        TextView state = findViewById(R.id.tv_heart_rate_state);
        TextView save = findViewById(R.id.fb_save_heart_rate);
        // Zero or below means there is no reading; the save button is disabled, so its listener
        // gets no taps.
        if (heartRate <= 0) {
            number.setText("--");
            state.setText("未测到心率，请重新测量");
            save.setEnabled(false);
        } else {
            number.setText(String.valueOf(heartRate));
            // The bounds count as normal: 60 and 100 are normal, 59 is slow and 101 is fast.
            state.setText(heartRate < 60 ? "心率偏慢" : heartRate > 100 ? "心率偏快" : "心率正常");
        }
        save.setOnClickListener(v -> mPresenter.uploadHeartRate(heartRate, measuredAt));
        // Measuring again opens a fresh measurement screen and closes this one, so the result is
        // discarded.
        findViewById(R.id.tv_measure_again).setOnClickListener(v -> {
            ActivityUtils.startActivity(this, HeartRateActivity.class, null, true);
            finish();
        });
    }

    @Override
    public void heartRateSaved() {
        finish();
    }

    @Override
    public String getPageName() {
        return "心率测量结果";
    }
}
