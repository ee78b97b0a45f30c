/*
 * Immutable account snapshot: all five values are fixed by the constructor and returned unchanged,
 * each null when the card did not supply its tag.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

/**
 * Account data read from the card: PAN, its sequence number, expiry, holder name and balance.
 */
public class LDEMVAccountInfo {

    private final String pan;

    private final String panSN;

    private final String expireDate;

    /**
     * Tag 5F20 decoded as UTF-8 and trimmed.
     */
    private final String cardHolderName;

    /**
     * Tag 9F79 kept as a hex string, not turned into a number.
     */
    private final String balance;

    public LDEMVAccountInfo(String pan, String panSN, String expireDate, String cardHolderName, String balance) {
        this.pan = pan;
        this.panSN = panSN;
        this.expireDate = expireDate;
        this.cardHolderName = cardHolderName;
        this.balance = balance;
    }

    public String getPan() {
        return pan;
    }

    public String getPanSN() {
        return panSN;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getBalance() {
        return balance;
    }
}
