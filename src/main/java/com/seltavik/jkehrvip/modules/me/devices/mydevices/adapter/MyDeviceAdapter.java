/*
 * Holds its own copy of the bound devices and draws one row per device, loading the logo through
 * Glide and setting the name and number.
 */
package com.seltavik.jkehrvip.modules.me.devices.mydevices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvovio.lib.model.BindDeviceBean;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备列表：logo, name and number of each bound device.
 */
public class MyDeviceAdapter extends BaseAdapter {
    private final List<BindDeviceBean> devices = new ArrayList<>();

    public void setDevices(List<BindDeviceBean> data) {
        devices.clear();
        // data must not be null; its elements are copied, so later changes to the caller's list
        // show only after another setDevices.
        devices.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BindDeviceBean getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_device, parent, false);
        }
        BindDeviceBean device = devices.get(position);
        // Every field of a recycled row is set again here, so nothing of the device it showed
        // before remains.
        GlideApp.with(parent.getContext()).load(device.getLogo()).into((ImageView) convertView.findViewById(R.id.iv_device));
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getDevice_name());
        ((TextView) convertView.findViewById(R.id.tv_device_no)).setText(device.getDevice_no());
        return convertView;
    }
}
