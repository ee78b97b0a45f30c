/*
 * Gets WomenData results; as a BaseListener, an operate's handler accepts it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.WomenData;

public interface WomenListener extends BaseListener {

    void onWomenDataChange(WomenData womenData);
}
