/*
 * Supplies the profile screen with data. It builds fixed option lists for pickers and issues HTTP
 * calls through the shared HttpClient to load dictionary entries and the profile, upload an avatar
 * and submit changes. Every result goes back through the ProfileView held by the base presenter.
 * Each callback checks isViewAttached first, so a response that arrives after the view detaches is
 * dropped. Loading indicators are shown only while fetching and submitting the profile.
 */
package com.seltavik.jkehrvip.modules.me.profile;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.profile.model.AvatarResponse;
import com.seltavik.jkehrvip.modules.me.profile.model.DictionaryItem;
import com.seltavik.jkehrvip.modules.me.profile.model.DictionaryResponse;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilePresenter extends BasePresenter<ProfileView> {
    public ProfilePresenter(ProfileView view){
        super(view);
    }

    /**
     * Returns a new list holding the two fixed gender labels in the order shown; callers receive a
     * raw List of strings.
     */
    public List getGenderList(){
        List<String> genderList = new ArrayList<>();
        genderList.add("男");
        genderList.add("女");

        return genderList;
    }

    /**
     * Heights as strings from 100 to 230 inclusive, 131 entries: index 0 is "100" and index 130 is
     * "230".
     */
    public List getHeightList(){
        List<String> heightList = new ArrayList<>();
        for(int i=100;i<=230;i++){
            heightList.add(i+"");
        }

        return heightList;
    }

    /**
     * Weights as strings from 30 to 120 inclusive, 91 entries in all, so index 0 is "30".
     */
    public List getWeightList(){
        List<String> weightList = new ArrayList<>();
        for(int i=30;i<=120;i++){
            weightList.add(i+"");
        }

        return weightList;
    }

    /**
     * Two fixed marital state labels; a new list is built on every call.
     */
    public List getMarriageStateList(){
        List<String> marriageStateList = new ArrayList<>();
        marriageStateList.add("已婚");
        marriageStateList.add("未婚");

        return marriageStateList;
    }

    /**
     * The type is passed back with the items so the view can tell which picker a returned list
     * belongs to when several types are requested.
     */
    public void getProfileDicType(final String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PROFILE_DICTIONARY, params, new HttpCallback<DictionaryResponse>() {
            @Override
            public void onSuccess(DictionaryResponse result) {
                if(isViewAttached()){
                    List<DictionaryItem> itemList = result.getDictionary();

                    getView().setProfileTypeData(type,itemList);
                }
            }

            @Override
            public void onFailure(DictionaryResponse info) {
                if(isViewAttached()){
                    getView().showMessage(info.getMessage());
                }
            }
        });
    }

    public void getProfileInfoData(int memberId){
        // The current view is captured and shown a loading state before the request goes out.
        final ProfileView view = getView();
        view.showLoading();

        Map<String,Object> params = new HashMap<>();
        params.put("memberId",memberId);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.PROFILE_INFO, params, new HttpCallback<ProfileInfo>() {
            @Override
            public void onSuccess(ProfileInfo result) {
                if(isViewAttached()){
                    view.hideLoading();
                    // hideLoading goes to the view captured at call time, while the data goes to
                    // whatever getView returns now.
                    getView().setProfileInfoData(result);
                }
            }

            @Override
            public void onFailure(ProfileInfo info) {
                if(isViewAttached()){
                    view.hideLoading();
                    getView().showMessage(info.getMessage());
                }
            }
        });

    }

    /**
     * The file is put in the params map under "avatar" and posted as image/jpeg; on success the
     * avatar string from the response is passed to setHeaderUrl.
     */
    public void setUserHeader(File avatar){
        Map<String,Object> params = new HashMap<>();
        params.put("avatar",avatar);

        HttpClient.getInstance().httpPostFilesWithParams(ApiUrls.UPLOAD_AVATAR, params, "image/jpeg", new HttpCallback<AvatarResponse>() {
            @Override
            public void onSuccess(AvatarResponse result) {
                if(isViewAttached()){
                    getView().setHeaderUrl(result.getAvatar());
                }
            }

            @Override
            public void onFailure(AvatarResponse info) {
                if(isViewAttached()){
                    getView().showMessage(info.getMessage());
                }
            }
        });

    }

    /**
     * The whole request object is sent under the single key "member"; success closes the screen
     * through finishActivity, while failure leaves it open and shows the server's message.
     */
    public void submitProfileData(ProfileRequest profile){
        final ProfileView view = getView();
        view.showLoading();

        Map<String,Object> params = new HashMap<>();
        params.put("member",profile);

        HttpClient.getInstance().httpPostWithToken(ApiUrls.SUBMIT_PROFILE, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                if(isViewAttached()){
                    view.hideLoading();
                    getView().finishActivity();
                }
            }

            @Override
            public void onFailure(BaseResponse info) {
                if(isViewAttached()){
                    view.hideLoading();
                    getView().showMessage(info.getMessage());
                }
            }
        });

    }
}
