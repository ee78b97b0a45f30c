/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.Impl;

/**
 * The M70C sends its temperature as hex text "hh ll ...": hundredths of a degree, big-endian.
 */
public class ResolveM70c {
    private String temperature;

    public void calculateData_M70c(String hex) {
        String[] parts = hex.trim().split(" ");
        if (parts.length < 2) {
            return;
        }
        int value = Integer.parseInt(parts[0], 16) << 8 | Integer.parseInt(parts[1], 16);
        temperature = String.valueOf(value / 100.0);
    }

    /**
     * The last temperature read, in degrees Celsius.
     */
    public String getTemperature() {
        return temperature;
    }
}
