/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.entity;

public class Peripheral {
    private String bluetooth;
    private String preipheralMAC;
    private String preipheralSN;
    private String model;
    private String name;
    private String brand;
    private String manufacturer;
    private String remark;
    private int webMode;
    private int isActivation;
    private float protocolVer;

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setPreipheralMAC(String preipheralMAC) {
        this.preipheralMAC = preipheralMAC;
    }

    public String getPreipheralSN() {
        return preipheralSN;
    }

    public void setPreipheralSN(String preipheralSN) {
        this.preipheralSN = preipheralSN;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWebMode(int webMode) {
        this.webMode = webMode;
    }

    public void setIsActivation(int isActivation) {
        this.isActivation = isActivation;
    }

    public void setProtocolVer(float protocolVer) {
        this.protocolVer = protocolVer;
    }

    @Override
    public String toString() {
        return "Peripheral{bluetooth='" + bluetooth + "', mac='" + preipheralMAC + "', sn='" + preipheralSN
                + "', model='" + model + "', name='" + name + "', brand='" + brand + "', manufacturer='"
                + manufacturer + "', webMode=" + webMode + ", isActivation=" + isActivation + ", protocolVer="
                + protocolVer + ", remark='" + remark + "'}";
    }
}
