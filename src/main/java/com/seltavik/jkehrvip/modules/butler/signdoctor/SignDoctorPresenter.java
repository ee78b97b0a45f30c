/*
 * Drives the sign-a-manager screen in two steps: getSignDortorUrl fetches the managers with the
 * account's token and hands the list to the view, and submitSignDoctor posts the chosen managerId.
 * Both show loading first and hide it in either callback, but only while the view is still
 * attached. A successful signing stores the manager's id, name and avatar in preferences, opens
 * the call-back page and closes this screen.
 */
package com.seltavik.jkehrvip.modules.butler.signdoctor;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.butler.callback.CallBackActivity;
import com.seltavik.jkehrvip.modules.butler.signdoctor.model.SignManagerInfo;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.utils.AppManager;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the managers one may sign and signs the one chosen. A signed manager is kept with the
 * account, and the call-back page follows.
 */
public class SignDoctorPresenter extends BasePresenter<SignDoctorView> {

    public SignDoctorPresenter(SignDoctorView view) {
        super(view);
    }

    public void getSignDortorUrl() {
        final SignDoctorView view = getView();
        view.showLoading();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.BUTLER_MANAGERS, null, new HttpCallback<SignManagerInfo>() {
            @Override
            public void onSuccess(SignManagerInfo info) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The answer's list goes to the view as received, with no filtering or
                    // copying.
                    view.setSignData(info.getList());
                }
            }

            @Override
            public void onFailure(SignManagerInfo info) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(info.getMessage());
                }
            }
        });
    }

    /**
     * Signs the manager; without a login the screen gives way to the login first. A managerId of
     * 0 means no manager's page has loaded.
     */
    public void submitSignDoctor(int managerId) {
        final SignDoctorView view = getView();
        // The login check comes before the manager check, so a user without a token is sent to log
        // in even when no manager is chosen; an empty token counts as logged out.
        if (StringUtils.isEmpty(PreferenceUtils.getInstance().getString("token", ""))) {
            view.startLogin();
            return;
        }
        if (managerId == 0) {
            view.showMessage("请先选择管家");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("managerId", managerId);
        view.showLoading();
        HttpClient.getInstance().httpPostWithToken(ApiUrls.BUTLER_SIGN, params, new HttpCallback<SignManagerInfo>() {
            @Override
            public void onSuccess(SignManagerInfo manager) {
                // The manager is stored before the attached check, so the signing is kept in
                // preferences even if the screen closed while the request ran.
                PreferenceUtils preferences = PreferenceUtils.getInstance();
                preferences.putInt("managerId", manager.getManagerId());
                preferences.putString("managerName", manager.getManagerName());
                preferences.putString("managerAvatar", manager.getManagerAvatar());
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage("签约成功");
                    // Starts CallBackActivity with the application context, then has AppManager
                    // finish SignDoctorActivity, so the call-back page takes this screen's place.
                    ActivityNavigator.startActivity(SeltaVikVipApplication.getContext(), CallBackActivity.class, null, false);
                    AppManager.getInstance().finishActivity(SignDoctorActivity.class);
                }
            }

            @Override
            public void onFailure(SignManagerInfo manager) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(manager.getMessage());
                }
            }
        });
    }
}
