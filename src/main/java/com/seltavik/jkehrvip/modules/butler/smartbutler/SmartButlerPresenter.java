/*
 * Runs the smart butler's conversation against the server for SmartButlerView.
 * loadStartVerbalTrick shows the opening lines one per second and then calls pullButlerQuestion,
 * which asks for the next question using the tag ids gathered by addTagId. submitButlerAnswers
 * posts the replies, keeps the returned recordId and chains to pullButlerInfo. pullButlerInfo and
 * submitContactResult both send recordId, so they depend on a successful submit first. Lines the
 * app writes itself, for the captcha and login steps, go through addEndVerbalTrick, which posts
 * them to the main thread just as the opening lines are.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler;

import android.os.Handler;
import android.os.Looper;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.http.HttpError;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.ButlerAnswerRecord;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.StudyFlowQuestion;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerAnswerResult;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowItem;
import com.seltavik.jkehrvip.modules.login.main.model.ApiError;
import com.seltavik.jkehrvip.modules.login.main.model.SmsTokenResponse;
import com.seltavik.jkehrvip.sync.AccountApi;
import com.seltavik.jkehrvip.sync.callback.LoginCallback;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The smart butler's conversation. The server opens it and asks its questions one by one, each
 * chosen by the tags of the answers given so far; the replies are then submitted and the server
 * sums them up. Then an account is made, by WeChat or by phone and captcha, and the user may ask
 * to be contacted by a manager.
 */
public class SmartButlerPresenter extends BasePresenter<SmartButlerView> {
    /** the time between two opening lines, as if the butler were typing */
    private static final int LINE_DELAY = 1000;

    /**
     * Bound to the main looper, so every delayed line and the first question reach the view on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tag ids of the answers chosen so far, unique and in the order first added; each question
     * request sends all of them.
     */
    private final List<Integer> tagIds = new ArrayList<>();
    /**
     * Set by a successful submitButlerAnswers; until then it stays 0, the int default.
     */
    private int recordId;

    public SmartButlerPresenter(SmartButlerView view) {
        super(view);
    }

    /** The opening lines, one after another, then the first question. */
    public void loadStartVerbalTrick() {
        HttpClient.getInstance().httpGet(ApiUrls.BUTLER_START, null, new HttpCallback<ButlerFlowItem>() {
            @Override
            public void onSuccess(ButlerFlowItem start) {
                // A missing or empty list of opening lines becomes an empty one, so the loop posts
                // nothing and the first question is asked at once.
                List<ButlerFlowItem> lines = CollectionUtils.isEmpty(start.getList()) ? new ArrayList<>() : start.getList();
                for (int i = 0; i < lines.size(); i++) {
                    ButlerFlowItem line = lines.get(i);
                    // Line i is shown after i seconds: three lines appear at 0, 1000 and 2000 ms,
                    // and each is followed by the thinking mark.
                    handler.postDelayed(() -> {
                        if (isViewAttached()) {
                            getView().setButlerQuestionData(line);
                            getView().robotThinking();
                        }
                    }, (long) i * LINE_DELAY);
                }
                // Posted at lines.size() seconds, 3000 ms in the example above, so the first
                // question follows the last opening line.
                handler.postDelayed(() -> {
                    if (isViewAttached()) {
                        pullButlerQuestion();
                    }
                }, (long) lines.size() * LINE_DELAY);
            }

            @Override
            public void onFailure(ButlerFlowItem start) {
                if (isViewAttached()) {
                    // The failure message also enters the conversation as a type 20 line, and the
                    // dialog carries code 30, the same code a failed question load uses.
                    addEndVerbalTrick(20, start.getMessage(), 0);
                    getView().showErrorDialog(start.getMessage(), 30);
                }
            }
        });
    }

    public void addTagId(int tagDictId) {
        // Duplicates are dropped: adding 3, 7 and then 3 again leaves [3, 7].
        if (!tagIds.contains(tagDictId)) {
            tagIds.add(tagDictId);
        }
    }

    /** The next question for the tags of the answers given so far. */
    public void pullButlerQuestion() {
        Map<String, Object> params = new HashMap<>();
        params.put("tagIds", join(tagIds));
        HttpClient.getInstance().httpGet(ApiUrls.BUTLER_QUESTION, params, new HttpCallback<ButlerFlowItem>() {
            @Override
            public void onSuccess(ButlerFlowItem question) {
                if (isViewAttached()) {
                    getView().setButlerQuestionData(question);
                }
            }

            @Override
            public void onFailure(ButlerFlowItem question) {
                if (isViewAttached()) {
                    getView().showErrorDialog(question.getMessage(), 30);
                }
            }
        });
    }

