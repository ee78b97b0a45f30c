/*
 * Gets HrvOriginData records. It also gets progress as a float and as day, date, total packages
 * and package number, plus a completion callback.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.datas.HrvOriginData;

public interface HrvOriginListener extends BaseListener {

    void onHRVOriginListener(HrvOriginData hrvOriginData);

    void onReadOriginProgress(float progress);

    void onReadOriginProgressDetail(int day, String date, int allPackage, int packageNumber);

    void onReadOriginComplete();
}
