/*
 * Gets SportModelOriginHeadData heads and lists of SportModelOriginItemData, with float progress
 * and a completion callback. Unlike the other origin listeners, it has no per-day progress detail.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.SportModelOriginHeadData;
import com.evmero.protocol.model.data.SportModelOriginItemData;

import java.util.List;

public interface ISportModelOriginListener extends BaseListener {

    void onHeadChangeListListener(SportModelOriginHeadData head);

    void onItemChangeListListener(List<SportModelOriginItemData> items);

    void onReadOriginProgress(float progress);

    void onReadOriginComplete();
}
