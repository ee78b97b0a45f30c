/*
 * Lets an app handle FunctionDeviceSupportData directly. The default
 * onFunctionSupportDataChange(FunctionSupportData) casts its argument and forwards it to the typed
 * overload, so passing any other subtype throws ClassCastException.
 */
package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.FunctionSupportListener;
import com.evmero.protocol.model.a.FunctionDeviceSupportData;
import com.evmero.protocol.model.data.FunctionSupportData;

/**
 * FunctionSupportListener as apps implement it, with the functions typed as
 * FunctionDeviceSupportData.
 */
public interface FunctionDeviceSupportListener extends FunctionSupportListener {

    void onFunctionSupportDataChange(FunctionDeviceSupportData data);

    @Override
    default void onFunctionSupportDataChange(FunctionSupportData data) {
        onFunctionSupportDataChange((FunctionDeviceSupportData) data);
    }
}
