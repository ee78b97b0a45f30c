/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Requests to a connected band.
 */
package com.watchdata.sharkey.sdk.api.comm;

import com.watchdata.sharkey.sdk.api.comm.bean.PedoRes;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDetailBean;

import java.util.List;

public interface ISharkeyCommApi {
    /** Sets the band's clock to the phone's; 0 on success. */
    int setTime();

    /** The step counts of the last days days. */
    PedoRes getPedo(int days);

    /** The sleep stretches the band recorded. */
    List<SleepDetailBean> getSleepData();
}
