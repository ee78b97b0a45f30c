/*
 * Shows DeviceListDataRes entries in a RecyclerView, each row with an image loaded by Glide, a
 * name and a description, and reports row taps to one registered ItemClickListener.
 * setDeviceListDatas replaces the whole data set and refreshes every row. Until it is first
 * called, the adapter reports zero items.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;
import com.othershe.library.NiceImageView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * Created on the first setDeviceListDatas and reused afterward. Null means no data has been
     * set yet.
     */
    private List<DeviceListDataRes> deviceList;
    private ItemClickListener listener;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView can show this adapter before any
        // data arrives.
        return deviceList != null ? deviceList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the application context. The parent is still passed with attachToRoot
        // false, so layout params come from the RecyclerView and the RecyclerView adds the view
        // itself.
        LayoutInflater inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());
        View itemView = inflater.inflate(R.layout.adapter_device_type_list, parent, false);
        return new DeviceViewHolder(itemView);
    }

    public void setDeviceListDatas(List<DeviceListDataRes> deviceListDatas) {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        // Clearing and then adding copies the entries into the adapter's own list, so later
        // changes to the caller's list object do not alter the rows until the next call.
        deviceList.clear();
        deviceList.addAll(deviceListDatas);
        notifyDataSetChanged();
    }

    /**
     * 绑定 item
     */
    private void bindItem(DeviceViewHolder holder, int position) {
        DeviceListDataRes device = deviceList.get(position);
        GlideApp.with(SeltaVikVipApplication.getContext()).load(device.getImg()).into(holder.deviceImage);
        holder.deviceName.setText(device.getDeviceName());
        holder.deviceDesc.setText(device.getDesp());
        // The lambda captures the device at this position. A recycled holder gets a new listener
        // on every bind and so never reports the row it showed before.
        holder.itemLayout.setOnClickListener(view -> onItemClicked(device, view));
    }

    /**
     * item 点击事件回调客户端
     *
     * @param device 设备信息
     * @param view   item view
     */
    private void onItemClicked(DeviceListDataRes device, View view) {
        // With no listener registered, a tap is ignored.
        if (listener != null) {
            listener.onItemClick(device);
        }
    }

    /**
     * item 点击事件监听器
     * @param listener item 点击监听器
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        NiceImageView deviceImage;
        TextView deviceName;
        TextView deviceDesc;

        private DeviceViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            deviceImage = itemView.findViewById(R.id.iv_device);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            deviceDesc = itemView.findViewById(R.id.tv_device_desc);
        }
    }

    public interface ItemClickListener {
        /**
         * 监听 item 点击回调
         *
         * @param device 设备信息
         */
        void onItemClick(DeviceListDataRes device);
    }
}
