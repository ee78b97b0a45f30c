/*
 * Checks typed blood sugar values and submits one reading to the blood sugar upload endpoint for
 * the attached BloodSugarView. handleEditContent returns null when the edit text can stay, or a
 * replacement string when a rule trims or caps it. uploadBloodSugar rejects an empty value, sends
 * the value, the afternoon flag and a timestamp as a one-item list with the token, and on success
 * posts HomeRefreshEvent and closes the voice input and result screens.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter;

import android.text.TextUtils;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.rx.RxHttp;
import com.seltavik.jkehrvip.http.rx.callback.RxCallback;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBloodSugarActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.model.BloodSugarResult;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.BloodSugarView;
import com.seltavik.jkehrvip.utils.AppManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Desc 血糖录入
 */

public class VIRBloodSugarPresenter extends BasePresenter<BloodSugarView> {

    public VIRBloodSugarPresenter(BloodSugarView view) {
        super(view);
    }

    //编辑框处理输入的内容
    public String handleEditContent(String text, float maxNum, float mQuickData, int nMax, int intNum) {
        // The rules test the original text one after another, so the last one that matches decides
        // the returned value.
        String lastChar = null;
        if (text.startsWith(".")) {
            lastChar = text.substring(1);//第一个位。的时候，删除第一个字符
        }
        // A zero is dropped only when it is not followed by a point: "05" becomes "5", while "0.5"
        // is left as typed.
        if (text.startsWith("0") && text.length() >= 2 && text.charAt(1) != '.') {
            lastChar = text.substring(1);//第一个字符为0的时候，删除第一个字符
        }

        // At most intNum digits are kept after the point: with intNum 2, "5.678" is cut to
        // "5.67".
        if (text.contains(".")) {
            if (text.length() > text.indexOf(".") + intNum + 1) {
                lastChar = text.substring(0, text.indexOf(".") + intNum + 1);
            }
        } else { //整数部分最大nMax位
            // Without a point, the number is capped at nMax characters, so with nMax 2, "123"
            // becomes "12".
            if (text.length() > nMax) {
                lastChar = text.substring(0, nMax);
            }
        }

        // A value above maxNum is replaced by mQuickData formatted with at most two decimals, such
        // as 7.0f giving "7", and this overrides the trimming above.
        if (!text.equals("") && !text.equals(".") && Float.parseFloat(text) > maxNum) {//最大值判断
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            text = decimalFormat.format(mQuickData);
            lastChar = text;
        }
        return lastChar;
    }

    /**
     * bs must parse as a double, and afternoon is sent unchanged under the "ate" key.
     */
    public void uploadBloodSugar(String bs, int afternoon, long time) {
        BloodSugarView view = getView();
        // An empty value shows a message and returns before any request or loading indicator.
        if (TextUtils.isEmpty(bs)) {
            view.showMessage("血糖不能为空");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("sourceType", 0);
        param.put("range", Double.valueOf(bs));
        param.put("ate", afternoon);
        param.put("createTime", time);

        List<Map<String, Object>> list = new ArrayList<>();
        list.add(param);

        Map<String, Object> map = new HashMap<>();
        map.put("list", list);

        RxHttp.httpPostWithToken(ApiUrls.BLOOD_SUGAR_UPLOAD, map, BloodSugarResult.class)
                .subscribe(new RxCallback<BloodSugarResult>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(BloodSugarResult result) {
                        // Success handling runs only while the view is attached, and that includes
                        // the home refresh and the closing of the two screens.
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage("提交成功");
                            EventBus.getDefault().post(new HomeRefreshEvent()); // 通知首页刷新
                            AppManager.getInstance().finishActivity(VoiceInputActivity.class);
                            AppManager.getInstance().finishActivity(VIRBloodSugarActivity.class);
                        }
                    }

                    @Override
                    public void onFailure(BloodSugarResult result) {
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage(result.getMessage());
                        }
                    }
                });
    }

}
