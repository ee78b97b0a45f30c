package com.dortano.callback;

public interface BatteryCallback {
    /**
     * @param battery percent
     */
    void onBatteryCallBack(int battery);
}
