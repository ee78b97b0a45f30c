/*
 * Gets an EOprateStauts status rather than a data object; it is a BaseListener for an operate's
 * handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.enums.EOprateStauts;

public interface PersonInfoCallback extends BaseListener {

    void OnPersoninfoDataChange(EOprateStauts status);
}
