/*
 * Gets HeartData results; it is a BaseListener for an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.HeartData;

public interface HeartListener extends BaseListener {

    void onDataChange(HeartData heartData);
}
