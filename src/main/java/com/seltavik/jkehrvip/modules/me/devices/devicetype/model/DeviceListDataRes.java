/*
 * Gson-mapped response model for the device list request. Each annotated field takes the JSON key
 * named in its annotation. The same class serves as the outer response, whose "list" array fills
 * devicesList, and as each device entry in that array. Keys missing from the JSON leave ints at 0
 * and strings at null.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DeviceListDataRes extends BaseResponse<DeviceListDataRes> implements Serializable{

    @SerializedName("bindingType")
    private int bindingType;

    @SerializedName("connectType")
    private String connectType;

    @SerializedName("desp")
    private String desp;

    @SerializedName("despUrl")
    private String despUrl;

    @SerializedName("deviceId")
    private int deviceId;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("img")
    private String img;

    /**
     * The presenters in this package read this list from the outer response and pass it straight
     * to their views; its elements are this same type, one per device.
     */
    @SerializedName("list")
    private List<DeviceListDataRes> devicesList;

    @SerializedName("serialNum")
    private  String serialNum;

    public int getBindingType() {
        return bindingType;
    }

    public void setBindingType(int bindingType) {
        this.bindingType = bindingType;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getDespUrl() {
        return despUrl;
    }

    public void setDespUrl(String despUrl) {
        this.despUrl = despUrl;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<DeviceListDataRes> getDevicesList() {
        return devicesList;
    }

    public void setDevicesList(List<DeviceListDataRes> devicesList) {
        this.devicesList = devicesList;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
