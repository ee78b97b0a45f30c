/*
 * Runs a chat-style onboarding conversation. The presenter hands each question to
 * setButlerQuestionData, which adds it to the list adapter and, 800 ms later, shows the input that
 * matches the question's type code: a view placed in mFlOptions or one of the bottom panels. Each
 * answer the user gives is echoed into the list by submitFlowAnswers, its tag id goes to the
 * presenter, and the next question is pulled. Later steps collect a phone number and SMS captcha,
 * or start a WeChat login whose code comes back as an EventBus event. Presenter errors are retried
 * by code through one reused dialog.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.helper.UserLoginApi;
import com.seltavik.jkehrvip.sync.WeChatLoginHelper;
import com.seltavik.jkehrvip.c.a.LoginCallback;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.butler.smartbutler.a.ButlerFlowAdapter;
import com.seltavik.jkehrvip.modules.butler.smartbutler.event.WeChatLoginEvent;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.ButlerAnswerRecord;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowAnswer;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowItem;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.StudyFlowQuestion;
import com.seltavik.jkehrvip.modules.butler.smartbutler.widget.MultiChoiceDialogView;
import com.seltavik.jkehrvip.modules.butler.smartbutler.widget.RadioChoiceView;
import com.seltavik.jkehrvip.modules.butler.smartbutler.widget.WheelChoiceView;
import com.seltavik.jkehrvip.modules.h5.H5WebActivity;
import com.seltavik.jkehrvip.modules.im.utils.StringUtils;
import com.seltavik.jkehrvip.modules.login.main.a.LoginResult;
import com.seltavik.jkehrvip.modules.login.protocol.ProtocolActivity;
import com.seltavik.jkehrvip.modules.login.protocol.a.ProtocolAgreedEvent;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.utils.CaptchaCountDownTimer;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.RegexUtils;
import com.seltavik.jkehrvip.utils.WeChatUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View half of the presenter pair. The presenter calls back through the SmartButlerView methods
 * (setButlerQuestionData, robotThinking, robotSleep, showErrorDialog, showStartHealthTravel), and
 * the private handlers below call the presenter in return.
 */
