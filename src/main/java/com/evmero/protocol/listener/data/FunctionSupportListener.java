/*
 * Gets FunctionSupportData. The default method in FunctionDeviceSupportListener narrows it to
 * FunctionDeviceSupportData by a cast.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.FunctionSupportData;

public interface FunctionSupportListener extends BaseListener {

    void onFunctionSupportDataChange(FunctionSupportData functionSupport);
}
