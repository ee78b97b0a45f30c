package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * @Desc 血糖体征录入接口返回的结果
 */

public class BloodSugarResult extends BaseResponse<BloodSugarResult> {
}
