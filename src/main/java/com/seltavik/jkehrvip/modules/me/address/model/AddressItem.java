package com.seltavik.jkehrvip.modules.me.address.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The outer answer holds the addresses in addressList; each names the receiver, the phone, the
 * address and whether it is the default one.
 */
public class AddressItem extends BaseResponse<AddressItem> {
    private List<AddressItem> addressList;
    private String addressName;
    private String mobilePhone;
    private String addressDetailed;
    private boolean isDefault;

    public List<AddressItem> getAddressList() {
        return addressList;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAddressDetailed() {
        return addressDetailed;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
