/*
 * Gets Spo2hOriginData records. It also gets progress as a float and as day, date, total packages
 * and package number, plus a completion callback.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.Spo2hOriginData;

public interface ISpo2hOriginDataListener extends BaseListener {

    void onSpo2hOriginListener(Spo2hOriginData spo2hOriginData);

    void onReadOriginProgress(float progress);

    void onReadOriginProgressDetail(int day, String date, int allPackage, int packageNumber);

    void onReadOriginComplete();
}
