/*
 * Holds one payment's card account as settable fields with no checks; each getter returns what its
 * setter last stored, and null until then.
 */
package com.landicorp.android.landibandb3sdk.bean;

/**
 * The card account of a payment as the app forwards it: PAN, PAN sequence number, track 2, expiry,
 * currency and the field 55 data for online authorisation.
 */
public class LDPBOCAccountInfo {

    private String acctNo;

    private String cardSequenceNumber;

    private String secondTrackData;

    private String expiredDate;

    private String currencyCode;

    /**
     * The setter stores the caller's array reference itself, so later changes the caller makes to
     * that array show through the getter.
     */
    private byte[] field55Data;

    public String getAcctNo() {
        return acctNo;
    }

    public void setAcctNo(String acctNo) {
        this.acctNo = acctNo;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public void setSecondTrackData(String secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public byte[] getField55Data() {
        return field55Data;
    }

    /**
     * No copy is made; the same array is kept and returned.
     */
    public void setField55Data(byte[] field55Data) {
        this.field55Data = field55Data;
    }
}
