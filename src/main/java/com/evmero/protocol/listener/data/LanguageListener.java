/*
 * Gets a LanguageResult from model.datas, yet it is a BaseListener, not an IListener.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.datas.LanguageResult;

public interface LanguageListener extends BaseListener {

    void onLanguageDataChange(LanguageResult languageResult);
}
