package com.landicorp.android.landibandb3sdk.emv.interfaces;

import android.os.Bundle;

import com.landicorp.android.landibandb3sdk.bean.LDPBOCAccountInfo;

/**
 * A card payment as the Lakala app follows it; the app answers through the band controller.
 */
public interface LDLKLEMVFlowListener {

    void onRequestSelectApplication(LDPBOCAccountInfo accountInfo);

    void onRequestOnline(LDPBOCAccountInfo accountInfo);

    void onEmvFinished(boolean success, Bundle result);

    void otherError(int code, String message);
}
