/*
 * Immutable result of a cardholder-verification step, built by the trade operator from the
 * kernel's TLV output; all values are fixed in the constructor, and any of them may be null when
 * its tag was absent.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

/**
 * What the kernel read from the card for cardholder verification, and the method it asks for.
 */
public class LDCardHolderAuthenticationData {

    /**
     * The trade operator picks PIN or CREDENTIAL from the 9F34 code and NO_AUTH for everything
     * else, including a missing tag.
     */
    public enum AuthMethod {
        LD_CARDHOLDER_AUTH_METHOD_NO_AUTH, LD_CARDHOLDER_AUTH_METHOD_PIN, LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL
    }

    private final AuthMethod authMethod;
    private final String pan;
    private final String panSN;
    /**
     * Tag 57 as a hex string.
     */
    private final String secondTrackData;
    private final String expireDate;
    private final String currencyCode;

    public LDCardHolderAuthenticationData(AuthMethod authMethod, String pan, String panSN, String secondTrackData,
                                          String expireDate, String currencyCode) {
        this.authMethod = authMethod;
        this.pan = pan;
        this.panSN = panSN;
        this.secondTrackData = secondTrackData;
        this.expireDate = expireDate;
        this.currencyCode = currencyCode;
    }

    public AuthMethod getAuthMethod() {
        return authMethod;
    }

    public String getPan() {
        return pan;
    }

    public String getPanSN() {
        return panSN;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
