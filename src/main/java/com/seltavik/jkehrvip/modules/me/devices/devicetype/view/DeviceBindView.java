/*
 * Callbacks that DeviceBindPresenter's handler calls on its thread to show scan results, open code
 * scanning or authorization, and close the screen.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

public interface DeviceBindView extends BaseView {
    void setScanDevicesList(ArrayList<HashMap<String,String>> scanDevices);

    void startScanCode();

    void startAuthView();

    void showBindDialog(String msg);

    void finishActivity();
}
