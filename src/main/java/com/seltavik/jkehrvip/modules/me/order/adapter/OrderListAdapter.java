/*
 * Shows the user's orders in a RecyclerView, one adapter_my_order row per OrderItem. Callers
 * replace or append data through setOrderListData and addOrderListData, and both trigger a full
 * refresh. bindOrderItem fills in image, description, count and total, then chooses the status
 * text and which bottom controls are visible. For an orderType other than 4 that choice uses order
 * status, sub-status and refund status; for orderType 4 it uses refund status alone. Row taps
 * reach OnItemClickListener with the position, and the three action controls call
 * OnButtonClickListener with code 1, 2 or 3 and the item.
 */
package com.seltavik.jkehrvip.modules.me.order.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.MoneyUtils;
import com.othershe.library.NiceImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表 adapter
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /**
     * Fixed at construction, and read only by the comparison with 4 in bindOrderItem.
     */
    private long orderType;

    private List<OrderItem> orders;
    private OnItemClickListener itemClickListener;
    private OnButtonClickListener buttonClickListener;

    public OrderListAdapter(long type) {
        this.orderType = type;
    }

    /**
     * Clears, then copies the elements into the adapter's own list, so later changes to the
     * caller's list do not show up here. data must not be null, because addAll is called on it.
     */
    public void setOrderListData(List<OrderItem> data) {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        orders.clear();
        orders.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing. notifyDataSetChanged then rebinds every row, not only the new
     * ones.
     */
    public void addOrderListData(List<OrderItem> data) {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        orders.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    /**
     * Returns null while the list is unset or empty. Otherwise position must be in range, or
     * List.get throws.
     */
    public OrderItem getOrderListRes(int position) {
        if (!CollectionUtils.isEmpty(orders)) {
            return orders.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderListViewHolder holder, final int position) {
        bindOrderItem(holder, position);
    }

    /**
     * Rows are recycled, so each branch must set every control it relies on. A view that a branch
     * leaves untouched keeps whatever an earlier row put there.
     */
    private void bindOrderItem(OrderListViewHolder holder, int position) {
        final OrderItem item = orders.get(position);
        int status = item.getStatus();//订单状态
        int subStatus = item.getSubStatus();//子状态
        int refundStatus = item.getRefundStatus();//退款状态
        //图片
        GlideApp.with(SeltaVikVipApplication.getContext())
            .load(item.getImg())
            .into(holder.serviceImage);
        //描述
        holder.serviceDesc.setText(item.getAttrName());
        //件数
        holder.serviceNum.setText("共计" + item.getCount() + "件");
        //价格
        holder.servicePrice
            .setText("合计：" + MoneyUtils
                .formatAmount(item.getTotalPrice(), 0, "¥ ", null));

        // Example: status 2, subStatus 4 and refundStatus 2 show 卖家已发货 with the 退款中 label, and
        // hide both the button pair and the confirm-receipt button.
        if (orderType != 4) {
            switch (status) {
                case 1:
                    //待付款
                    holder.stateText.setText("等待付款");
                    // An unpaid order shows the left/right pair, which reports codes 1 and 2, and
                    // hides the single confirm button and the refund label.
                    holder.bottomButtonLayout.setVisibility(View.VISIBLE);
                    holder.doubleButtonLayout.setVisibility(View.VISIBLE);
                    holder.confirmReceiptButton.setVisibility(View.GONE);
                    holder.refundingText.setVisibility(View.GONE);
                    //待付款左按钮
                    holder.leftButton.setOnClickListener(v ->
                        onLeftButtonClicked(item, v));
                    //待付款右按钮
                    holder.rightButton.setOnClickListener(v ->
                        onRightButtonClicked(item, v));
                    break;
                case 2:
                    if (subStatus == 3) {
                        holder.stateText.setText("买家已付款");
                    } else if (subStatus == 4) {
                        holder.stateText.setText("卖家已发货");
                    }
                    holder.bottomButtonLayout.setVisibility(View.VISIBLE);
                    holder.doubleButtonLayout.setVisibility(View.GONE);
                    // A refund under review, in progress or done replaces the confirm-receipt
                    // button with a label. Only a refundStatus outside 1–3 offers confirm receipt,
                    // which reports code 3.
                    if (refundStatus == 1) {
                        holder.confirmReceiptButton.setVisibility(View.GONE);
                        holder.refundingText.setVisibility(View.VISIBLE);
                        holder.refundingText.setText("审核中");
                    } else if (refundStatus == 2) {
                        holder.confirmReceiptButton.setVisibility(View.GONE);
                        holder.refundingText.setVisibility(View.VISIBLE);
                        holder.refundingText.setText("退款中");
                    } else if (refundStatus == 3) {
                        // A completed refund overrides the sub-status text set just above.
                        holder.stateText.setText("交易关闭");
                        holder.confirmReceiptButton.setVisibility(View.GONE);
                        holder.refundingText.setVisibility(View.VISIBLE);
                        holder.refundingText.setText("退款成功");
                    } else {
                        holder.confirmReceiptButton.setVisibility(View.VISIBLE);
                        holder.refundingText.setVisibility(View.GONE);
                        holder.confirmReceiptButton.setOnClickListener(v ->
                            onConfirmReceiptClicked(item, v));
                    }
                    break;
                // Statuses 3 and 4 hide the refund label and the whole bottom control area.
                case 3:
                    holder.stateText.setText("交易成功");
                    holder.refundingText.setVisibility(View.GONE);
                    holder.bottomButtonLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.stateText.setText("交易关闭");
                    holder.refundingText.setVisibility(View.GONE);
                    holder.bottomButtonLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            // In the orderType 4 list no action controls appear, and the state text comes only
            // from refundStatus 1–4. Any other value leaves the text unchanged.
            holder.bottomButtonLayout.setVisibility(View.GONE);
            holder.refundingText.setVisibility(View.GONE);
            if (refundStatus == 1) {
                holder.stateText.setText("审核中");
            } else if (refundStatus == 2) {
                holder.stateText.setText("退款中");
            } else if (refundStatus == 3) {
                holder.stateText.setText("退款成功");
            } else if (refundStatus == 4) {
                holder.stateText.setText("退款关闭");
            }
        }
        //item
        holder.itemLayout.setOnClickListener(v ->
            handleItemClick(position, v));
    }

    /**
     * Does nothing when no item listener has been set.
     */
    private void handleItemClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    /**
     * These three handlers call buttonClickListener without a null check, so it must be set before
     * any action control is tapped.
     */
    private void onConfirmReceiptClicked(OrderItem item, View view) {
        buttonClickListener.onButtonClick(3, item);
    }

    private void onRightButtonClicked(OrderItem item, View view) {
        buttonClickListener.onButtonClick(2, item);
    }

    private void onLeftButtonClicked(OrderItem item, View view) {
        buttonClickListener.onButtonClick(1, item);
    }

    @NonNull
    @Override
    public OrderListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context and attachToRoot false; parent supplies only the
        // layout params, and RecyclerView adds the view itself.
        LayoutInflater inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());
        View view = inflater.inflate(R.layout.adapter_my_order, parent, false);
        return new OrderListViewHolder(view);
    }

    /**
     * Looks up each row view once, in the constructor, so that binding only sets text, visibility
     * and listeners.
     */
    public class OrderListViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView stateText;
        NiceImageView serviceImage;
        TextView serviceDesc;
        TextView serviceNum;
        TextView servicePrice;

        FrameLayout bottomButtonLayout;

        LinearLayout doubleButtonLayout;
        TextView leftButton;
        TextView rightButton;

        TextView confirmReceiptButton;

        TextView refundingText;

        private OrderListViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_order_item);
            stateText = itemView.findViewById(R.id.tv_order_state);
            serviceImage = itemView.findViewById(R.id.iv_order_service);
            serviceDesc = itemView.findViewById(R.id.tv_order_service_desc);
            serviceNum = itemView.findViewById(R.id.tv_order_service_num);
            servicePrice = itemView.findViewById(R.id.tv_order_service_price);

            bottomButtonLayout = itemView.findViewById(R.id.fl_bottom_button);

            doubleButtonLayout = itemView.findViewById(R.id.ll_double_button);
            leftButton = itemView.findViewById(R.id.tv_button_left);
            rightButton = itemView.findViewById(R.id.tv_button_right);

            confirmReceiptButton = itemView.findViewById(R.id.tv_confirm_receipt);

            refundingText = itemView.findViewById(R.id.tv_refunding);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * type is 1 for the left and 2 for the right button of an unpaid order, and 3 for confirm
     * receipt.
     */
    public interface OnButtonClickListener {

        void onButtonClick(int type, OrderItem item);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
}
