/*
 * Holds the custom settings to write to the watch. The four switches the constructor takes are
 * final. The nine EFunctionStatus switches are mutable and stay null until their setters run,
 * which is how a caller leaves one unset. The getters return the values unchanged and do not
 * replace a null with any default.
 */
package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * Custom settings to write. The switches left unset are sent as on.
 */
public class CustomSetting {

    private final boolean metricSystem;

    private final boolean is24Hour;

    private final boolean openAutoHeartDetect;

    private final boolean openAutoBpDetect;

    /**
     * This field and the eight EFunctionStatus fields below it start null, because no constructor
     * sets them.
     */
    private EFunctionStatus isOpenSportRemain;

    private EFunctionStatus isOpenVoiceBpHeart;

    private EFunctionStatus isOpenFindPhoneUI;

    private EFunctionStatus isOpenStopWatch;

    private EFunctionStatus isOpenSpo2hLowRemind;

    private EFunctionStatus isOpenWearDetectSkin;

    private EFunctionStatus isOpenAutoHRV;

    private EFunctionStatus isOpenAutoInCall;

    private EFunctionStatus isOpenDisconnectRemind;

    /**
     * Sets only the four boolean switches and leaves every EFunctionStatus field null.
     */
    public CustomSetting(boolean metricSystem, boolean is24Hour, boolean openAutoHeartDetect, boolean openAutoBpDetect) {
        this.metricSystem = metricSystem;
        this.is24Hour = is24Hour;
        this.openAutoHeartDetect = openAutoHeartDetect;
        this.openAutoBpDetect = openAutoBpDetect;
    }

    public boolean isMetricSystem() {
        return metricSystem;
    }

    /**
     * Shares its name with the field it returns.
     */
    public boolean is24Hour() {
        return is24Hour;
    }

    public boolean isOpenAutoHeartDetect() {
        return openAutoHeartDetect;
    }

    public boolean isOpenAutoBpDetect() {
        return openAutoBpDetect;
    }

    /**
     * Returns null when the setter was never called.
     */
    public EFunctionStatus getIsOpenSportRemain() {
        return isOpenSportRemain;
    }

    /**
     * Stores the value unchanged, so passing null puts the switch back to unset. The other setters
     * below behave the same way.
     */
    public void setIsOpenSportRemain(EFunctionStatus isOpenSportRemain) {
        this.isOpenSportRemain = isOpenSportRemain;
    }

    public EFunctionStatus getIsOpenVoiceBpHeart() {
        return isOpenVoiceBpHeart;
    }

    public void setIsOpenVoiceBpHeart(EFunctionStatus isOpenVoiceBpHeart) {
        this.isOpenVoiceBpHeart = isOpenVoiceBpHeart;
    }

    public EFunctionStatus getIsOpenFindPhoneUI() {
        return isOpenFindPhoneUI;
    }

    public void setIsOpenFindPhoneUI(EFunctionStatus isOpenFindPhoneUI) {
        this.isOpenFindPhoneUI = isOpenFindPhoneUI;
    }

    public EFunctionStatus getIsOpenStopWatch() {
        return isOpenStopWatch;
    }

    public void setIsOpenStopWatch(EFunctionStatus isOpenStopWatch) {
        this.isOpenStopWatch = isOpenStopWatch;
    }

    public EFunctionStatus getIsOpenSpo2hLowRemind() {
        return isOpenSpo2hLowRemind;
    }

    public void setIsOpenSpo2hLowRemind(EFunctionStatus isOpenSpo2hLowRemind) {
        this.isOpenSpo2hLowRemind = isOpenSpo2hLowRemind;
    }

    public EFunctionStatus getIsOpenWearDetectSkin() {
        return isOpenWearDetectSkin;
    }

    public void setIsOpenWearDetectSkin(EFunctionStatus isOpenWearDetectSkin) {
        this.isOpenWearDetectSkin = isOpenWearDetectSkin;
    }

    /**
     * Null until setIsOpenAutoHRV runs.
     */
    public EFunctionStatus getIsOpenAutoHRV() {
        return isOpenAutoHRV;
    }

    public void setIsOpenAutoHRV(EFunctionStatus isOpenAutoHRV) {
        this.isOpenAutoHRV = isOpenAutoHRV;
    }

    public EFunctionStatus getIsOpenAutoInCall() {
        return isOpenAutoInCall;
    }

    public void setIsOpenAutoInCall(EFunctionStatus isOpenAutoInCall) {
        this.isOpenAutoInCall = isOpenAutoInCall;
    }

    public EFunctionStatus getIsOpenDisconnectRemind() {
        return isOpenDisconnectRemind;
    }

    /**
     * As with the other setters, the object changes in place, so every holder of this instance
     * sees the new value.
     */
    public void setIsOpenDisconnectRemind(EFunctionStatus isOpenDisconnectRemind) {
        this.isOpenDisconnectRemind = isOpenDisconnectRemind;
    }
}
