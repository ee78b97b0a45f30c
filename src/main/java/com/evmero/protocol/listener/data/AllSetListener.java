/*
 * Receives an AllSetResult; as a BaseListener it can be passed to an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.AllSetResult;

public interface AllSetListener extends BaseListener {

    void onAllSetDataChangeListener(AllSetResult result);
}
