/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.entity;

/**
 * The service and characteristics a peripheral talks through, as lower-case UUID strings: the
 * thermometers' FFF0 service, FFF1 to read and FFF4 to be notified on.
 */
public class ConnectBleServiceInfo {
    private String serviceUUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private String charateReadUUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private String charateUUID = "0000fff4-0000-1000-8000-00805f9b34fb";

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharateReadUUID() {
        return charateReadUUID;
    }

    public String getCharateUUID() {
        return charateUUID;
    }

    @Override
    public String toString() {
        return "ConnectBleServiceInfo{service=" + serviceUUID + ", read=" + charateReadUUID + ", notify=" + charateUUID + "}";
    }
}
