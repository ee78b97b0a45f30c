/*
 * Callbacks the profile presenter uses to push dictionary items, loaded profile data, a new avatar
 * value and a request to close back to the screen.
 */
package com.seltavik.jkehrvip.modules.me.profile;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.profile.model.DictionaryItem;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo;

import java.util.List;

public interface ProfileView extends BaseView{
    void setProfileTypeData(String type, List<DictionaryItem> itemList);

    void setProfileInfoData(ProfileInfo profileInfo);

    void setHeaderUrl(String avatar);

    void finishActivity();
}