public class SmartButlerActivity extends BaseActivity<SmartButlerView, SmartButlerPresenter> implements
        SmartButlerView {
    /**
     * Conversation list. Every question and every echoed answer is appended to it through
     * flowAdapter.
     */
    @BindView(R.id.lv_butler_flow)
    ListView mLvButlerFlow;
    @BindView(R.id.rl_flow_submit)
    RelativeLayout mRlFlowSubmit;
    @BindView(R.id.ll_contact_layout)
    LinearLayout mLlContactLayout;
    /**
     * Host for the radio, multi-choice and wheel views that are created for each question. Each
     * handler removes or empties its own view after an answer.
     */
    @BindView(R.id.fl_options)
    FrameLayout mFlOptions;
    @BindView(R.id.ll_butler_phone)
    LinearLayout mLlButlerPhone;
    @BindView(R.id.ll_butler_captcha)
    LinearLayout mLlButlerCaptcha;
    @BindView(R.id.ll_login_type)
    LinearLayout mLlLoginType;

    @BindView(R.id.et_butler_phone)
    EditText mEtButlerPhone;
    @BindView(R.id.et_butler_captcha)
    EditText mEtButlerCaptcha;
    @BindView(R.id.iv_captcha_error)
    ImageView mIvCaptchaError;
    @BindView(R.id.iv_phone_error)
    ImageView mIvPhoneError;

    @BindView(R.id.tv_butler_captcha)
    TextView mTvButlerCaptcha;
    @BindView(R.id.ll_butler_receive)
    TextView mTvButlerReceive;
    @BindView(R.id.tv_phone_submit)
    TextView mTvPhoneSubmit;
    @BindView(R.id.ll_butler_start)
    LinearLayout mLlButlerStart;
    @BindView(R.id.ll_captcha_submit)
    LinearLayout mLlCaptchaSubmit;

    @BindView(R.id.tv_phone_again)
    TextView mTvPhoneAgain;
    @BindView(R.id.tv_captcha_submit)
    TextView mTvCaptchaSubmit;
    @BindView(R.id.tv_register_protocol)
    TextView mTvRegisterPro;
    @BindView(R.id.rg_contact)
    RadioGroup mRgContact;
    @BindView(R.id.rb_contact_me)
    RadioButton mRbContactMe;
    @BindView(R.id.rb_contact_later)
    RadioButton mRbContactLater;

    @BindView(R.id.iv_wex_login)
    ImageView mIvWeXLogin;
    @BindView(R.id.iv_phone_login)
    ImageView mIvPhoneLogin;
    /**
     * Agreement checkbox. protocolStateEvent ticks it, and onStartButtonClick requires it before
     * the user can leave the flow.
     */
    @BindView(R.id.cb_butler)
    CheckBox mCbButler;

    /**
     * Holds the whole conversation. robotThinking and robotSleep always act on its last item.
     */
    private ButlerFlowAdapter flowAdapter;
    /**
     * Created lazily by showCaptchaInput or onResendCaptchaClick with a 60000 ms span and 1000 ms
     * ticks that drive mTvButlerCaptcha. After that it is reused, and onDestroy cancels it.
     */
    CaptchaCountDownTimer countDownTimer;
    /**
     * Built on the first error and then reused, so repeated errors update a single dialog.
     */
    private AlertDialog errorDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_butler;
    }

    @Override
    protected void initView() {
        // Pairs with the unregister call in onDestroy. The two @Subscribe methods receive events
        // only between these calls.
        EventBus.getDefault().register(this);
        immersionBar.statusBarColor(R.color.color_ebebeb);
        // Pan mode shifts the window so that the focused phone or captcha field stays visible
        // while the soft keyboard is open.
        immersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        immersionBar.init();
        flowAdapter = new ButlerFlowAdapter();
        mLvButlerFlow.setAdapter(flowAdapter);
        // Must run after the adapter is created. A link tapped inside a flow item opens through
        // openH5Page.
        setupItemClickListener();
    }

    @Override
    protected void initData() {
        // Requests the opening line. Replies come back through the SmartButlerView callbacks, not
        // as a return value.
        presenter.loadStartVerbalTrick();
    }

    private void setupItemClickListener() {
        flowAdapter.setOnButlerItemClickListener(url -> openH5Page(url));
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @OnClick(R.id.ll_butler_submit)
    protected void submitButlerFlow() {
        // Sends every answer the adapter has collected so far.
        presenter.submitButlerAnswers(flowAdapter.getButlerFlowAnswers());
    }

    @Override
    public String getPageName() {
        return "智能小管家";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWXRespCode(WeChatLoginEvent event) {
        new UserLoginApi().wechatLogin(event.getWeixinCode(), new LoginCallback() {
            @Override
            public void onFailure(LoginResult result) {
                presenter.addEndVerbalTrick(34, result.getMessage(), 0);
            }

            @Override
            public void onSuccess(LoginResult result) {
                if (result != null) {
                    mLlLoginType.setVisibility(View.INVISIBLE);
                    presenter.addEndVerbalTrick(27, "hi," + result.getUsername() + "！您的账号已经创建成功了。", 0);
                }
            }
        });
    }

    /**
     * Any view's window token identifies this window. The list is used because it is always bound.
     */
    public void hideSystemKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mLvButlerFlow.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids leaking its window. Cancelling the
        // timer stops ticks from updating a view that is being destroyed.
        dismissErrorDialog();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void protocolStateEvent(ProtocolAgreedEvent event) {
        mCbButler.setChecked(true);
    }

    @Override
    public void robotSleep() {
        // Clears the thinking flag on the newest list entry. This requires at least one item, and
        // the last item must be a ButlerFlowItem.
        int lastPosition = flowAdapter.getCount() - 1;
        ButlerFlowItem lastFlowItem = (ButlerFlowItem) flowAdapter.getItem(lastPosition);
        lastFlowItem.setRobotThinking(false);
    }

    @Override
    public void robotThinking() {
        // Sets the flag on the current last item. Callers invoke this before appending the user's
        // echo, so the flag lands on the question item, not on the answer.
        int lastPosition = flowAdapter.getCount() - 1;
        ButlerFlowItem lastFlowItem = (ButlerFlowItem) flowAdapter.getItem(lastPosition);
        lastFlowItem.setRobotThinking(true);
    }

    @Override
    public void setButlerQuestionData(ButlerFlowItem flowItem) {
        StudyFlowQuestion studyFlowQuestion = flowItem.getStudyFlowQuestion();
        if (studyFlowQuestion != null) {
            int butlerCode = studyFlowQuestion.getType();
            if (20 != butlerCode && 21 != butlerCode) {
                robotSleep();
            }
        }
        flowAdapter.addButlerFlowData(flowItem);
        scrollFlowToBottom();
        mLvButlerFlow.postDelayed(() -> showButlerQuestionItem(flowItem), 800);
    }

    @Override
    public void showErrorDialog(String message, int code) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(this).create();
        }
        errorDialog.setMessage(message);
        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "重试",
                (dialog, which) -> onErrorDialogButtonClick(code, dialog, which));
        errorDialog.show();
    }

    @Override
    public void showStartHealthTravel() {
        mLlButlerStart.setVisibility(View.VISIBLE);
        mRlFlowSubmit.setOnClickListener(this::onStartButtonClick);
        mTvRegisterPro.setOnClickListener(this::openProtocolPage);
    }

    private void showButlerQuestion(ButlerFlowItem flowItem) {
        // A null item, or an item without a question, shows no input.
        if (flowItem == null) {
            return;
        }
        StudyFlowQuestion studyFlowQuestion = flowItem.getStudyFlowQuestion();
        if (studyFlowQuestion == null) {
            return;
        }
        // The question type decides which input is shown next
        int butlerCode = studyFlowQuestion.getType();
        switch (butlerCode) {
            case 22:
                showReceiveButton();
                break;
            case 23:
                showLoginTypeOptions();
                break;
            case 27:
                showStartButton();
                break;
            case 26:
                showContactOptions();
                break;
            case 25:
                showPhoneInput();
                break;
            case 24:
            case 33:
                showCaptchaInput();
                break;
            case 1:
                showRadioChoice(flowItem);
                break;
            case 2:
                showMultiChoice(flowItem);
                break;
            case 4:
                showWheelChoice(flowItem);
                break;
            // Type 21 shows no input and submits every collected answer at once, the same call
            // that the submit button makes.
            case 21:
                presenter.submitButlerAnswers(flowAdapter.getButlerFlowAnswers());
                break;
            default:
                break;
        }
    }

    /**
     * The view is passed into the listener so that onMultiChoiceConfirmed can empty it once the
     * user confirms.
     */
    private void showMultiChoice(ButlerFlowItem flowItem) {
        if (flowItem == null) {
            return;
        }
        MultiChoiceDialogView choiceDialog = new MultiChoiceDialogView(this);
        choiceDialog.setOnMultiChoiceListener(choiceAnswers -> onMultiChoiceConfirmed(choiceDialog, choiceAnswers));
        choiceDialog.setMultiChoiceOptions(flowItem);
        mFlOptions.addView(choiceDialog);
    }

    private void showRadioChoice(ButlerFlowItem flowItem) {
        // No null check here, because showButlerQuestion has already rejected null items.
        List<ButlerFlowAnswer> studyFlowAnswers = flowItem.getStudyFlowAnswers();
        RadioChoiceView radioChoiceView = new RadioChoiceView(this);
        radioChoiceView.setRadioChoiceOptions(studyFlowAnswers);
        radioChoiceView.setOnCheckClickListener(answerResult -> onRadioChoiceSelected(radioChoiceView, answerResult));
        mFlOptions.addView(radioChoiceView);
    }

    private void showWheelChoice(ButlerFlowItem flowItem) {
        List<String> mWheelOptions = new ArrayList<>();
        // Entry 0 holds the lower bound and the unit, and entry 1 holds the upper bound, both as
        // integer text. The range is inclusive. For example, 150 and 152 with unit cm give "150
        // cm", "151 cm" and "152 cm", and size >> 1 = 1 preselects "151 cm". An empty list gives
        // no options and an empty unit. Otherwise at least two entries with numeric descriptions
        // are required, or get or parseInt throws.
        List<ButlerFlowAnswer> wheelChoices = flowItem.getStudyFlowAnswers();
        String unit = "";
        if (!CollectionUtils.isEmpty(wheelChoices)) {
            ButlerFlowAnswer lowestChoice = wheelChoices.get(0);
            ButlerFlowAnswer highestChoice = wheelChoices.get(1);
            unit = lowestChoice.getUnit();
            int lowest = Integer.parseInt(lowestChoice.getAnswerDesc());
            int highest = Integer.parseInt(highestChoice.getAnswerDesc());
            for (int count = lowest; count <= highest; count++) {
                mWheelOptions.add(count + " " + unit);
            }
        }
        WheelChoiceView wheelDialog = new WheelChoiceView(this);
        wheelDialog.setOptions(mWheelOptions);
        wheelDialog.setSelectOption(mWheelOptions.size() >> 1);
        // Copied to a local because the lambda needs an effectively final value, and unit is
        // reassigned above.
        String finalUnit = unit;
        wheelDialog.setOnChoiceListener((selectedText, wheelPosition) ->
                onWheelChoiceSelected(wheelDialog, finalUnit, wheelChoices, selectedText, wheelPosition));
        mFlOptions.addView(wheelDialog);

    }

    private void showButlerQuestionItem(ButlerFlowItem flowItem) {
        showButlerQuestion(flowItem);
    }

    private void openProtocolPage(View view) {
        ActivityNavigator.startActivity(this, ProtocolActivity.class, null, true);
    }

    private void openH5Page(String url) {
        // The item's link is passed under the "url" key, and the page title is fixed.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", "健康管家");
        ActivityNavigator.startActivity(this, H5WebActivity.class, bundle, true);
    }

    private void scrollFlowToBottom() {
        // Posting defers the scroll until after the current message. By then getCount already
        // includes the item that was just added.
        mLvButlerFlow.post(() -> scrollToLastItem());
    }

    private void submitFlowAnswers(List<ButlerFlowAnswer> answers) {
        // Echoes the user's answers as a new list entry. Each answer's description, question id,
        // answer value and tag dict id are copied into a ButlerAnswerRecord, and the records
        // become the answers of a fresh item. An empty list adds nothing. This only updates the
        // display: callers talk to the presenter themselves.
        if (CollectionUtils.isEmpty(answers)) {
            return;
        }
        List<ButlerAnswerRecord> userChoices = new ArrayList<>();
        for (ButlerFlowAnswer answer : answers) {
            ButlerAnswerRecord answerResult = new ButlerAnswerRecord();
            answerResult.setAnswerText(answer.getAnswerDesc());
            answerResult.setQuestionId(answer.getQuestionId());
            answerResult.setTagValue(answer.getAnswerValue());
            answerResult.setTagDictId(answer.getTagDictId());
            userChoices.add(answerResult);
        }
        ButlerFlowItem answerFlowItem = new ButlerFlowItem();
        answerFlowItem.setAnswers(userChoices);
        flowAdapter.addButlerFlowData(answerFlowItem);
        scrollFlowToBottom();
    }

    private void onMultiChoiceConfirmed(MultiChoiceDialogView choiceDialog, List<ButlerFlowAnswer> choiceAnswers) {
        // The order matters. The thinking flag goes on the question before the echo is appended.
        // Then each selected tag id is handed over, the next question is pulled, and the dialog
        // view is emptied.
        robotThinking();
        submitFlowAnswers(choiceAnswers);
        for (ButlerFlowAnswer choiceAnswer : choiceAnswers) {
            presenter.addTagId(choiceAnswer.getTagDictId());
        }
        presenter.pullButlerQuestion();
        choiceDialog.removeAllViews();
    }

    private void onRadioChoiceSelected(RadioChoiceView radioChoiceView, ButlerFlowAnswer radioChoiceResult) {
        // Same order as the multi-choice path, with the single selected answer wrapped in a list.
        robotThinking();
        List<ButlerFlowAnswer> answers = new ArrayList<>();
        answers.add(radioChoiceResult);
        submitFlowAnswers(answers);
        presenter.addTagId(radioChoiceResult.getTagDictId());
        presenter.pullButlerQuestion();
        radioChoiceView.removeAllViews();
    }

    private void onWheelChoiceSelected(WheelChoiceView wheelDialog, String unit, List<ButlerFlowAnswer> wheelChoices,
                                       String selectedText, int wheelPosition) {
        // Removes the wheel view from the container itself, unlike the other choice views, which
        // only empty their children.
        mFlOptions.removeView(wheelDialog);
        robotThinking();
        // Strips the unit to get the raw value. For example, "151 cm" with unit "cm" becomes
        // "151".
        String answerValue = selectedText.replace(unit, "").trim();
        // Reuses the lower-bound entry as the answer object. Its value and description are
        // overwritten, while its question id and tag dict id carry over into the echo and into
        // addTagId.
        ButlerFlowAnswer answerResult = wheelChoices.get(0);
        answerResult.setAnswerValue(answerValue);
        answerResult.setAnswerDesc(selectedText);
        List<ButlerFlowAnswer> answers = new ArrayList<>();
        answers.add(answerResult);
        submitFlowAnswers(answers);
        presenter.addTagId(answerResult.getTagDictId());
        presenter.pullButlerQuestion();
    }

    private void onStartButtonClick(View view) {
        // Leaves for MainActivity and finishes this activity only when the agreement box is
        // ticked. Otherwise a prompt asks the user to accept the user agreement.
        if (mCbButler.isChecked()) {
            ActivityNavigator.startActivity(this, MainActivity.class, null, true);
            finish();
        } else {
            showMessage("请阅读并同意晨曦优选用户协议");
        }
    }

    private void scrollToLastItem() {
        // Targets getCount() - 1, the newest entry.
        mLvButlerFlow.smoothScrollToPosition(flowAdapter.getCount() - 1);
    }

    private void onErrorDialogButtonClick(int code, DialogInterface dialog, int which) {
        switch (code) {
            case 30:
                presenter.pullButlerQuestion();
                break;
            case 31:
                presenter.submitButlerAnswers(flowAdapter.getButlerFlowAnswers());
                break;
            case 32:
                presenter.pullButlerInfo();
                break;
            case 33:
                // Retries the login with whatever the phone and captcha fields hold at the moment
                // of the retry.
                presenter.phoneLogin(mEtButlerPhone.getText().toString(), mEtButlerCaptcha.getText().toString());
                break;
            default:
                break;
        }
    }

    private void onContactMeClick(View view) {
        // Notifies the presenter, echoes a fixed reply, hides the contact panel and shows the
        // start panel. The echo sets only a description, so the other record fields stay unset by
        // this code.
        presenter.submitContactResult();
        List<ButlerFlowAnswer> answers = new ArrayList<>();
        ButlerFlowAnswer answer = new ButlerFlowAnswer();
        answer.setAnswerDesc("好的，请联系我");
        answers.add(answer);
        submitFlowAnswers(answers);
        mLlContactLayout.setVisibility(View.INVISIBLE);
        showStartHealthTravel();
    }

    private void onLaterContactClick(View view) {
        // Same as onContactMeClick, except the presenter is not notified.
        List<ButlerFlowAnswer> answers = new ArrayList<>();
        ButlerFlowAnswer answer = new ButlerFlowAnswer();
        answer.setAnswerDesc("以后再说");
        answers.add(answer);
        submitFlowAnswers(answers);
        mLlContactLayout.setVisibility(View.INVISIBLE);
        showStartHealthTravel();
    }

    private void showContactOptions() {
        mLlContactLayout.setVisibility(View.VISIBLE);
        mRbContactMe.setOnClickListener(this::onContactMeClick);
        mRbContactLater.setOnClickListener(this::onLaterContactClick);
    }

    private void showStartButton() {
        showStartHealthTravel();
    }

    private void dismissErrorDialog() {
        // The reference is cleared only when the dialog was showing. A dialog that has already
        // been closed is kept for reuse.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    private void onCaptchaSubmitClick(View view) {
        // A non-empty captcha is echoed and sent with the phone number still in the phone field,
        // and then the captcha panel is hidden. An empty captcha shows the error icon and a red
        // border on the submit row. Nothing in this file resets them, though they sit inside the
        // panel that showCaptchaInput shows again.
        String captcha = mEtButlerCaptcha.getText().toString();
        if (!StringUtils.isEmpty(captcha)) {
            hideSystemKeyboard();
            robotThinking();
            List<ButlerFlowAnswer> answers = new ArrayList<>();
            ButlerFlowAnswer answer = new ButlerFlowAnswer();
            answer.setAnswerDesc(captcha);
            answers.add(answer);
            submitFlowAnswers(answers);
            String phone = mEtButlerPhone.getText().toString();
            presenter.phoneLogin(phone, captcha);
            mLlButlerCaptcha.setVisibility(View.INVISIBLE);
        } else {
            mIvCaptchaError.setVisibility(View.VISIBLE);
            mLlCaptchaSubmit.setBackgroundResource(R.drawable.shape_rectangle_red_16);
        }
    }

    private void onResendCaptchaClick(View view) {
        // The list is refreshed after the thinking flag is set. The timer is created if it is
        // missing and then started, and a new SMS is requested for the current phone text.
        robotThinking();
        flowAdapter.notifyDataSetChanged();
        if (countDownTimer == null) {
            countDownTimer = new CaptchaCountDownTimer(60000, 1000, mTvButlerCaptcha);
        }
        countDownTimer.start();
        presenter.getSmsTokenAndCaptcha(mEtButlerPhone.getText().toString());
    }

    private void onPhoneAgainClick(View view) {
        // Hides the captcha panel and shows the phone input again, cleared. The timer keeps
        // running here, and showCaptchaInput cancels it before restarting.
        mLlButlerCaptcha.setVisibility(View.INVISIBLE);
        showPhoneInput();
    }

    private void showCaptchaInput() {
        // Clears the old code. An existing timer is cancelled before start so that the countdown
        // restarts at 60 seconds, and the three panel actions are rebound.
        mEtButlerCaptcha.setText(null);
        if (countDownTimer == null) {
            countDownTimer = new CaptchaCountDownTimer(60000, 1000, mTvButlerCaptcha);
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.start();
        mLlButlerCaptcha.setVisibility(View.VISIBLE);
        mTvCaptchaSubmit.setOnClickListener(this::onCaptchaSubmitClick);
        mTvButlerCaptcha.setOnClickListener(this::onResendCaptchaClick);
        mTvPhoneAgain.setOnClickListener(this::onPhoneAgainClick);
    }

    private void onPhoneSubmitClick(View view) {
        // The number is checked with RegexUtils.isMobileNO. A valid number is echoed, a captcha is
        // requested and the panel is hidden. An invalid number shows the error icon and turns the
        // whole phone panel red, not just a row as in the captcha case.
        String phone = mEtButlerPhone.getText().toString();
        if (RegexUtils.isMobileNO(phone)) {
            hideSystemKeyboard();
            robotThinking();
            List<ButlerFlowAnswer> answers = new ArrayList<>();
            ButlerFlowAnswer answer = new ButlerFlowAnswer();
            answer.setAnswerDesc(phone);
            answers.add(answer);
            submitFlowAnswers(answers);
            presenter.getSmsTokenAndCaptcha(mEtButlerPhone.getText().toString());
            mLlButlerPhone.setVisibility(View.INVISIBLE);
        } else {
            mIvPhoneError.setVisibility(View.VISIBLE);
            mLlButlerPhone.setBackgroundResource(R.drawable.shape_rectangle_red_16);
        }
    }

    private void showReceiveButton() {
        // Shown only for question type 22.
        mTvButlerReceive.setVisibility(View.VISIBLE);
        mTvButlerReceive.setOnClickListener(this::onReceiveClick);
    }

    private void onReceiveClick(View view) {
        // Hides the button, echoes a fixed reply and asks the presenter for a type-23 line, the
        // type that showButlerQuestion maps to the login-type panel.
        mTvButlerReceive.setVisibility(View.INVISIBLE);
        robotThinking();
        List<ButlerFlowAnswer> answers = new ArrayList<>();
        ButlerFlowAnswer answer = new ButlerFlowAnswer();
        answer.setAnswerDesc("完美");
        answers.add(answer);
        submitFlowAnswers(answers);
        presenter.addEndVerbalTrick(23, "请选择您创建账号的方式", 0);
    }

    private void showPhoneInput() {
        // The field is cleared each time it is shown, including when the user comes back from the
        // captcha step.
        mEtButlerPhone.setText(null);
        mLlButlerPhone.setVisibility(View.VISIBLE);
        mTvPhoneSubmit.setOnClickListener(this::onPhoneSubmitClick);
    }

    /**
     * Opens the phone input and hides the login-type choice.
     */
    private void onPhoneLoginClick(View view) {
        showPhoneInput();
        mLlLoginType.setVisibility(View.INVISIBLE);
    }

    private void onWeChatLoginClick(View view) {
        // Starts the WeChat login only if the app is installed, and otherwise shows an install
        // prompt. getWXRespCode handles the code when a WeChatLoginEvent is posted.
        boolean isInstalled = WeChatUtil.isWXAppInstalled();
        if (isInstalled) {
            WeChatLoginHelper helper = new WeChatLoginHelper();
            helper.weChatLogin();
        } else {
            showMessage("请安装微信客户端");
        }
    }

    private void showLoginTypeOptions() {
        // The panel stays visible until phone login is chosen or a WeChat login succeeds.
        mLlLoginType.setVisibility(View.VISIBLE);
        mIvWeXLogin.setOnClickListener(this::onWeChatLoginClick);
        mIvPhoneLogin.setOnClickListener(this::onPhoneLoginClick);
    }
}
