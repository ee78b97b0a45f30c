/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Sums the band's sleep stretches into a night.
 */
package com.watchdata.sharkey.sdk.api.sleep;

import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDataBean;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDetailBean;

import java.util.List;

public interface ISharkeySleepApi {
    SleepDataBean analysisSleepData(List<SleepDetailBean> details);
}
