/*
 * Carries one alarm of the multi-alarm list as a mutable bean that callers fill through the
 * constructor and setters. The constructor sets the time, repeat flags, scene, one-off date and
 * switch. The id, watch address and MAFlag stay at 0 or null until their setters run.
 * getRepeatIntStatus turns the seven flag characters into an int, and toString prints the fields
 * as text.
 */
package com.evmero.protocol.model.setting;

/**
 * One alarm of the multi-alarm function. repeatStatus holds seven '0'/'1' characters, one per
 * weekday; an alarm that does not repeat rings on unRepeatDate (yyyy-MM-dd, "0000-00-00" when
 * unset). MAFlag is "address-id", the key under which the phone stores it.
 */
public class AlarmInfo {

    /**
     * Public, and also reachable through isOpen and setOpen, so a write can go straight to the
     * field without the setter.
     */
    public boolean open;

    /**
     * Neither constructor sets it, so it stays 0 until setAlarmId is called.
     */
    private int alarmId;

    private int alarmHour;

    private int alarmMinute;

    private String repeatStatus;

    private int scene;

    private String unRepeatDate;

    private String bluetoothAddress;

    /**
     * Written only through setMAFlag; toString is the only method here that reads it.
     */
    private String MAFlag;

    public AlarmInfo() {
    }

    /**
     * Leaves alarmId at 0 and bluetoothAddress and MAFlag at null.
     */
    public AlarmInfo(int alarmHour, int alarmMinute, String repeatStatus, int scene, String unRepeatDate, boolean open) {
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
        this.repeatStatus = repeatStatus;
        this.scene = scene;
        this.unRepeatDate = unRepeatDate;
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public String getRepeatStatus() {
        return repeatStatus;
    }

    public void setRepeatStatus(String repeatStatus) {
        this.repeatStatus = repeatStatus;
    }

    /**
     * The repeat flags as the bits of one number, e.g. "0000011" gives 3; 0 when unset.
     */
    public int getRepeatIntStatus() {
        if (repeatStatus == null || repeatStatus.isEmpty()) {
            return 0;
        }
        // Radix 2 makes the first character the highest bit, so "1000000" gives 64. Any character
        // other than '0' or '1' makes parseInt throw NumberFormatException.
        return Integer.parseInt(repeatStatus, 2);
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getUnRepeatDate() {
        return unRepeatDate;
    }

    public void setUnRepeatDate(String unRepeatDate) {
        this.unRepeatDate = unRepeatDate;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setMAFlag(String MAFlag) {
        this.MAFlag = MAFlag;
    }

    @Override
    public String toString() {
        // Leaves out alarmId and bluetoothAddress.
        return "AlarmInfo{" +
                "MAFlag='" + MAFlag + '\'' +
                ", alarmHour=" + alarmHour +
                ", alarmMinute=" + alarmMinute +
                ", repeatStatus='" + repeatStatus + '\'' +
                ", scene=" + scene +
                ", unRepeatDate='" + unRepeatDate + '\'' +
                ", open=" + open +
                '}';
    }
}
