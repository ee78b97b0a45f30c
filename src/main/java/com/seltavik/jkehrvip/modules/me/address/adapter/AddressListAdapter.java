/*
 * Backs the address ListView with its own list of items. setAddresses replaces the whole list and
 * redraws, and getView fills one row from the item at that position.
 */
package com.seltavik.jkehrvip.modules.me.address.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.address.model.AddressItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表：receiver and phone above the address; the default one is marked.
 */
public class AddressListAdapter extends BaseAdapter {
    /**
     * The adapter's own list: setAddresses copies the entries into it, so later changes to the
     * caller's list do not show until it is set again.
     */
    private final List<AddressItem> addresses = new ArrayList<>();

    public void setAddresses(List<AddressItem> data) {
        addresses.clear();
        addresses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public AddressItem getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_address, parent, false);
        }
        // Every field of the row is set below on each call, so nothing stale from a reused row
        // stays visible.
        AddressItem address = addresses.get(position);
        ((TextView) convertView.findViewById(R.id.tv_addressee)).setText(address.getAddressName());
        ((TextView) convertView.findViewById(R.id.tv_addressee_phone)).setText(address.getMobilePhone());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(address.getAddressDetailed());
        // GONE rather than INVISIBLE, so a row that is not the default takes no space for the
        // mark.
        convertView.findViewById(R.id.tv_address_default).setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
