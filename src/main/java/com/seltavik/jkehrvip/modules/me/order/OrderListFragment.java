/*
 * Shows one category of the user's orders as a refreshable list and handles the actions offered on
 * each order. The category id comes from the fragment arguments; it drives the presenter's loads
 * and is passed to the list adapter. Row buttons lead to a confirmation dialog for cancelling or
 * confirming receipt, or to the payment screen. A confirmed action goes to the presenter, which
 * reports back through operateOrder. Pull-to-refresh and the refund and payment events posted on
 * EventBus all reload the list, and setServiceCategoryListData either replaces or extends what the
 * adapter shows.
 */
package com.seltavik.jkehrvip.modules.me.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.me.order.adapter.OrderListAdapter;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;
import com.seltavik.jkehrvip.modules.me.order.presenter.OrderFragmentPresenter;
import com.seltavik.jkehrvip.modules.me.order.view.OrderFragmentView;
import com.seltavik.jkehrvip.modules.pay.PayActivity;
import com.seltavik.jkehrvip.modules.pay.event.PayRefreshEvent;
import com.seltavik.jkehrvip.modules.me.order.event.RefundSuccessEvent;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.widget.AlertView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseFragment<OrderFragmentView, OrderFragmentPresenter> implements OrderFragmentView {
    @BindView(R.id.prl_my_order)
    SmartRefreshLayout mPrlMyOrder;
    @BindView(R.id.rv_my_order)
    RecyclerView mRcvMyOrder;
    @BindView(R.id.fl_empty)
    FrameLayout mFlEmptyView;

    /**
     * 实际适配器
     */
    private OrderListAdapter adapter;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private long orderStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_order;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initView() {
        EventBus eventBus = EventBus.getDefault();
        // The registration check keeps a repeated initView, for example after the view is
        // recreated, from registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderStatus = arguments.getLong("order_status", 0L);
        }
        // The first argument true asks for a fresh load, so the result replaces any data instead
        // of being appended.
        mPresenter.loadOrderListByType(true, orderStatus);
        adapter = new OrderListAdapter(orderStatus);
        mRcvMyOrder.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvMyOrder.setAdapter(adapter);
        bindListeners();
    }

    /**
     * 用于绑定各种事件
     */
    private void bindListeners() {
        adapter.setOnButtonClickListener((action, orderItem) -> handleOrderAction(action, orderItem));
        mPrlMyOrder.setOnRefreshListener(refreshLayout -> onPullRefresh(refreshLayout));
        adapter.setItemClickListener(position -> openOrderDetail(position));
    }

    /**
     * 处理下拉刷新监听事件
     */
    private void onPullRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadOrderListByType(true, orderStatus);
    }

    /**
     * 打开订单详情界面
     */
    private void openOrderDetail(int position) {
        OrderItem orderItem = adapter.getOrderListRes(position);
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderItem.getId());
        ActivityUtils.startActivity(getContext(), OrderDetailActivity.class, bundle, true);
    }

    /**
     * 处理订单
     */
    private void handleOrderAction(int action, OrderItem orderItem) {
        // Action codes from the adapter: 1 is cancel, 2 is pay, 3 is confirm receipt; any other
        // code does nothing.
        String msgString = "";
        switch (action) {
            //  取消订单
            case 1:
                msgString = "您确定要取消此订单吗？";
                // The code passed on changes here: cancel becomes 0 and confirm receipt becomes 1.
                // This is the value given to the presenter and the one operateOrder uses to pick
                // its message.
                showConfirmDialog(0, msgString, orderItem.getId());
                break;
            //  付款
            case 2:
                openPayPage(orderItem);
                break;

            //  确认收货
            case 3:
                msgString = "您确定已经收到货了吗？";
                showConfirmDialog(1, msgString, orderItem.getId());
                break;
        }
    }

    /**
     * 提示用户是否取消或确认收货
     */
    private void showConfirmDialog(int confirm, String msgString, int orderId) {
        // The dialog has a cancel label and a single confirm button; the callback receives which
        // button was pressed and decides whether the order is changed.
        AlertView.showAlertView(getActivity(), "提示", msgString, "取消", (isConfirm) -> operateOrderIfConfirmed(confirm, orderId, isConfirm), new String[]{"确定"});
    }

    /**
     * 如果用户确认则执行操作
     */
    private void operateOrderIfConfirmed(int confirm, int orderId, int isConfirm) {
        // Only a value of 1 changes the order; any other value, such as dismissing the dialog,
        // leaves it unchanged.
        if (isConfirm == 1) {
            mPresenter.operateOrderStatus(confirm, orderId);
        }
    }

    /**
     * 跳转到付款界面
     */
    private void openPayPage(OrderItem orderItem) {
        Bundle bundle = new Bundle();
        bundle.putLong("totalPrice", orderItem.getTotalPrice());
        bundle.putString("orderSn", orderItem.getOrderSn());
        bundle.putLong("orderId", orderItem.getId());
        // The value 2 tells PayActivity which screen launched it.
        bundle.putInt("which_activity", 2);
        ActivityUtils.startActivity(getContext(), PayActivity.class, bundle, true);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus eventBus = EventBus.getDefault();
        // Unregistering in onDestroy matches the registration in initView, so events stop reaching
        // a destroyed fragment.
        eventBus.unregister(this);
    }

    /**
     * 下拉刷新完成
     */
    @Override
    public void onRefreshComplete() {
        // Ends the refresh animation after a 2000 ms delay and marks it as successful.
        mPrlMyOrder.finishRefresh(2000, true);
    }

    /**
     * 订单操作
     */
    @Override
    public void operateOrder(int action) {
        String msg = "";
        switch (action) {
            //  取消订单
            case 0:
                msg = "取消订单成功";
                break;

            //  确认收货
            case 1:
                msg = "确认收货成功";
                break;

            // Codes other than 0 and 1 show no message.
            default:
                return;
        }
        showMessage(msg);
    }

    /**
     * 刷新订单列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrderList(RefundSuccessEvent event) {
        // A successful refund elsewhere reloads this category so its orders show their new status.
        mPresenter.loadOrderListByType(true, orderStatus);
    }

    /**
     * 刷新订单列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrderList(PayRefreshEvent event) {
        // A payment result reloads the list so paid orders move out of the unpaid state.
        mPresenter.loadOrderListByType(true, orderStatus);
    }

    /**
     * 填充数据展示
     */
    @Override
    public void setServiceCategoryListData(List<OrderItem> datas, boolean isRefresh) {
        // Visibility depends only on the list passed in this call: null or empty hides the list
        // and shows the empty view.
        if (CollectionUtils.isEmpty(datas)) {
            mRcvMyOrder.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRcvMyOrder.setVisibility(View.VISIBLE);
            mFlEmptyView.setVisibility(View.GONE);
        }
        // A refresh replaces the adapter's data, while any other load appends the new page after
        // the rows already shown.
        if (isRefresh) {
            adapter.setOrderListData(datas);
        } else {
            adapter.addOrderListData(datas);
        }
    }
}
