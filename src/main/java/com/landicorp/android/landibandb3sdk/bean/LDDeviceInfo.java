/*
 * Plain data holder for a band's identity strings, versions and a nested set of capability flags.
 * Every field is read and written only through its getter and setter, with no parsing or
 * validation here. Nothing in this class fills it, so each string and deviceCapability stays null
 * until its setter is called. Callers reading capabilities must check getDeviceCapability() for
 * null first.
 */
package com.landicorp.android.landibandb3sdk.bean;

/**
 * The band's identity, versions and capabilities.
 */
public class LDDeviceInfo {

    /**
     * Capability flags, each false until its setter is called, so a new instance reports no
     * capability. Instances are mutable and stored by reference in the outer object, so later
     * setter calls on the same instance show through getDeviceCapability().
     */
    public static class LDDeviceCapability {
        /**
         * Each flag is an independent boolean; no flag implies or clears another.
         */
        private boolean supportBlueTooth;
        private boolean supportUSB;
        private boolean supportSE;
        private boolean supportLCD;
        private boolean supportGsensor;
        private boolean supportHeart;
        private boolean supportLongSitRemind;
        private boolean supportCallInRemind;
        private boolean supportMsgInRemind;
        private boolean supportHandUpRemind;
        private boolean supportLostRemind;
        private boolean supportWeChatSport;
        private boolean supportDoubleNums;
        private boolean supportRunningMode;

        /**
         * Returns false when the flag was never set.
         */
        public boolean isSupportBlueTooth() {
            return supportBlueTooth;
        }

        public void setSupportBlueTooth(boolean supportBlueTooth) {
            this.supportBlueTooth = supportBlueTooth;
        }

        public boolean isSupportUSB() {
            return supportUSB;
        }

        public void setSupportUSB(boolean supportUSB) {
            this.supportUSB = supportUSB;
        }

        public boolean isSupportSE() {
            return supportSE;
        }

        public void setSupportSE(boolean supportSE) {
            this.supportSE = supportSE;
        }

        public boolean isSupportLCD() {
            return supportLCD;
        }

        public void setSupportLCD(boolean supportLCD) {
            this.supportLCD = supportLCD;
        }

        public boolean isSupportGsensor() {
            return supportGsensor;
        }

        public void setSupportGsensor(boolean supportGsensor) {
            this.supportGsensor = supportGsensor;
        }

        public boolean isSupportHeart() {
            return supportHeart;
        }

        public void setSupportHeart(boolean supportHeart) {
            this.supportHeart = supportHeart;
        }

        public boolean isSupportLongSitRemind() {
            return supportLongSitRemind;
        }

        public void setSupportLongSitRemind(boolean supportLongSitRemind) {
            this.supportLongSitRemind = supportLongSitRemind;
        }

        public boolean isSupportCallInRemind() {
            return supportCallInRemind;
        }

        public void setSupportCallInRemind(boolean supportCallInRemind) {
            this.supportCallInRemind = supportCallInRemind;
        }

        public boolean isSupportMsgInRemind() {
            return supportMsgInRemind;
        }

        public void setSupportMsgInRemind(boolean supportMsgInRemind) {
            this.supportMsgInRemind = supportMsgInRemind;
        }

        public boolean isSupportHandUpRemind() {
            return supportHandUpRemind;
        }

        public void setSupportHandUpRemind(boolean supportHandUpRemind) {
            this.supportHandUpRemind = supportHandUpRemind;
        }

        public boolean isSupportLostRemind() {
            return supportLostRemind;
        }

        public void setSupportLostRemind(boolean supportLostRemind) {
            this.supportLostRemind = supportLostRemind;
        }

        public boolean isSupportWeChatSport() {
            return supportWeChatSport;
        }

        public void setSupportWeChatSport(boolean supportWeChatSport) {
            this.supportWeChatSport = supportWeChatSport;
        }

        public boolean isSupportDoubleNums() {
            return supportDoubleNums;
        }

        public void setSupportDoubleNums(boolean supportDoubleNums) {
            this.supportDoubleNums = supportDoubleNums;
        }

        public boolean isSupportRunningMode() {
            return supportRunningMode;
        }

        public void setSupportRunningMode(boolean supportRunningMode) {
            this.supportRunningMode = supportRunningMode;
        }
    }

    /**
     * The string fields are stored as given; none is trimmed, parsed or checked for format here.
     */
    private String sn;
    private String appVersion;
    private String prodAllocation;
    private String firmwareVersion;
    private String ksn;
    private String csn;
    private String bandAllocation;
    private String bandType;
    /**
     * Kept apart from firmwareVersion and appVersion; this class does not relate them.
     */
    private String cardScriptVersion;
    /**
     * May be null; the getter returns the same instance that was set, not a copy.
     */
    private LDDeviceCapability deviceCapability;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProdAllocation() {
        return prodAllocation;
    }

    public void setProdAllocation(String prodAllocation) {
        this.prodAllocation = prodAllocation;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getBandAllocation() {
        return bandAllocation;
    }

    public void setBandAllocation(String bandAllocation) {
        this.bandAllocation = bandAllocation;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    public String getCardScriptVersion() {
        return cardScriptVersion;
    }

    public void setCardScriptVersion(String cardScriptVersion) {
        this.cardScriptVersion = cardScriptVersion;
    }

    /**
     * Returns null when no capability object was set.
     */
    public LDDeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    /**
     * Stores the reference, so later changes to the passed object show through the getter.
     */
    public void setDeviceCapability(LDDeviceCapability deviceCapability) {
        this.deviceCapability = deviceCapability;
    }
}
