/*
 * Shows the user's orders as tabbed pages, one OrderListFragment per order category. initView
 * reads the requested category from the launching intent, attaches an empty pager adapter and asks
 * the presenter for the category list. When setMyOrderTitleData receives that list, it builds one
 * fragment per category, links the tabs to the pager and selects the tab whose id matches the
 * requested category.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.order.adapter.OrderListVpAdapter;
import com.seltavik.jkehrvip.modules.me.order.model.OrderTab;
import com.seltavik.jkehrvip.modules.me.order.presenter.OrderListPresenter;
import com.seltavik.jkehrvip.modules.me.order.view.OrderListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity<OrderListView, OrderListPresenter> implements OrderListView {
    @BindView(R.id.tab_my_order)
    TabLayout mTabMyOrder;
    @BindView(R.id.vp_my_order)
    ViewPager mVpMyOrder;

    /**
     * 订单种类标题适配器
     */
    private OrderListVpAdapter adapter;
    /**
     * 标识订单默认跳转到的Fragment
     */
    private int orderStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order_list;
    }

    @Override
    protected void initTitleBar() {
        setTitleBar(null, "我的订单", null);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The extra is read as a long and narrowed to int; when it is absent the value is -1, so
        // no tab is preselected unless a category happens to have id -1 and the pager stays on its
        // first page.
        orderStatus = (int) intent.getLongExtra("order_status", -1L);
        // The adapter starts empty and gets its pages only when the category list arrives in
        // setMyOrderTitleData.
        adapter = new OrderListVpAdapter(getSupportFragmentManager());
        mVpMyOrder.setAdapter(adapter);

        mPresenter.pullMyOrderTitleList();
    }

    @Override
    public String getPageName() {
        return "我的订单";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 订单种类名称获取
     */
    @Override
    public void setMyOrderTitleData(List<OrderTab> datas) {
        adapter.addMyOrderListFragments(createFragments(datas));
        // Linking runs after the fragments are added so the tabs are built from the adapter's
        // pages; getTabAt below relies on tab positions matching list positions.
        mTabMyOrder.setupWithViewPager(mVpMyOrder);
        // The loop does not stop at a match, so if two categories share the requested id, the
        // later one ends up selected.
        for (int i = 0; i < datas.size(); i++) {
            OrderTab model = datas.get(i);
            if (orderStatus == model.getOrderTabId()) {
                TabLayout.Tab tabAt = mTabMyOrder.getTabAt(i);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
        }
    }

    /**
     * 订单Fragment
     */
    private List<OrderListFragment> createFragments(List<OrderTab> list) {
        List<OrderListFragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OrderTab orderTab = list.get(i);
            Bundle bundle = new Bundle();
            // Each fragment gets its category id under the same key the fragment reads in
            // initView, so every page loads only its own category.
            bundle.putLong("order_status", orderTab.getOrderTabId());
            bundle.putString("name", orderTab.getOrderTabName());
            OrderListFragment orderListFragment = new OrderListFragment();
            orderListFragment.setArguments(bundle);
            fragmentList.add(orderListFragment);
        }
        return fragmentList;
    }
}
