/*
 * Supplies OrderListFragment pages to a ViewPager from a list that only grows, through
 * addMyOrderListFragments, which appends and then refreshes the pager. A page's tab title is the
 * "name" string in that fragment's arguments, or null when it has no arguments.
 */
package com.seltavik.jkehrvip.modules.me.order.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltavik.jkehrvip.modules.me.order.OrderListFragment;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单-viewpager adapter
 */
public class OrderListVpAdapter extends FragmentPagerAdapter {

    private List<OrderListFragment> fragments;

    public OrderListVpAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // Gives null while the list is unset or empty; otherwise position must be below getCount.
        return CollectionUtils.isEmpty(fragments) ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        if (fragment != null) {
            Bundle arguments = fragment.getArguments();
            return arguments != null ? arguments.getString("name") : null;
        }
        return null;
    }

    /**
     * A null argument adds nothing but still triggers the refresh.
     */
    public void addMyOrderListFragments(List<OrderListFragment> fragments) {
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
        if (fragments != null) {
            this.fragments.addAll(fragments);
        }
        notifyDataSetChanged();
    }
}
