/*
 * Drives a health-archive category screen: it fetches health status, the newest vital signs and
 * the profile for its view, uploads sex, height and weight from a basic-info dialog, and supplies
 * the picker ranges and input correction that dialog uses. Each network method captures the view,
 * sends one tokened GET through the shared HttpClient, and hands the result back in the callback
 * only while the view is still attached. The profile fetch also caches the height in preferences
 * before opening the dialog, and a successful upload closes that dialog again.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import android.text.TextUtils;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.manager.bean.VitalSignInfo;
import com.seltavik.jkehrvip.modules.me.archives.view.ArchivesCategoryView;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthItem;
import com.seltavik.jkehrvip.modules.me.profile.bean.ProfileInfo;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivesCategoryPresenter extends BasePresenter<ArchivesCategoryView> {

    public ArchivesCategoryPresenter(ArchivesCategoryView view) {
        super(view);
    }

    public void getHealthStatus() {
        final ArchivesCategoryView view = getView();
        // No query parameters are sent; success gives only the list inside the response to the
        // view, and failure shows the server's message.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HEALTH_STATUS, null, new HttpCallback<HealthItem>() {
            @Override
            public void onSuccess(HealthItem response) {
                if (isViewAttached()) {
                    getView().setHealthStatus(response.getList());
                }
            }

            @Override
            public void onFailure(HealthItem response) {
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }

    public void getVitalSignNewInfo() {
        final ArchivesCategoryView view = getView();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.VITAL_SIGN_NEW_INFO, null, new HttpCallback<VitalSignInfo>() {
            @Override
            public void onSuccess(VitalSignInfo response) {
                if (isViewAttached()) {
                    view.setVitalSignNewInfo(response);
                }
            }

            @Override
            public void onFailure(VitalSignInfo response) {
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }

    public void getProfileInfoData() {
        final ArchivesCategoryView view = getView();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PROFILE_INFO, null, new HttpCallback<ProfileInfo>() {
            @Override
            public void onSuccess(ProfileInfo response) {
                if (isViewAttached()) {
                    String weight = response.getWeight();
                    String sex = response.getSex();
                    String height = response.getHeight();
                    // The height is written to preferences under "user_height" before the dialog
                    // opens, so it is stored even if the user then cancels the dialog.
                    PreferenceUtils.getInstance().putString("user_height", height);
                    view.showBasicInfoDialog(weight, sex, height);
                }
            }

            @Override
            public void onFailure(ProfileInfo response) {
                isViewAttached();
            }
        });
    }
    public void uploadBasicInfo(int sex, String height, String weight) {
        final ArchivesCategoryView view = getView();
        // Both fields are checked before the loading indicator shows, so an empty entry returns
        // early with a message and no request is made.
        if (TextUtils.isEmpty(height)) {
            view.showMessage("身高不能为空");
            return;
        }
        if (TextUtils.isEmpty(weight)) {
            view.showMessage("体重不能为空");
            return;
        }
        if (isViewAttached()) {
            view.showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sex", sex);
        // Height and weight are sent as Double values, so callers must pass numeric text or
        // Double.valueOf throws NumberFormatException here.
        params.put("height", Double.valueOf(height));
        params.put("weight", Double.valueOf(weight));
        HttpClient.getInstance().httpGetWithToken(ApiUrls.UPLOAD_BASIC_INFO, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage("保存成功");
                    // The dialog is dismissed only on success; on failure it stays open and the
                    // server message is shown.
                    view.dismissInfoDialog();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }

            }
        });
    }

    /**
     * Returns the 131 height choices "100" to "230" as strings, one per whole unit, both ends
     * included.
     */
    public List getHeightList() {
        List<String> heightStringList = new ArrayList<>();
        for (int i = 100; i <= 230; i++) {
            heightStringList.add(i + "");
        }
        return heightStringList;
    }

    /**
     * Returns the 91 weight choices "30" to "120" as strings, both ends included.
     */
    public List getWeightList() {
        List<String> weightStringList = new ArrayList<>();
        for (int i = 30; i <= 120; i++) {
            weightStringList.add(i + "");
        }
        return weightStringList;
    }

    /**
     * Returns the corrected input text, the formatted upper value if the input exceeds the limit,
     * or null if no correction is needed.
     */
    public String handleEditContent(String content, float maxValue, float valueMax, int valueBefore, int valueAfter) {
        // Each check below may overwrite editString, so the last one that fires wins: digit-count
        // truncation replaces a leading-character fix, and the max-value clamp replaces both.
        // content must be non-null, and unless it is empty or ".", it must parse as a float or
        // parseFloat throws.
        String editString = null;
        if (content.startsWith(".")) {
            editString = content.substring(1);
        }
        if (content.startsWith("0")) {
            // A leading zero is dropped only when another character follows and it is not '.', so
            // "0.5" stays while "05" becomes "5".
            if (content.length() >= 2 && content.charAt(1) != '.') {
                editString = content.substring(1);
            }
        }
        // With a point, the limit counts every character including the point: for "12.345" with
        // valueBefore 3 and valueAfter 2, length 6 exceeds 5 and the result is "12.34". Without a
        // point only valueBefore characters are kept.
        if (content.contains(".")) {
            if (content.length() > (valueBefore + valueAfter)) {
                editString = content.substring(0, (valueBefore + valueAfter));
            }
        } else {
            if (content.length() > valueBefore) {
                editString = content.substring(0, valueBefore);
            }
        }
        // The clamp tests the original content, not the truncated text; for "300" with maxValue
        // 250 and valueMax 250 the result is "250", since "#.##" drops a zero fraction and keeps
        // at most two decimals.
        if (!content.equals("") && !content.equals(".")) {
            if (Float.parseFloat(content) > maxValue) {
                DecimalFormat formatter = new DecimalFormat("#.##");
                editString = formatter.format(valueMax);
            }
        }
        return editString;
    }
}
