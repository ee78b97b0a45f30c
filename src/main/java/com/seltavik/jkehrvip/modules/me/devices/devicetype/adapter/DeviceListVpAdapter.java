/*
 * Supplies the device-type list fragments to a pager, one page per fragment, and takes each tab
 * title from the fragment's "name" argument. Fragments are only ever appended. The list starts
 * null and is created on the first add.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceTypeListFragment;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListVpAdapter extends FragmentPagerAdapter {
    private List<DeviceTypeListFragment> fragments;

    public DeviceListVpAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addDeviceTypeListFragments(List<DeviceTypeListFragment> deviceTypeListFragments) {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        if (deviceTypeListFragments != null) {
            fragments.addAll(deviceTypeListFragments);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // With no fragments this returns null; otherwise position must be below getCount.
        return CollectionUtils.isEmpty(fragments) ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing fragment or a fragment without arguments gives a null title.
        Fragment fragment = getItem(position);
        if (fragment != null) {
            Bundle argument = fragment.getArguments();
            if (argument != null) {
                return argument.getString("name");
            }
        }
        return null;
    }
}
