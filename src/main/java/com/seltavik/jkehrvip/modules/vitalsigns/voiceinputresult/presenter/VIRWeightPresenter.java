/*
 * Checks typed weight and height values and submits one weight reading to the weight upload
 * endpoint for the attached WeightView. handleEditContent returns null to leave the edit text
 * alone, or a trimmed or capped replacement. uploadWeight requires both weight and height, sends
 * them with a timestamp as a one-item list with the token, and on success posts HomeRefreshEvent
 * and closes the voice input and result screens.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter;

import android.text.TextUtils;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.rx.RxHttp;
import com.seltavik.jkehrvip.http.rx.callback.RxCallback;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRWeightActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.model.WeightResult;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.WeightView;
import com.seltavik.jkehrvip.utils.AppManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Desc 体重录入
 */

public class VIRWeightPresenter extends BasePresenter<WeightView> {

    public VIRWeightPresenter(WeightView view) {
        super(view);
    }

    //编辑框处理输入的内容
    public String handleEditContent(String text, float maxNum, float mQuickData, int nMax, int intNum) {
        // The checks all read the original text, so a later match overwrites lastChar, and null is
        // returned when none match.
        String lastChar = null;
        if (text.startsWith(".")) {
            lastChar = text.substring(1);//第一个位。的时候，删除第一个字符
        }
        // A leading zero is dropped only before another digit: "07" becomes "7", while "0.7"
        // stays.
        if (text.startsWith("0") && text.length() >= 2 && text.charAt(1) != '.') {
            lastChar = text.substring(1);//第一个字符为0的时候，删除第一个字符
        }

        if (text.contains(".")) {
            // At most intNum digits are kept after the point: with intNum 1, "65.55" becomes
            // "65.5".
            if (text.length() > text.indexOf(".") + intNum + 1) {
                lastChar = text.substring(0, text.indexOf(".") + intNum + 1);
            }
        } else { //整数部分最大nMax位
            // Without a point, the number is cut to nMax characters, so with nMax 3, "1234"
            // becomes "123".
            if (text.length() > nMax) {
                lastChar = text.substring(0, nMax);
            }
        }

        // Above maxNum, the text becomes mQuickData with at most two decimals, such as 60.25f
        // giving "60.25", and this result overrides every earlier rule.
        if (!text.equals("") && !text.equals(".") && Float.parseFloat(text) > maxNum) {//最大值判断
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            text = decimalFormat.format(mQuickData);
            lastChar = text;
        }
        return lastChar;
    }

    public void uploadWeight(String weight, String cm, long time) {
        WeightView view = getView();
        // Weight is checked before height, so when both are empty only the weight message is
        // shown, and nothing is sent.
        if (TextUtils.isEmpty(weight)) {
            view.showMessage("体重不能为空");
            return;
        }
        if (TextUtils.isEmpty(cm)) {
            view.showMessage("身高不能为空");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("sourceType", 0);
        param.put("weight", Double.valueOf(weight));
        // Height must be an integer string, while weight may carry decimals; either one failing to
        // parse throws NumberFormatException.
        param.put("height", Integer.valueOf(cm));
        param.put("createTime", time);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(param);
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);

        RxHttp.httpPostWithToken(ApiUrls.WEIGHT_UPLOAD, map, WeightResult.class)
                .subscribe(new RxCallback<WeightResult>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(WeightResult result) {
                        // Only an attached view gets the success message, the home refresh and the
                        // closing of both screens.
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage("提交成功");
                            EventBus.getDefault().post(new HomeRefreshEvent()); // 通知首页刷新
                            AppManager.getInstance().finishActivity(VoiceInputActivity.class);
                            AppManager.getInstance().finishActivity(VIRWeightActivity.class);
                        }
                    }

                    @Override
                    public void onFailure(WeightResult result) {
                        if (isViewAttached()) {
                            view.hideLoading();
                            view.showMessage(result.getMessage());
                        }
                    }
                });
    }
}
