package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * @Desc 体脂体征录入接口返回的结果
 */

public class BodyFatResult extends BaseResponse<BodyFatResult> {
}
