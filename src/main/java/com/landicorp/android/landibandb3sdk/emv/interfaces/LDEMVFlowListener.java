package com.landicorp.android.landibandb3sdk.emv.interfaces;

import android.os.Bundle;

import com.landicorp.android.landibandb3sdk.CompleteCardholderAuthenticationListener;
import com.landicorp.android.landibandb3sdk.CompleteOnlineAuthenticationListener;
import com.landicorp.android.landibandb3sdk.CompleteSelectApplicationListener;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;

import java.util.List;

/**
 * Steps of a card payment that need the app: each request carries the listener through which the
 * app lets the payment go on. It ends with onEMVSuccess (the result TLVs in the bundle) or
 * onEMVFailed.
 */
public interface LDEMVFlowListener {

    void onRequestSelectApplication(List<LDCandidateAID> candidates, CompleteSelectApplicationListener listener);

    void onRequestCardholderAuthentication(LDCardHolderAuthenticationData data,
                                           CompleteCardholderAuthenticationListener listener);

    void onRequestOnlineAuthentication(byte[] field55, CompleteOnlineAuthenticationListener listener);

    void onEMVSuccess(Bundle result);

    void onEMVFailed(int code, String message);
}
