package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * @Desc 血糖体征录入结果页面接口
 */

public interface BloodSugarView extends BaseView {
}
