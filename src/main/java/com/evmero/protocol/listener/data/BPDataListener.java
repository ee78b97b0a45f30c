/*
 * Gets each BpData result; it is a BaseListener, so an operate's handler accepts it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.BpData;

public interface BPDataListener extends BaseListener {

    void onDataChange(BpData bpData);
}
