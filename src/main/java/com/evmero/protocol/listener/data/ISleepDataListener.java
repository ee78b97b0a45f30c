/*
 * Gets SleepData, progress as a float, progress as a day string with a package number, and a
 * completion callback. SleepRecordListener narrows the data callback.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.SleepData;

public interface ISleepDataListener extends BaseListener {

    void onSleepDataChange(SleepData sleepData);

    void onSleepProgress(float progress);

    void onSleepProgressDetail(String day, int packageNumber);

    void onReadSleepComplete();
}
