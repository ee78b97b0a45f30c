/*
 * Checks typed body fat values, loads the user's sex from the profile, and submits one body fat
 * reading for the attached BodyFatView. handleEditContent returns null to keep the edit text, or a
 * trimmed or capped replacement. loadProfileInfo fetches the profile with the token and hands its
 * sex to the view through setUserSex. uploadBodyFat needs a fat rate and adds the four optional
 * measures only when they are filled in, then posts a one-item list. On success it posts
 * HomeRefreshEvent and closes the voice input and result screens.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter;

import android.text.TextUtils;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.http.rx.RxHttp;
import com.seltavik.jkehrvip.http.rx.callback.RxCallback;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBodyFatActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.model.BodyFatResult;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.BodyFatView;
import com.seltavik.jkehrvip.utils.AppManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Desc 体脂录入
 */

public class VIRBodyFatPresenter extends BasePresenter<BodyFatView> {

    public VIRBodyFatPresenter(BodyFatView view) {
        super(view);
    }

    //编辑框处理输入的内容
    public String handleEditContent(String text, float maxNum, float mQuickData, int nMax, int intNum) {
        // Later rules reassign lastChar from the original text, so the last match wins, and null
        // is returned when none match.
        String lastChar = null;
        if (text.startsWith(".")) {
            lastChar = text.substring(1);//第一个位。的时候，删除第一个字符
        }
        // A zero followed by another digit is removed, as "08" becomes "8", while "0.8" is kept.
        if (text.startsWith("0") && text.length() >= 2 && text.charAt(1) != '.') {
            lastChar = text.substring(1);//第一个字符为0的时候，删除第一个字符
        }

        if (text.contains(".")) {
            // At most intNum digits are kept after the point: with intNum 2, "23.456" is cut to
            // "23.45".
            if (text.length() > text.indexOf(".") + intNum + 1) {
                lastChar = text.substring(0, text.indexOf(".") + intNum + 1);
            }
        } else { //整数部分最大nMax位
            // Without a point, at most nMax characters are kept: with nMax 2, "456" becomes "45".
            if (text.length() > nMax) {
                lastChar = text.substring(0, nMax);
            }
        }

        // Anything above maxNum is replaced by mQuickData in "#.##" form, such as 35.5f giving
        // "35.5", and this overrides the trimming above.
        if (!text.equals("") && !text.equals(".") && Float.parseFloat(text) > maxNum) {//最大值判断
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            text = decimalFormat.format(mQuickData);
            lastChar = text;
        }
        return lastChar;
    }

    public void loadProfileInfo() {
        final BodyFatView view = getView();
        // The loading indicator is shown only for an attached view, but the request is sent either
        // way.
        if (isViewAttached()) {
            view.showLoading();
        }
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PROFILE_INFO, null,
                new HttpCallback<ProfileInfo>() {
                    @Override
                    public void onSuccess(ProfileInfo profileInfo) {
                        if (isViewAttached()) {
                            view.hideLoading();
                            // The sex string from the profile goes to the view as received.
                            view.setUserSex(profileInfo.getSex());
                        }
                    }

                    @Override
                    public void onFailure(ProfileInfo profileInfo) {
                        // A failed profile fetch only hides the loading indicator, so the view's
                        // sex stays whatever it held before.
                        if (isViewAttached()) {
                            view.hideLoading();
                        }
                    }
                });
    }

    /**
     * fat and any non-empty optional field must parse as doubles, or Double.valueOf throws
     * NumberFormatException; sex is sent as given.
     */
    public void uploadBodyFat(String fat, int sex, String muscle, String bone, String water, String metabolism, long time) {
        BodyFatView view = getView();
        // An empty fat rate shows a message and stops before any request is sent.
        if (TextUtils.isEmpty(fat)) {
            view.showMessage("体脂不能为空");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("sourceType", 0);
        param.put("rate", Double.valueOf(fat));
        param.put("sex", sex);
        // 选填项为空时不上传
        if (!TextUtils.isEmpty(muscle)) {
            param.put("muscle", Double.valueOf(muscle));
        }
        if (!TextUtils.isEmpty(bone)) {
            param.put("boneMass", Double.valueOf(bone));
        }
        if (!TextUtils.isEmpty(water)) {
            param.put("moisture", Double.valueOf(water));
        }
        if (!TextUtils.isEmpty(metabolism)) {
            param.put("metabolism", Double.valueOf(metabolism));
        }
        param.put("createTime", time);

        List<Map<String, Object>> list = new ArrayList<>();
        list.add(param);
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);

        RxHttp.httpPostWithToken(ApiUrls.BODY_FAT_UPLOAD, map, BodyFatResult.class)
                .subscribe(new RxCallback<BodyFatResult>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(BodyFatResult result) {
                        // The refresh event and the closing of the screens happen only while the
                        // view is attached.
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage("提交成功");
                            EventBus.getDefault().post(new HomeRefreshEvent()); // 通知首页刷新
                            AppManager.getInstance().finishActivity(VoiceInputActivity.class);
                            AppManager.getInstance().finishActivity(VIRBodyFatActivity.class);
                        }
                    }

                    @Override
                    public void onFailure(BodyFatResult result) {
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage(result.getMessage());
                        }
                    }
                });
    }

}
