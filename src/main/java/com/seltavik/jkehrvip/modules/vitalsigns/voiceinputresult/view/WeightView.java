package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * @Desc 体重体征录入结果页面接口
 */

public interface WeightView extends BaseView {
}
