/*
 * Shows the devices a caller hands it as a list of check boxes and keeps the ids of the checked
 * ones in a set. setDevicesData empties that set, and the check listeners that getView attaches
 * fill or drain it. After each toggle the listener gets the new count, and returnChecked hands out
 * a copy of the ids.
 */
package com.seltavik.jkehrvip.modules.me.devices.adddevices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.model.AddDeviceResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 可添加设备列表：one check box a device; the listener hears how many are checked.
 */
public class DeviceAdapter extends BaseAdapter {
    private final List<AddDeviceResponse> devices = new ArrayList<>();
    /**
     * Holds device ids, not positions, so a check survives row recycling; the linked set keeps the
     * order of checking and ignores a repeated id.
     */
    private final Set<Integer> checked = new LinkedHashSet<>();
    private OnCheckBoxCheckedListener listener;

    public void setDevicesData(List<AddDeviceResponse> data) {
        devices.clear();
        // A new list starts with nothing checked, so ids of the old devices can't leak into
        // returnChecked.
        checked.clear();
        if (data != null) {
            devices.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * The ids of the devices checked, in the order they were checked.
     */
    public List<Integer> returnChecked() {
        return new ArrayList<>(checked);
    }

    public void setOnCheckBoxCheckedistener(OnCheckBoxCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public AddDeviceResponse getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return devices.get(position).getDeviceId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_device, parent, false);
        }
        CheckBox box = convertView.findViewById(R.id.cb_device);
        AddDeviceResponse device = devices.get(position);
        // A recycled row still carries the listener of the device it showed before, and setChecked
        // below would fire it. For example, a row moving from a checked device 5 to an unchecked
        // device 7 would drop 5 from the set.
        box.setOnCheckedChangeListener(null);
        box.setText(device.getDeviceName());
        box.setChecked(checked.contains(device.getDeviceId()));
        box.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                checked.add(device.getDeviceId());
            } else {
                checked.remove(device.getDeviceId());
            }
            if (listener != null) {
                listener.onCheckedCount(checked.size());
            }
        });
        return convertView;
    }

    public interface OnCheckBoxCheckedListener {
        void onCheckedCount(int count);
    }
}
