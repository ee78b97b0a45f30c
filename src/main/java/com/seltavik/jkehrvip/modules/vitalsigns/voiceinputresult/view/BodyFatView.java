/*
 * Body fat entry view contract; it adds setUserSex so the presenter can pass the profile's sex.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * @Desc 体脂体征录入结果页面接口
 */

public interface BodyFatView extends BaseView {
    void setUserSex(String sex);
}
