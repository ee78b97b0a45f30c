/*
 * Supplies UUID strings for two services and their characteristics: version, serial, double touch,
 * ECG data, battery and BFR.
 */
package com.torvolio.ecgcard.uuid;

public interface DeviceUuids {
    String getDeviceInfoServiceUUID();

    String getCharactorVersionUUID();

    String getCharactorSearialUUID();

    String getCharactorDoubleTouchUUID();

    String getEcgServiceUUID();

    String getCharactorDataEcgUUID();

    String getCharactorBatteryUUID();

    String getCharactorBfrUUID();
}
