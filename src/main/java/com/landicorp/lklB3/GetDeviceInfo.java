/*
 * Plain mutable holder that LakalaBand.getDeviceInfo fills: the nine texts in field order from the
 * reply, and bandCap only when the reply ends with the two capability bytes; otherwise bandCap
 * stays null.
 */
package com.landicorp.lklB3;

/**
 * The band's identity, versions and what it can do.
 */
public class GetDeviceInfo {

    public String sn;
    public String appVersion;
    public String prodAllocation;
    public String firmwareVersion;
    public String ksn;
    public String lakalasn;
    public String bandAllocation;
    public String bandType;
    public String cardScirptVer;
    public BandCapability bandCap;

    /**
     * One flag per capability bit, in declaration order from bit 0 (supportBlueTooth) to bit 13
     * (supportRunningMode).
     */
    public static class BandCapability {
        public boolean supportBlueTooth;
        public boolean supportUSB;
        public boolean supportSE;
        public boolean supportLCD;
        public boolean supportGsensor;
        public boolean supportHeart;
        public boolean supportLongSitRemind;
        public boolean supportCallInRemind;
        public boolean supportMsgInRemind;
        public boolean supportHandUpRemind;
        public boolean supportLostRemind;
        public boolean supportWeChatSport;
        public boolean supportDoubleNums;
        public boolean supportRunningMode;
    }
}
