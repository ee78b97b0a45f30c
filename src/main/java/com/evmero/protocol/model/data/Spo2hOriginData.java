/*
 * A blood-oxygen record is filled once through a sixteen-argument constructor and read through
 * getters; there are no setters. The constructor takes the values in the order prc009, prc008,
 * prc001 to prc007, then prc010 to prc012, not in numeric order. A caller passing them by number
 * would swap fields without any compile error.
 */
package com.evmero.protocol.model.data;

/**
 * One five-minute blood-oxygen record of a day: the twelve values of the packet (bytes 8 to 19, named
 * by their byte order) and the packet numbers.
 */
public class Spo2hOriginData {

    private String date;

    private DateBean mTime;

    /**
     * Declared and assigned out of numeric order, matching the constructor; each prcNNN field
     * keeps the value of the parameter with the same name.
     */
    private int prc009;

    private int prc008;

    private int prc001;

    private int prc002;

    private int prc003;

    private int prc004;

    private int prc005;

    private int prc006;

    private int prc007;

    private int prc010;

    private int prc011;

    private int prc012;

    /**
     * Total packets of the transfer; currentPackNumber below is this record's own packet number.
     */
    private int allPackNumner;

    private int currentPackNumber;

    public Spo2hOriginData(String date, DateBean mTime, int prc009, int prc008, int prc001, int prc002, int prc003, int prc004, int prc005, int prc006, int prc007, int prc010, int prc011, int prc012, int allPackNumner, int currentPackNumber) {
        this.date = date;
        this.mTime = mTime;
        this.prc009 = prc009;
        this.prc008 = prc008;
        this.prc001 = prc001;
        this.prc002 = prc002;
        this.prc003 = prc003;
        this.prc004 = prc004;
        this.prc005 = prc005;
        this.prc006 = prc006;
        this.prc007 = prc007;
        this.prc010 = prc010;
        this.prc011 = prc011;
        this.prc012 = prc012;
        this.allPackNumner = allPackNumner;
        this.currentPackNumber = currentPackNumber;
    }

    public String getDate() {
        return date;
    }

    public DateBean getmTime() {
        return mTime;
    }

    public int getAllPackNumner() {
        return allPackNumner;
    }

    public int getCurrentPackNumber() {
        return currentPackNumber;
    }

    public int getPrc001() {
        return prc001;
    }

    public int getPrc002() {
        return prc002;
    }

    public int getPrc003() {
        return prc003;
    }

    public int getPrc004() {
        return prc004;
    }

    public int getPrc005() {
        return prc005;
    }

    public int getPrc006() {
        return prc006;
    }

    public int getPrc007() {
        return prc007;
    }

    public int getPrc008() {
        return prc008;
    }

    public int getPrc009() {
        return prc009;
    }

    public int getPrc010() {
        return prc010;
    }

    public int getPrc011() {
        return prc011;
    }

    public int getPrc012() {
        return prc012;
    }
}
