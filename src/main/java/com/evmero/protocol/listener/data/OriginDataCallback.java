/*
 * Gets OriginData through onOringinFiveMinuteDataChange and DayHalfHourData through
 * onOringinHalfHourDataChange. It also gets float progress, per-day package detail and a
 * completion callback.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.DayHalfHourData;
import com.evmero.protocol.model.data.OriginData;

public interface OriginDataCallback extends BaseListener {

    void onOringinFiveMinuteDataChange(OriginData originData);

    void onOringinHalfHourDataChange(DayHalfHourData dayHalfHourData);

    void onReadOriginProgress(float progress);

    void onReadOriginProgressDetail(int day, String date, int allPackage, int packageNumber);

    void onReadOriginComplete();
}
