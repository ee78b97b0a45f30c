/*
 * Checks typed blood pressure values and submits one reading to the blood pressure upload endpoint
 * for the attached BloodPressView. handleEditContent takes the current edit text and returns null
 * to leave it alone, or a replacement string to put back. uploadBloodPress wraps the low and high
 * values and a timestamp in a one-item list, posts it with the token, and on success posts
 * HomeRefreshEvent and closes both the voice input screen and this result screen.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.rx.RxHttp;
import com.seltavik.jkehrvip.http.rx.callback.RxCallback;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBloodPressActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.model.BloodPressResult;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.BloodPressView;
import com.seltavik.jkehrvip.utils.AppManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Desc 血压录入
 */

public class VIRBloodPressPresenter extends BasePresenter<BloodPressView> {

    public VIRBloodPressPresenter(BloodPressView view) {
        super(view);
    }

    //编辑框处理输入的内容
    public String handleEditContent(String text, float maxNum, float mQuickData, int nMax, int intNum) {
        // Every rule below tests the original text, not lastChar, so a later match replaces an
        // earlier result; null means no rule fired.
        String lastChar = null;
        if (text.startsWith(".")) {
            lastChar = text.substring(1);//第一个位。的时候，删除第一个字符
        }
        if (text.startsWith("0") && text.length() >= 2) {
            lastChar = text.substring(1);//第一个字符为0的时候，删除第一个字符
        }

        if (text.contains(".")) {
            // With a point present, the whole string including the point is capped at nMax +
            // intNum characters: with nMax 3 and intNum 2, "120.55" has 6 characters and is cut to
            // "120.5".
            if (text.length() > nMax + intNum) {
                lastChar = text.substring(0, nMax + intNum);
            }
        } else { //整数部分最大nMax位
            if (text.length() > nMax) {
                lastChar = text.substring(0, nMax);
            }
        }

        // Above maxNum, the input is replaced by mQuickData with at most two decimals, such as
        // 80.0f giving "80", and this result overrides every earlier rule.
        if (!text.equals("") && !text.equals(".") && Float.parseFloat(text) > maxNum) {//最大值判断
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            text = decimalFormat.format(mQuickData);
            lastChar = text;
        }
        return lastChar;
    }

    /**
     * dbp and sbp must be integer strings, since Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    public void uploadBloodPress(String dbp, String sbp, long time) {
        BloodPressView view = getView();
        Map<String, Object> param = new HashMap<>();
        param.put("sourceType", 0);
        param.put("lowPressure", Integer.valueOf(dbp));
        param.put("highPressure", Integer.valueOf(sbp));
        param.put("createTime", time);

        List<Map<String, Object>> list = new ArrayList<>();
        list.add(param);

        Map<String, Object> map = new HashMap<>();
        map.put("list", list);

        RxHttp.httpPostWithToken(ApiUrls.BLOOD_PRESS_UPLOAD, map, BloodPressResult.class)
                .subscribe(new RxCallback<BloodPressResult>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(BloodPressResult result) {
                        // The refresh event and the closing of the two screens happen only while
                        // the view is attached.
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage("提交成功");
                            EventBus.getDefault().post(new HomeRefreshEvent()); // 通知首页刷新
                            AppManager.getInstance().finishActivity(VoiceInputActivity.class);
                            AppManager.getInstance().finishActivity(VIRBloodPressActivity.class);
                        }
                    }

                    @Override
                    public void onFailure(BloodPressResult result) {
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage(result.getMessage());
                        }
                    }
                });
    }

}
