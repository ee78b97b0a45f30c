/*
 * Gets SportData. SportStepListener overrides this method to cast the data to SportStepData and
 * forward it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.SportData;

public interface ISportDataListener extends BaseListener {

    void onSportDataChange(SportData sportData);
}
