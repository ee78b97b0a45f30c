/*
 * Gets BPSettingData. As an IListener, it goes to handler(byte[], IListener) rather than the
 * BaseListener form.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.BPSettingData;

public interface IBPSettingDataListener extends IListener {

    void onDataChange(BPSettingData bpSettingData);
}