    public void submitButlerAnswers(List<ButlerAnswerRecord> answers) {
        if (!isViewAttached()) {
            return;
        }
        // The check above returns before any request when the view is gone; otherwise the thinking
        // mark shows while the request runs.
        getView().robotThinking();
        Map<String, Object> params = new HashMap<>();
        params.put("answers", answers);
        HttpClient.getInstance().httpPostWithToken(ApiUrls.BUTLER_ANSWERS, params, new HttpCallback<ButlerAnswerResult>() {
            @Override
            public void onSuccess(ButlerAnswerResult result) {
                // Stored whether or not the view is attached; pullButlerInfo does its own check
                // before it touches the view.
                recordId = result.getRecordId();
                pullButlerInfo();
            }

            @Override
            public void onFailure(ButlerAnswerResult result) {
                if (isViewAttached()) {
                    getView().showErrorDialog(result.getMessage(), 31);
                }
            }
        });
    }

    /** What the server makes of the replies submitted. */
    public void pullButlerInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("recordId", recordId);
        HttpClient.getInstance().httpGet(ApiUrls.BUTLER_INFO, params, new HttpCallback<ButlerFlowItem>() {
            @Override
            public void onSuccess(ButlerFlowItem info) {
                if (isViewAttached()) {
                    getView().setButlerQuestionData(info);
                }
            }

            @Override
            public void onFailure(ButlerFlowItem info) {
                if (isViewAttached()) {
                    getView().showErrorDialog(info.getMessage(), 32);
                }
            }
        });
    }

    /**
     * A line of the butler made here, of the given type, shown after delay ms.
     */
    public void addEndVerbalTrick(int type, String text, int delay) {
        // The line is built here, not fetched: only its type and text are set, so its questionId
        // stays 0 and it has no answers or url.
        StudyFlowQuestion question = new StudyFlowQuestion();
        question.setType(type);
        question.setQuestionDesc(text);
        ButlerFlowItem line = new ButlerFlowItem();
        line.setStudyFlowQuestion(question);
        // Even a delay of 0 is posted, so the line reaches the view on the main thread after the
        // current task, and only if the view is still attached by then.
        handler.postDelayed(() -> {
            if (isViewAttached()) {
                getView().setButlerQuestionData(line);
            }
        }, delay);
    }

    /** Sends a captcha to the phone, then asks for it; a refused number is asked for again. */
    public void getSmsTokenAndCaptcha(final String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        // Two requests run in sequence: first the SMS token for the phone, then the captcha
        // request carrying that token. A failure in either one leads to the same request for a new
        // number.
        HttpClient.getInstance().httpGet(ApiUrls.SMS_TOKEN, params, new HttpCallback<SmsTokenResponse>() {
            @Override
            public void onSuccess(SmsTokenResponse response) {
                Map<String, Object> captchaParams = new HashMap<>();
                captchaParams.put("mobilePhone", phone);
                captchaParams.put("token", response.getToken());
                HttpClient.getInstance().httpGet(ApiUrls.SEND_CAPTCHA, captchaParams, new HttpCallback<HttpError>() {
                    @Override
                    public void onSuccess(HttpError sent) {
                        // There is no attached check here; addEndVerbalTrick checks when the
                        // posted line runs.
                        addEndVerbalTrick(24, "验证码已发送至" + phone + "，请输入您收到的验证码", 0);
                    }

                    @Override
                    public void onFailure(HttpError sent) {
                        phoneRefused(sent);
                    }
                });
            }

            @Override
            public void onFailure(SmsTokenResponse response) {
                phoneRefused(response);
            }
        });
    }

    private void phoneRefused(BaseResponse<?> response) {
        // The server's message is followed by a request to enter the phone number again, shown as
        // a type 25 line.
        addEndVerbalTrick(25, response.getMessage() + "，请重新输入您的手机号", 0);
    }

    /** Logs in with the captcha; a wrong captcha is asked for again. */
    public void phoneLogin(String phone, String captcha) {
        new AccountApi().phoneLogin(phone, captcha, new LoginCallback() {
            @Override
            public void onFailure(ApiError apiError) {
                addEndVerbalTrick(33, apiError.getMessage() + "，请重新输入验证码", 0);
            }

            @Override
            public void onSuccess(ApiError apiError, String openId) {
                // The username is read from the object passed as apiError, and the type 26 line
                // asks whether a manager should get in touch.
                addEndVerbalTrick(26, "hi," + apiError.getUsername() + "！您的账号已经创建成功了。需要您的专属健康管家联系您吗？", 0);
            }
        });
    }

    /** Asks a manager to contact the user about the replies submitted. */
    public void submitContactResult() {
        Map<String, Object> params = new HashMap<>();
        // Sends the recordId kept from submitButlerAnswers; if called before that, it sends 0.
        params.put("recordId", recordId);
        HttpClient.getInstance().httpPostWithToken(ApiUrls.BUTLER_CONTACT, params, new HttpCallback<HttpError>() {
            // A success changes nothing on screen; only a failure is reported, as a plain message.
            @Override
            public void onSuccess(HttpError response) {
            }

            @Override
            public void onFailure(HttpError response) {
                if (isViewAttached()) {
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }

    private static String join(List<Integer> ids) {
        StringBuilder text = new StringBuilder();
        for (Integer id : ids) {
            // The separator goes in front of each id except the first: [3, 7, 9] gives "3,7,9" and
            // an empty list gives an empty string, which is what the question request sends before
            // any answer.
            text.append(text.length() > 0 ? "," : "").append(id);
        }
        return text.toString();
    }
}
