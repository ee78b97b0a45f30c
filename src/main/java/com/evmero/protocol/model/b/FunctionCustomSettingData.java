/*
 * Collects the watch's custom-settings report in one mutable bean: a CustomOprate.DCStatus,
 * several booleans, a skin level and a set of EFunctionStatus flags. Only metricSystemValue and
 * is24Hour have getters. Every other field is written by its setter and read back in this class
 * only through toString. Setters store values independently with no checks. Until set, booleans
 * read false, skinLevel reads 0, and the status and flag fields are null.
 */
package com.evmero.protocol.model.b;

import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.operate.CustomOprate;

/**
 * The watch's custom settings as it reports them.
 */
public class FunctionCustomSettingData {

    private CustomOprate.DCStatus status;

    /**
     * haveMetricSystem, metricSystemValue and metricSystem are three separate fields with separate
     * setters. No method keeps them consistent, so code filling this object must set all three
     * together.
     */
    private boolean haveMetricSystem;

    private boolean metricSystemValue;

    private EFunctionStatus metricSystem;

    private boolean is24Hour;

    /**
     * openAutoHeartDetect and autoHeartDetect are independent. Setting one leaves the other as it
     * was, and the same holds for the blood-pressure pair below.
     */
    private boolean openAutoHeartDetect;

    private EFunctionStatus autoHeartDetect;

    private boolean openAutoBpDetect;

    private EFunctionStatus autoBpDetect;

    private EFunctionStatus sportOverRemain;

    private EFunctionStatus voiceBpHeart;

    private EFunctionStatus findPhoneUi;

    private EFunctionStatus secondsWatch;

    private EFunctionStatus lowSpo2hRemain;

    /**
     * Stored with no range check and 0 until setSkinLevel runs. It is not derived from the skin
     * flag, nor the flag from it.
     */
    private int skinLevel;

    private EFunctionStatus skin;

    private EFunctionStatus autoHrv;

    private EFunctionStatus autoIncall;

    private EFunctionStatus disconnectRemind;

    public void setStatus(CustomOprate.DCStatus status) {
        this.status = status;
    }

    public void setHaveMetricSystem(boolean haveMetricSystem) {
        this.haveMetricSystem = haveMetricSystem;
    }

    public boolean isMetricSystemValue() {
        return metricSystemValue;
    }

    public void setMetricSystemValue(boolean metricSystemValue) {
        this.metricSystemValue = metricSystemValue;
    }

    public void setMetricSystem(EFunctionStatus metricSystem) {
        this.metricSystem = metricSystem;
    }

    /**
     * Reads false until setIs24Hour is called, so an object never filled reports a 12-hour clock.
     */
    public boolean is24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setOpenAutoHeartDetect(boolean openAutoHeartDetect) {
        this.openAutoHeartDetect = openAutoHeartDetect;
    }

    public void setAutoHeartDetect(EFunctionStatus autoHeartDetect) {
        this.autoHeartDetect = autoHeartDetect;
    }

    public void setOpenAutoBpDetect(boolean openAutoBpDetect) {
        this.openAutoBpDetect = openAutoBpDetect;
    }

    public void setAutoBpDetect(EFunctionStatus autoBpDetect) {
        this.autoBpDetect = autoBpDetect;
    }

    public void setSportOverRemain(EFunctionStatus sportOverRemain) {
        this.sportOverRemain = sportOverRemain;
    }

    public void setVoiceBpHeart(EFunctionStatus voiceBpHeart) {
        this.voiceBpHeart = voiceBpHeart;
    }

    public void setFindPhoneUi(EFunctionStatus findPhoneUi) {
        this.findPhoneUi = findPhoneUi;
    }

    public void setSecondsWatch(EFunctionStatus secondsWatch) {
        this.secondsWatch = secondsWatch;
    }

    public void setLowSpo2hRemain(EFunctionStatus lowSpo2hRemain) {
        this.lowSpo2hRemain = lowSpo2hRemain;
    }

    public void setSkinLevel(int skinLevel) {
        this.skinLevel = skinLevel;
    }

    public void setSkin(EFunctionStatus skin) {
        this.skin = skin;
    }

    public void setAutoHrv(EFunctionStatus autoHrv) {
        this.autoHrv = autoHrv;
    }

    public void setAutoIncall(EFunctionStatus autoIncall) {
        this.autoIncall = autoIncall;
    }

    public void setDisconnectRemind(EFunctionStatus disconnectRemind) {
        this.disconnectRemind = disconnectRemind;
    }

    @Override
    public String toString() {
        // Prints under the label CustomSettingData, listing every field in declaration order with
        // null for unset flags.
        return "CustomSettingData{" +
                "status=" + status +
                ", haveMetricSystem=" + haveMetricSystem +
                ", metricSystemValue=" + metricSystemValue +
                ", metricSystem=" + metricSystem +
                ", is24Hour=" + is24Hour +
                ", openAutoHeartDetect=" + openAutoHeartDetect +
                ", autoHeartDetect=" + autoHeartDetect +
                ", openAutoBpDetect=" + openAutoBpDetect +
                ", autoBpDetect=" + autoBpDetect +
                ", sportOverRemain=" + sportOverRemain +
                ", voiceBpHeart=" + voiceBpHeart +
                ", findPhoneUi=" + findPhoneUi +
                ", secondsWatch=" + secondsWatch +
                ", lowSpo2hRemain=" + lowSpo2hRemain +
                ", skinLevel=" + skinLevel +
                ", skin=" + skin +
                ", autoHrv=" + autoHrv +
                ", autoIncall=" + autoIncall +
                ", disconnectRemind=" + disconnectRemind +
                '}';
    }
}
