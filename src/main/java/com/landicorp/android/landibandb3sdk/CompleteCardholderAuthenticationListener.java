package com.landicorp.android.landibandb3sdk;

/**
 * Lets a card payment go on after the app handled the step it was asked for.
 */
public interface CompleteCardholderAuthenticationListener {

    void onCompleteCardholderAuthentication();
}
