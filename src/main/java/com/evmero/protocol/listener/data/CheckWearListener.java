/*
 * Gets CheckWearData results; as a BaseListener, an operate's handler accepts it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.CheckWearData;

public interface CheckWearListener extends BaseListener {

    void onCheckWearDataChange(CheckWearData checkWearData);
}
