/*
 * Immutable log entry built by LDGetEMVLogOperator.parseLog; every value is set once in the
 * constructor.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

/**
 * One entry of the card's transaction log.
 */
public class LDEMVTradeRecord {

    /**
     * Date, time, amount and currency are hex strings exactly as the tags held them, with no
     * parsing into dates or numbers.
     */
    private final String date;

    private final String time;

    private final String amount;

    private final String currencyCode;

    /**
     * Null when 9F4E is absent, else its bytes read as UTF-8.
     */
    private final String merchantName;

    /**
     * First byte of tag 9C, unsigned; 0 when the tag is missing, the same as a real 0.
     */
    private final int transType;

    public LDEMVTradeRecord(String date, String time, String amount, String currencyCode, String merchantName, int transType) {
        this.date = date;
        this.time = time;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.merchantName = merchantName;
        this.transType = transType;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public int getTransType() {
        return transType;
    }
}
