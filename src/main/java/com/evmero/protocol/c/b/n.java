package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.FunctionSupportListener;
import com.evmero.protocol.model.a.l;
import com.evmero.protocol.model.data.FunctionSupportData;

/**
 * FunctionSupportListener as apps implement it, with the functions typed as l.
 */
public interface n extends FunctionSupportListener {

    void onFunctionSupportDataChange(l data);

    @Override
    default void onFunctionSupportDataChange(FunctionSupportData data) {
        onFunctionSupportDataChange((l) data);
    }
}
