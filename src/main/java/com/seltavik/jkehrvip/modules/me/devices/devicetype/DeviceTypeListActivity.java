/*
 * Lists device categories as tabs over a pager of fragments, one fragment per category. initViews
 * installs an empty pager adapter and asks the presenter for the categories. setDeviceTypeTitles
 * then builds the fragments, adds them to the adapter and links the tab bar to the pager. The
 * search icon in the toolbar opens the device search screen.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.adapter.DeviceListVpAdapter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceTypeRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter.DeviceTypeListPresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.DeviceTypeListView;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeListActivity extends BaseActivity<DeviceTypeListView, DeviceTypeListPresenter> implements DeviceTypeListView {
    @BindView(R.id.tab_device_list)
    TabLayout mTabDeviceList;
    @BindView(R.id.iv_right_menu)
    ImageView mIvRightMenu;
    @BindView(R.id.vp_device_list)
    ViewPager mVpDeviceList;

    private DeviceListVpAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_type_list;
    }

    @Override
    protected void initData() {
        setToolbar(null, "设备列表", null);
    }

    @Override
    protected void initViews() {
        mIvRightMenu.setVisibility(View.VISIBLE);
        mIvRightMenu.setImageDrawable(getResources().getDrawable(R.drawable.search_gray_icon));

        adapter = new DeviceListVpAdapter(getSupportFragmentManager());
        mVpDeviceList.setAdapter(adapter);

        // The request is made after the adapter is set, so the category callback finds an adapter
        // to fill.
        presenter.pullDeviceTypeListTitle();
    }

    @Override
    public void setDeviceTypeTitles(List<DeviceTypeRes> deviceTypes) {
        // A null or empty category list leaves the pager and tabs empty.
        if (!CollectionUtils.isEmpty(deviceTypes)) {
            List<DeviceTypeListFragment> fragments = createFragments(deviceTypes);

            adapter.addDeviceTypeListFragments(fragments);

            // Linking happens after the fragments are added, so the tabs are built from a filled
            // adapter.
            mTabDeviceList.setupWithViewPager(mVpDeviceList);
        }
    }

    private List<DeviceTypeListFragment> createFragments(List<DeviceTypeRes> deviceTypes) {
        List<DeviceTypeListFragment> fragments = new ArrayList<>();

        // Fragments keep the order of deviceTypes, so the third category becomes the third tab.
        // Each fragment gets its category id as "categoryId" and reads it to load its devices.
        for (int i = 0; i < deviceTypes.size(); i++) {
            DeviceTypeRes deviceTypeRes = deviceTypes.get(i);
            Bundle bd = new Bundle();
            bd.putInt("categoryId", deviceTypeRes.getDeviceTypeId());
            bd.putString("name", deviceTypeRes.getDeviceTypeTabName());

            DeviceTypeListFragment fragment = new DeviceTypeListFragment();
            fragment.setArguments(bd);

            fragments.add(fragment);
        }

        return fragments;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @OnClick(R.id.iv_right_menu)
    public void onClick() {
        ActivityUtils.startActivity(this, SearchDeviceActivity.class, null, true);
    }
}
