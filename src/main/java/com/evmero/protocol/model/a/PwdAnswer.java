/*
 * Carries the watch's reply to a password check as an immutable value. The constructor takes all
 * four parts at once, and the getters return them unchanged. Nothing is validated, so status or
 * either version string can be null if the caller passes null.
 */
package com.evmero.protocol.model.a;

import com.evmero.protocol.model.enums.EOprateStauts;

/**
 * The watch's answer to the password: whether it was accepted, the device number and the firmware
 * versions.
 */
public class PwdAnswer {

    private final EOprateStauts status;

    private final int deviceNumber;

    private final String deviceVersion;

    private final String deviceTestVersion;

    /**
     * The two version strings share a type, so swapping them by mistake still compiles; keep the
     * order status, number, version, test version.
     */
    public PwdAnswer(EOprateStauts status, int deviceNumber, String deviceVersion, String deviceTestVersion) {
        this.status = status;
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
    }

    public EOprateStauts getStatus() {
        return status;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceTestVersion() {
        return deviceTestVersion;
    }

    @Override
    public String toString() {
        // Prints under the label PwdData, with both version strings in single quotes.
        return "PwdData{" +
                "status=" + status +
                ", deviceNumber=" + deviceNumber +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", deviceTestVersion='" + deviceTestVersion + '\'' +
                '}';
    }
}
