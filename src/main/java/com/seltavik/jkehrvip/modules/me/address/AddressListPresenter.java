/*
 * Fetches the address list with the user's token and passes it back to the view, turning a missing
 * list into an empty one so the view only ever handles a list.
 */
package com.seltavik.jkehrvip.modules.me.address;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.address.model.AddressItem;

import java.util.ArrayList;

public class AddressListPresenter extends BasePresenter<AddressListView> {

    public AddressListPresenter(AddressListView view) {
        super(view);
    }

    public void loadAddressList() {
        // The view is read once, before the request. Each callback checks isViewAttached before
        // touching it, so an answer that arrives after the screen has gone is dropped.
        final AddressListView view = getView();
        view.showLoading();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.ADDRESS_LIST, null, new HttpCallback<AddressItem>() {
            @Override
            public void onSuccess(AddressItem response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // A null addressList becomes an empty list, so the view shows its empty state
                    // instead of receiving null.
                    view.setAddressList(response.getAddressList() != null ? response.getAddressList() : new ArrayList<>());
                }
            }

            @Override
            public void onFailure(AddressItem response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }
            }
        });
    }
}
