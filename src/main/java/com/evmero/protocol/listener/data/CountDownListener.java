/*
 * Gets CountDownData results; as a BaseListener, an operate's handler accepts it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.CountDownData;

public interface CountDownListener extends BaseListener {

    void OnCountDownDataChange(CountDownData countDownData);
}
