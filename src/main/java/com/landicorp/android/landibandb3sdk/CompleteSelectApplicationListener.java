package com.landicorp.android.landibandb3sdk;

import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;

/**
 * Lets a card payment go on after the app handled the step it was asked for.
 */
public interface CompleteSelectApplicationListener {

    void onCompleteSelectionApplication(LDCandidateAID candidateAID);
}
