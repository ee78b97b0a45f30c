/*
 * Holds one application the kernel offered; the trade operator fills only the AID bytes and
 * matches the app's choice by comparing them.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

/**
 * An application the card offers for a payment.
 */
public class LDCandidateAID {

    private byte[] AID;

    private String label;

    public byte[] getAID() {
        return AID;
    }

    public void setAID(byte[] AID) {
        this.AID = AID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
