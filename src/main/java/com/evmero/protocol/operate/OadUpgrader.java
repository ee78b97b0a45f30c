/*
 * Brings a watch into its firmware-upgrade (OAD) mode and reports the address to upgrade to
 * OadListener.findOadDevice. makeDeviceIntoOadModel is the entry point. A watch in normal mode is
 * asked to enter OAD mode, and after rebootDelay ms a scan looks for its address with the last
 * byte increased by one. The first matching scan result stops the scan and is reported. A watch
 * already in OAD mode is disconnected, and after findDelay ms its own address is reported without
 * any scan.
 */
package com.evmero.protocol.operate;

import android.content.Context;

import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.evmero.protocol.WatchManager;
import com.evmero.protocol.listener.base.OadCallback;
import com.evmero.protocol.listener.oad.OadListener;
import com.evmero.protocol.model.setting.DeviceInfo2;
import com.evmero.protocol.util.EvmeroLog;

import java.util.Timer;
import java.util.TimerTask;

public class OadUpgrader {
    private Context context;
    private OadListener oadListener;

    private boolean oadMode;
    private String deviceAddress;
    private String oadAddress;
    private String targetAddress;

    /**
     * Delays in milliseconds: findDelay waits after a disconnect, and rebootDelay gives the watch
     * time to restart in OAD mode before scanning.
     */
    int findDelay = 3000;
    int rebootDelay = 6000;


    public OadUpgrader(Context context, DeviceInfo2 deviceInfo, OadListener oadListener) {
        this.context = context;
        this.oadMode = deviceInfo.isOadModel();
        this.deviceAddress = deviceInfo.getDeviceAddress();
        this.oadListener = oadListener;
    }

    /**
     * Increments the last two hex characters: "…:0F" becomes "…:10". A null or empty address gives
     * "", and one shorter than two characters comes back unchanged. The result is uppercased, and
     * scanForOadDevice matches it with the case-sensitive equals.
     */
    private String incrementAddress(String address) {
        String incrementedAddress = "";
        if (address != null && !address.isEmpty()) {
            incrementedAddress = address;
            int length = address.length();
            if (length >= 2) {
                String firstPart = address.substring(0, length - 2);
                String lastPart = address.substring(length - 2, length);
                String incrementedLastPart = incrementHex(lastPart);
                incrementedAddress = firstPart + incrementedLastPart;
                //全部转大写
                incrementedAddress = incrementedAddress.toUpperCase();
                System.out.println(address + "-->" + incrementedAddress);
            }
        }
        return incrementedAddress;
    }

    /**
     * Adds one to a two-digit hex string. Text that does not parse as hex is returned unchanged.
     */
    private String incrementHex(String hex) {
        try {
            int number = Integer.valueOf(hex, 16) + 1;
            hex = Integer.toHexString(number);
            // Results of 15 or less get a leading zero: "09" gives 10, then "a", then "0a".
            if (number > 15) {
            } else {
                hex = "0" + hex;
            }
            // 如果需要，将超过两位的十六进制数转换为两位
            if (hex.length() > 2) {
                // "FF" gives 0x100, or "100", which is cut to "00", so the last byte wraps around.
                hex = hex.substring(1, 3);
            }
        } catch (Exception e) {

        }
        return hex;
    }

    public void makeDeviceIntoOadModel() {
        EvmeroLog.i("\u6821\u9a8c\u6587\u4ef6");
        if (!oadMode) {
            oadAddress = incrementAddress(deviceAddress);
            targetAddress = oadAddress;
            enterOadMode();
        } else {
            targetAddress = deviceAddress;
            disconnectAndFind();
        }
    }

    private void enterOadMode() {

        EvmeroLog.i("\u8bbe\u5907\u662f\u7531\u6b63\u5e38\u6a21\u5f0f\u5347\u7ea7");
        //使设备先进入oad模式，然后延时后开启扫描
        WatchManager.getMangerInstance(context).enterOad(new OadCallback() {
            @Override
            public void onResponse(int code) {
                // Only code 0 starts the delayed scan. Any other code ends the flow without
                // calling the listener.
                if (code == 0) {
                    //延时
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each Timer is cancelled inside its own task, so its thread stops
                            // after the single run.
                            timer.cancel();
                            scanForOadDevice();
                        }
                    }, rebootDelay);
                }
            }
        });
    }


    private void disconnectAndFind() {
        EvmeroLog.i("\u8bbe\u5907\u662f\u7531\u5347\u7ea7\u6a21\u5f0f\u5347\u7ea7");
        WatchManager.getMangerInstance(context).disconnectWatch(new OadCallback() {
            @Override
            public void onResponse(int code) {
                // The wait starts whatever code the disconnect returns, and the listener is called
                // on the Timer's thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        EvmeroLog.i("\u627e\u5230\u8981\u5347\u7ea7\u7684\u76ee\u6807\u8bbe\u5907");
                        oadListener.findOadDevice(targetAddress);
                    }
                }, findDelay);
            }
        });
    }


    private void scanForOadDevice() {
        WatchManager.getMangerInstance(context).startScanDevice(new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {

                String oadDeviceAdress = device.getAddress();
                // Only the address computed in makeDeviceIntoOadModel is accepted. Other devices
                // found during the scan are ignored.
                if (oadDeviceAdress.equals(targetAddress)) {
                    EvmeroLog.i("\u627e\u5230\u8981\u5347\u7ea7\u7684\u76ee\u6807\u8bbe\u5907");
                    WatchManager.getMangerInstance(context).stopScanDevice();
                    oadListener.findOadDevice(targetAddress);
                }
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

}
