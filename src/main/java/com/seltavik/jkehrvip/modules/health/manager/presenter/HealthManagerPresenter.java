/*
 * Each request method sends one request and reports back to the view only while the view is
 * attached. getProfileInfoData stores the height in preferences, then asks the view to show the
 * basic-info dialog filled with the profile's values. uploadBasicInfo checks the two fields, shows
 * loading and, on success, closes that dialog. handleEditContent does no work of its own.
 */
package com.seltavik.jkehrvip.modules.health.manager.presenter;

import android.text.TextUtils;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;
import com.seltavik.jkehrvip.modules.health.manager.view.HealthManagerView;
import com.seltavik.jkehrvip.modules.me.archives.presenter.ArchivesCategoryPresenter;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The vital-sign hub's requests: the newest signs, the profile (to ask for missing basic info)
 * and the basic-info upload. The same requests as the archive screen's, for this screen's view.
 */
public class HealthManagerPresenter extends BasePresenter<HealthManagerView> {
    /** The archive screen's presenter, for its input rule only; it has no view. */
    private final ArchivesCategoryPresenter inputRule = new ArchivesCategoryPresenter(null);

    public HealthManagerPresenter(HealthManagerView view) {
        super(view);
    }

    public void getVitalSignNewInfo() {
        HttpClient.getInstance().httpGetWithToken(ApiUrls.VITAL_SIGN_NEW_INFO, null, new HttpCallback<VitalSignInfo>() {
            @Override
            public void onSuccess(VitalSignInfo response) {
                if (isViewAttached()) {
                    // The whole response goes to the view; signs never measured arrive as null
                    // sub-objects.
                    getView().setVitalSignNewInfo(response);
                }
            }

            @Override
            public void onFailure(VitalSignInfo response) {
                if (isViewAttached()) {
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }

    public void getProfileInfoData() {
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PROFILE_INFO, null, new HttpCallback<ProfileInfo>() {
            @Override
            public void onSuccess(ProfileInfo response) {
                if (isViewAttached()) {
                    // The height is kept under "user_height" only when the view is still there to
                    // show the dialog.
                    PreferenceUtils.getInstance().putString("user_height", response.getHeight());
                    getView().showBasicInfoDialog(response.getWeight(), response.getSex(), response.getHeight());
                }
            }

            // A failed profile load shows nothing, and no dialog opens.
            @Override
            public void onFailure(ProfileInfo response) {
            }
        });
    }

    /** sex: 0 man, 1 woman; height in cm and weight in kg, as decimal numbers. */
    public void uploadBasicInfo(int sex, String height, String weight) {
        // These checks run before any request and call the view directly, so the view must be
        // attached here.
        if (TextUtils.isEmpty(height)) {
            getView().showMessage("身高不能为空");
            return;
        }
        if (TextUtils.isEmpty(weight)) {
            getView().showMessage("体重不能为空");
            return;
        }
        // The loading shown here is hidden in both callbacks.
        getView().showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("sex", sex);
        // Text such as "170.5" is sent as 170.5; text that is not a number makes Double.valueOf
        // throw NumberFormatException.
        params.put("height", Double.valueOf(height));
        params.put("weight", Double.valueOf(weight));
        HttpClient.getInstance().httpGetWithToken(ApiUrls.UPLOAD_BASIC_INFO, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage("保存成功");
                    // The dialog closes only on success, so after a failure the entered values
                    // stay for another try.
                    getView().dismissInfoDialog();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * The corrected text of a number field, or null when it needs no correction; see
     * {@link ArchivesCategoryPresenter#handleEditContent}.
     */
    public String handleEditContent(String content, float maxValue, float valueMax, int valueBefore, int valueAfter) {
        // One rule object serves both screens, so their number fields behave alike.
        return inputRule.handleEditContent(content, maxValue, valueMax, valueBefore, valueAfter);
    }
}
