/*
 * Shows the user's delivery addresses. initView wires the list to its adapter, and loadData asks
 * the presenter for the addresses. The presenter answers through setAddressList, which fills the
 * adapter and switches between the list and the empty view.
 */
package com.seltavik.jkehrvip.modules.me.address;

import android.view.View;
import android.widget.ListView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.address.adapter.AddressListAdapter;
import com.seltavik.jkehrvip.modules.me.address.model.AddressItem;

import java.util.List;

/**
 * 收货地址：the addresses the user's orders can be sent to.
 */
public class AddressListActivity extends BaseActivity<AddressListView, AddressListPresenter> implements AddressListView {
    private ListView addressList;
    private View emptyView;
    private AddressListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initView() {
        initTitleBar(null, "收货地址", null);
        addressList = findViewById(R.id.lv_address);
        emptyView = findViewById(R.id.fl_empty);
        adapter = new AddressListAdapter();
        addressList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        presenter.loadAddressList();
    }

    @Override
    public void setAddressList(List<AddressItem> addresses) {
        adapter.setAddresses(addresses);
        // An empty list hides the list and shows fl_empty, and a non-empty one does the reverse,
        // so exactly one of the two is visible.
        addressList.setVisibility(addresses.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        return "收货地址";
    }
}
