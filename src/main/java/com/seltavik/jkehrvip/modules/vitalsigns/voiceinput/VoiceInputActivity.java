/*
 * Turns a press-and-hold on the record button into a spoken vital-sign reading. Pressing clears
 * the result text, checks the microphone permission and, when it is already held, starts the wave
 * animation and the cloud recognizer. Each recognized fragment is appended to the result text,
 * which widens into view. The listening flag links the touch handler and the recognizer callbacks:
 * a session that ends while the button is still held is restarted, while one that ends after
 * release, or fails, sends the accumulated text and the intent's input type to the presenter,
 * which opens the matching result page.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinput;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.PermissionCallback;
import com.seltavik.jkehrvip.modules.im.utils.SpeechResultParser;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.widget.WaveView;
import com.tbruyelle.rxpermissions2.Permission;

public class VoiceInputActivity extends BaseActivity<VoiceInputView, VoiceInputPresenter>
        implements VoiceInputView {
    /**
     * Intent extra holding one of the TYPE_ constants below; loadSayTipText reads it to pick the
     * hint, and the presenter uses it to pick the parser and the result page.
     */
    public static final String INPUT_TYPE_EXTRA = "voice_input_type";
    public static final int TYPE_BLOOD_PRESSURE = 1;
    public static final int TYPE_BLOOD_SUGAR = 2;
    public static final int TYPE_BODY_FAT = 3;
    public static final int TYPE_WEIGHT = 4;
    /**
     * Hints shown in mTvSayTip for each input type; each is a keyword followed by a number, the
     * form the presenter's parsers extract.
     */
    public static final String HINT_BLOOD_PRESSURE = "您可以说：高压120 低压89";
    public static final String HINT_BLOOD_SUGAR = "您可以说：血糖3.9";
    public static final String HINT_BODY_FAT = "您可以说：体脂18%";
    public static final String HINT_WEIGHT = "您可以说：体重50.5公斤";
    @BindView(R.id.iv_record)
    ImageView mIvRecord;
    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.voice_line)
    VoiceLineView mVoiceLine;
    @BindView(R.id.tv_say_tip)
    TextView mTvSayTip;
    @BindView(R.id.tv_parse_result)
    TextView mTvParseResult;
    private RecognizerListener recognizerListener;
    private SpeechRecognizer speechRecognizer;
    /**
     * True from ACTION_DOWN until release, cancel or a recognizer error other than 10118; the
     * recognizer callbacks read it to choose between restarting and finishing.
     */
    private boolean listening;
    /**
     * True only while the result-text expand animation runs; onRecordTouch then ignores new
     * presses, so a press cannot clear the text mid-animation.
     */
    private boolean animatingResult;
    /**
     * Read from the launching intent and passed unchanged to the presenter.
     */
    private int inputType;

    private static void onRecognizerInit(int code) {
    }

    /**
     * Update listener for expandParseResult. It applies the animated width, from 0 up to the
     * measured width, to the layout params and reveals the view on the first nonzero frame, so the
     * text grows from nothing instead of appearing at full width.
     */
    private void updateParseResultWidth(ValueAnimator animation) {
        int progress = (Integer) animation.getAnimatedValue();
        if (mTvParseResult.getVisibility() == View.INVISIBLE
                && progress > 0) {
            mTvParseResult.setVisibility(View.VISIBLE);
        }
        mTvParseResult.getLayoutParams().width = progress;
        mTvParseResult.requestLayout();
    }

    private boolean onRecordTouch(View view, MotionEvent event) {
        // While the result text is expanding, every event except ACTION_UP and ACTION_CANCEL is
        // swallowed, so a release or a cancelled gesture still stops listening.
        if (animatingResult && event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Set before the permission request so that the recognizer callbacks treat the
                // press as still active.
                listening = true;
                // INVISIBLE rather than GONE keeps the view measured, so expandParseResult can
                // read its full width; it also re-arms the expand animation for this press.
                mTvParseResult.setVisibility(View.INVISIBLE);
                mTvParseResult.setText(null);
                requestPermissions(new PermissionCallback() {
                    @Override
                    public void permissionGranted(Permission permission) {

                    }

                    @Override
                    public void permissionDenied(Permission permission) {

                    }

                    @Override
                    public void permissionHad() {
                        mWaveView.start();
                        mVoiceLine.setVisibility(View.VISIBLE);
                        speechRecognizer.startListening(recognizerListener);
                    }

                    @Override
                    public void permissionPermanentDenied(
                            Permission permission) {
                        // Shown when the microphone permission can no longer be requested in the
                        // app, sending the user to system settings.
                        showAppSettingsDialog("悦享健康",
                                "为了您能够正常使用语音输入功能，悦享健康需要您的麦克风权限，点击设置去设置页面开启麦克风。",
                                "设置", "取消");
                    }
                }, Manifest.permission.RECORD_AUDIO);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Cleared before stopListening so that the final result the recognizer delivers
                // for this session goes to the presenter instead of restarting listening.
                listening = false;
                speechRecognizer.stopListening();
                mVoiceLine.setVisibility(View.INVISIBLE);
                mWaveView.stopImmediately();
                break;
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP and ACTION_CANCEL
        // coming to this view.
        return true;
    }

    /**
     * Same growth step as updateParseResultWidth, driven by expandSayTip for the hint text.
     */
    private void updateSayTipWidth(ValueAnimator animation) {
        int progress = (Integer) animation.getAnimatedValue();
        if (mTvSayTip.getVisibility() == View.INVISIBLE
                && progress > 0) {
            mTvSayTip.setVisibility(View.VISIBLE);
        }
        mTvSayTip.getLayoutParams().width = progress;
        mTvSayTip.requestLayout();
    }

    private void initWaveView() {
        // Posted because both widths are zero until the first layout pass.
        mWaveView.post(this::updateWaveRadius);
        mWaveView.setSpeed(500);
        mWaveView.setDuration(2000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(getResources().getColor(R.color.colorPrimary));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    private void scheduleSayTipAnimation() {
        // Posted so the hint has been laid out with its text before its width is read.
        mTvSayTip.post(this::expandSayTip);
    }

    private void loadSayTipText() {
        // Defaults to blood pressure when the extra is missing. An unmatched value keeps whatever
        // hint the layout set, and the presenter then opens no page.
        inputType = getIntent().getIntExtra(INPUT_TYPE_EXTRA, TYPE_BLOOD_PRESSURE);
        switch (inputType) {
            case TYPE_BLOOD_PRESSURE: {
                mTvSayTip.setText(HINT_BLOOD_PRESSURE);
            }
            break;
            case TYPE_BLOOD_SUGAR: {
                mTvSayTip.setText(HINT_BLOOD_SUGAR);
            }
            break;
            case TYPE_BODY_FAT: {
                mTvSayTip.setText(HINT_BODY_FAT);
            }
            break;
            case TYPE_WEIGHT: {
                mTvSayTip.setText(HINT_WEIGHT);
            }
            break;
        }
    }

    private void scheduleParseResultAnimation() {
        // Posted so the appended text has been measured before expandParseResult reads the width.
        mTvParseResult.post(this::expandParseResult);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners() {
        recognizerListener = new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // Feeds the recognizer's volume level to the voice line so it moves with the
                // speech while listening.
                mVoiceLine.setVolume(i);
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                // The flag b marks the last result of a recognizer session. Nonempty fragments are
                // appended to the text from earlier sessions of the same press, so the fragments
                // 体重 and then 50.5 give 体重50.5.
                String res = SpeechResultParser.parseIatResult(recognizerResult.getResultString());
                if (!TextUtils.isEmpty(res)) {
                    String newRes = mTvParseResult.getText().toString() + res;
                    mTvParseResult.setText(newRes);
                    // Only the first nonempty result of a press animates, because
                    // expandParseResult acts only while the view is still INVISIBLE.
                    scheduleParseResultAnimation();
                }
                if (b && listening) { //语音流自动结束且长按状态未结束
                    speechRecognizer.startListening(recognizerListener);
                }
                // Read after the append so that the final fragment is included.
                String text = mTvParseResult.getText().toString();
                if (b && !listening) { //语音流自动结束且长按状态也已结束
                    mPresenter.parseResult(inputType, text);
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onError(SpeechError speechError) {
                if (10118 == speechError.getErrorCode()) { //没收集到语音
                    if (listening) { //开启长连接
                        speechRecognizer.startListening(recognizerListener);
                    }
                } else {
                    // Any other error ends the press here: the indicators stop, and whatever text
                    // has accumulated, possibly empty, goes to the presenter.
                    listening = false;
                    mVoiceLine.setVisibility(View.INVISIBLE);
                    mWaveView.stopImmediately();
                    mPresenter.parseResult(inputType, mTvParseResult.getText().toString());
                }
            }
        };
        mIvRecord.setOnTouchListener(this::onRecordTouch);
    }

    private void initRecognizer() {
        if (speechRecognizer == null) {
            // Created only once, so later calls reuse the same recognizer; onRecordTouch and the
            // listener call it without a null check.
            speechRecognizer = SpeechRecognizer.createRecognizer(this, VoiceInputActivity::onRecognizerInit);
            speechRecognizer.setParameter("engine_type", "cloud");
            // JSON is the format SpeechResultParser.parseIatResult receives in onResult.
            speechRecognizer.setParameter("result_type", "json");
            speechRecognizer.setParameter("language", "zh_cn");
            speechRecognizer.setParameter("accent", "mandarin");
            speechRecognizer.setParameter("vad_bos", "10000");
            speechRecognizer.setParameter("vad_eos", "10000");
            speechRecognizer.setParameter("asr_ptt", "0");
        }
    }

    private void expandParseResult() {
        if (mTvParseResult.getVisibility() == View.INVISIBLE) {
            // The guard makes this a no-op once the text is visible; later fragments widen the
            // view through WRAP_CONTENT instead.
            ValueAnimator animator = ValueAnimator.ofInt(0, mTvParseResult.getWidth());
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator(3.0f));
            animator.addUpdateListener(this::updateParseResultWidth);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatingResult = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restoring WRAP_CONTENT releases the fixed pixel width taken at the start, so
                    // text appended later can widen the view.
                    mTvParseResult.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mTvParseResult.requestLayout();
                    animatingResult = false;
                }
            });
            animator.start();
        }
    }

    private void expandSayTip() {
        // Unlike expandParseResult, this has no end listener, so the width stays fixed at the
        // value measured before the animation.
        ValueAnimator animator = ValueAnimator.ofInt(0, mTvSayTip.getWidth());
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator(3.0f));
        animator.addUpdateListener(this::updateSayTipWidth);
        animator.start();
    }

    private void updateWaveRadius() {
        // Waves start at the record button's edge and spread to the wave view's edge.
        mWaveView.setInitialRadius(mIvRecord.getWidth() * 0.5f);
        mWaveView.setMaxRadius(mWaveView.getWidth() * 0.5f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_input;
    }

    @Override
    protected void initViews() {
        initRecognizer();
        initWaveView();
    }

    @Override
    protected void initData() {
        loadSayTipText();
        scheduleSayTipAnimation();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void goToVoiceInputResultPage(Class<? extends BaseActivity> clazz, Bundle bundle) {
        ActivityUtils.startActivity(this, clazz, bundle, true);
    }

    @Override
    protected void onDestroy() {
        // cancel ends any running session before the recognizer is released.
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        mWaveView.stopImmediately();
        super.onDestroy();
    }
}
