package com.seltavik.jkehrvip.modules.me.address;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.address.model.AddressItem;

import java.util.List;

public interface AddressListView extends BaseView {
    /**
     * The user's addresses, empty when there are none.
     */
    void setAddressList(List<AddressItem> addresses);
}
