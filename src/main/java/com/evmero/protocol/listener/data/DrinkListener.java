/*
 * Gets DrinkData records, each with its packetsLeft byte, and has a separate completion callback,
 * onReadDrinkComplete.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.DrinkData;

public interface DrinkListener extends BaseListener {

    void onDrinkDataChange(byte packetsLeft, DrinkData drinkData);

    void onReadDrinkComplete();
}
