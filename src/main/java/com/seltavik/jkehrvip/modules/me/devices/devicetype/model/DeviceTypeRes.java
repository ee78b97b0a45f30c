/*
 * Gson-mapped response for the device category list: the outer object's "list" array fills
 * deviceTitlelist, and its elements, of this same type, carry each category's id and name from the
 * categoryId and categoryName keys.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

public class DeviceTypeRes extends BaseResponse<DeviceTypeRes> {

    @SerializedName("list")
    private List<DeviceTypeRes> deviceTitlelist;

    /**
     * Read from the JSON key categoryId, the same key DeviceListPresenter sends when loading one
     * category's devices.
     */
    @SerializedName("categoryId")
    private int deviceTypeId;

    @SerializedName("categoryName")
    private String deviceTypeTabName;

    public List<DeviceTypeRes> getDeviceTitlelist() {
        return deviceTitlelist;
    }

    public void setDeviceTitlelist(List<DeviceTypeRes> deviceTitlelist) {
        this.deviceTitlelist = deviceTitlelist;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeTabName() {
        return deviceTypeTabName;
    }

    public void setDeviceTypeTabName(String deviceTypeTabName) {
        this.deviceTypeTabName = deviceTypeTabName;
    }
}
