/*
 * Screen that lists the devices matching a scanned code and binds the ones the user checks.
 * loadData reads the scan result from the intent, asks the presenter to fetch the matching
 * devices, and installs an empty adapter that setAddDevices fills later. The add button sends the
 * adapter's checked ids to the presenter. On success, bindSucess posts a DeviceAddedEvent on the
 * default EventBus, shows a message and closes the screen. Meanwhile the adapter's check callback
 * recolours the button by checked count.
 */
package com.seltavik.jkehrvip.modules.me.devices.adddevices;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.adapter.DeviceAdapter;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.event.DeviceAddedEvent;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.model.AddDeviceResponse;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddDeviceActivity extends BaseActivity<AddDeviceView, AddDevicePresenter> implements
        AddDeviceView {

    @BindView(R.id.fb_add_device)
    FlatButton mFbAddDevice;
    @BindView(R.id.tv_add_device_state)
    TextView mTvAddDeviceState;

    @BindView(R.id.lv_add_devices)
    ListView mLvAddDevices;
    private String scanResult;

    private DeviceAdapter deviceAdapter;

    /**
     * Holds the activity only weakly, so a delayed message still queued after the activity is gone
     * does not keep it in memory. If the activity has been collected, the message is ignored.
     */
    private static class StateHandler extends Handler {
        private Reference<AddDeviceActivity> activityRef;

        StateHandler(AddDeviceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddDeviceActivity activity = activityRef.get();
            if (activity != null) {
                activity.mTvAddDeviceState.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.fb_add_device)
    public void onClick() {

        // The list comes back from the adapter untyped and is passed as-is to the presenter.
        List deviceIds = deviceAdapter.returnChecked();

        // With nothing checked, no request is made, so an empty selection never reaches the
        // server.
        if (!CollectionUtils.isEmpty(deviceIds)) {
            presenter.bindDevices(deviceIds);
        }

    }

    /**
     * 回调值为0时按钮显示为灰色，否则显示为主题色
     */

    private void updateButtonColor(int count) {
        if (count == 0) {
            mFbAddDevice.setButtonColor(getResources().getColor(R.color.color_32000000));
        } else {
            mFbAddDevice.setButtonColor(getResources().getColor(
                    R.color.colorPrimary));
        }

    }

    private void bindCheckListener() {
        // The adapter reports the current checked count on each check change, and that count picks
        // the colour in updateButtonColor.
        deviceAdapter.setOnCheckBoxCheckedistener(this::updateButtonColor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initToolbar() {
        setupToolbar(null, "选择添加设备", null);
    }

    @Override
    protected void loadData() {
        scanResult = getIntent().getStringExtra("SCAN_RESULT");

        // The scan result is forwarded unchanged; the presenter appends it to the request path.
        presenter.pullAddDevices(scanResult);

        deviceAdapter = new DeviceAdapter();
        mLvAddDevices.setAdapter(deviceAdapter);

        // Hides the state text 1500 ms after loading starts, whatever the outcome of the device
        // request.
        StateHandler handler = new StateHandler(this);
        handler.sendEmptyMessageDelayed(0, 1500);

        bindCheckListener();
    }

    @Override
    public void setAddDevices(List<AddDeviceResponse> addDevices) {
        deviceAdapter.setDevicesData(addDevices);
    }

    @Override
    public void bindSucess() {
        // Other screens learn about the new devices through this event before this one finishes.
        EventBus.getDefault().post(new
                DeviceAddedEvent());

        showMessage("绑定成功");
        finish();
    }

    @Override
    public String getPageName() {
        return "选择添加的设备";
    }
}
