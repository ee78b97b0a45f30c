/*
 * Shows scanned devices in a list and passes row taps and cancel taps to caller-supplied
 * listeners, which are attached in onCreate once the layout exists. Results arrive through
 * setReslutData. Status text goes through setShowMsg to a Handler, so the hint and cancel views
 * are written on the thread that created the dialog.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 扫描设备弹窗
 */

public class SearchDeviceDialog extends Dialog {

    private TextView cancelButton;
    /**
     * Null when the two-argument constructor is used, so the list gets a null item listener and
     * row taps do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private List<HashMap<String,String>> resultData;
    private ListView searchList;
    private View.OnClickListener cancelListener;
    // Context
    private Context context;
    private TextView hintText;
    /**
     * Created in both constructors, before onCreate, so setShowMsg can be called once the dialog
     * object exists; the text views it writes to are only found in onCreate.
     */
    private DialogHandler handler;

    /**
     * Creates the handler that setShowMsg posts to; the item click listener
     * stays null here.
     */
    public SearchDeviceDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.AlertView);
        this.context = context;
        this.cancelListener = listener;
        handler = new DialogHandler(this);
    }

    /**
     * Sets both listeners and creates the handler.
     */
    public SearchDeviceDialog(Context context,View.OnClickListener listener1,AdapterView.OnItemClickListener listener2) {
        super(context, R.style.AlertView);
        this.context = context;
        this.cancelListener = listener1;
        this.itemClickListener = listener2;
        handler = new DialogHandler(this);
    }

    /**
     * 初始化：
     */
    private void initViews() {
        hintText = findViewById(R.id.tv_hint_msg);
        searchList = findViewById(R.id.search_list);
        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(cancelListener);
        searchList.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_device_dialog);
        initViews();
    }

    /**
     * 设置搜索结果数据
     * @param reslutData 搜索到的设备列表
     */

    public void setReslutData(List<HashMap<String,String>> reslutData){
        resultData = reslutData;

        // Each map's "name" entry fills the device_name view of one device_item row, and other
        // keys in the map are not displayed.
        SimpleAdapter simpleAdapter = new SimpleAdapter(context,resultData,R.layout.device_item,new String[]{"name"}, new int[]{R.id.device_name});
        // Before onCreate has run the list view is still null, so the adapter is not attached and
        // this data is not shown.
        if(searchList!=null) {
            searchList.setAdapter(simpleAdapter);
        }
    }

    public void setShowMsg(String msg){
        Message message = new Message();
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Holds the dialog weakly so a queued message does not keep it reachable; built with no Looper
     * argument, it handles messages on the Looper of the thread that creates the dialog.
     */
    private static class DialogHandler extends Handler {
        private Reference<SearchDeviceDialog> dialogRef;

        DialogHandler(SearchDeviceDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialogRef.get().hintText.setText(String.valueOf(msg.obj));
            dialogRef.get().cancelButton.setText("取消");
        }
    }
}
