/*
 * Asks the last connected wristband to switch into OTA mode and reports either its cached name,
 * address and version or a numeric error code to an OtaListener. setListener must come before
 * prepare, because it registers the connector and performer listeners that carry the asynchronous
 * outcome. prepare resets the state and either finishes at once or sends the OTA request, whose
 * send result and response arrive through performerListener. The finished flag lets only the first
 * outcome of each prepare call reach the listener, and otaEntered keeps a disconnect after a
 * successful OTA response from counting as an error.
 */
package com.garmetor.wristband.ota;

import android.os.Handler;
import android.text.TextUtils;

import com.garmetor.wristband.DeviceCache;
import com.garmetor.wristband.WristbandApplication;
import com.garmetor.wristband.bean.DeviceInfo2;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.connector.DeviceConnector;
import com.garmetor.wristband.command.Performer;
import com.garmetor.wristband.command.PerformerListener;
import com.garmetor.wristband.command.PerformerListenerAdapter;

class OtaPreparer implements OtaPreparable {

    private DeviceConnector connector;
    private Performer performer;

    private OtaListener listener;

    private String deviceName;
    private String deviceAddress;
    private String deviceVersion;

    /**
     * Set only by a successful OTA-entry response and cleared by prepare; it separates an unwanted
     * disconnect from one that follows OTA entry.
     */
    private boolean otaEntered;

    /**
     * Guard shared by both notify methods and release, so at most one callback is delivered per
     * prepare.
     */
    private boolean finished;

    public OtaPreparer() {
        connector = WristbandApplication.getDeviceConnector();
        performer = WristbandApplication.getDevicePerformer();
    }

    private ConnectorListener connectorListener = new ConnectorListener() {
        @Override
        public void onConnect(DeviceInfo2 deviceInfo) {

        }

        @Override
        public void onConnectFailed(int errorCode) {

        }

        @Override
        public void onDisconnect(boolean hasConnectedDeviceBefore, boolean unexpected) {
            // A disconnect before the OTA response is an error; once otaEntered is true,
            // disconnects such as the one caused by connector.close below are ignored.
            if (!otaEntered) {
                notifyError(36);
            }
        }
    };

    private PerformerListener performerListener = new PerformerListenerAdapter() {

        @Override
        public void onCommandSend(boolean success, int command) {
            // command 1: request to enter OTA
            if (command == 1) {
                if (!success) {
                    notifyError(34);
                }
            }
        }

        @Override
        public void onResponseEnterOTA(boolean success, int errorCode) {
            if (success) {
                otaEntered = true;
                // new Handler() binds to the Looper of the thread running this callback, and the
                // notification and close happen one second after the response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPrepared();
                        connector.close();
                    }
                }, 1000);

            } else {
                // The device's error code 1 becomes error 35; any other code becomes 37.
                if (errorCode == 1) {
                    notifyError(35);
                } else {
                    notifyError(37);
                }
            }
        }

    };

    private void notifyPrepared() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onPrepared(deviceName, deviceAddress, deviceVersion);
        }
    }

    private void notifyError(int error) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void prepare() {
        // Both flags are reset so the same instance can be prepared again after an earlier
        // outcome.
        finished = false;

        otaEntered = false;

        deviceName = DeviceCache.getCacheLastConnectDeviceName();
        deviceAddress = DeviceCache.getCacheLastConnectDeviceAddress();
        deviceVersion = DeviceCache.getCacheLastConnectDeviceVersion();

        // The cached version must be exactly 64 characters long; for example, a null version or
        // one of 63 characters ends in error 1.
        if (!TextUtils.isEmpty(deviceVersion) && deviceVersion.length() == 64) {
            if (connector.isConnect()) {
                // A false return means the request was not issued, so no response will follow and
                // the error is raised here.
                if (!performer.cmd_requestEnterOTA()) {
                    notifyError(34);
                }
            } else {
                // With no live connection there is nothing to switch, so the cached device info is
                // reported at once and the connector is closed.
                notifyPrepared();

                connector.close();
            }

        } else {
            notifyError(1);
        }
    }

    @Override
    public void setListener(OtaListener listener) {
        this.listener = listener;
        connector.addConnectorListener(connectorListener);
        performer.addPerformerListener(performerListener);
    }

    @Override
    public void release() {
        // Setting finished stops any later callback, such as the delayed runnable, from notifying.
        finished = true;

        listener = null;
        connector.removeConnectorListener(connectorListener);
        performer.removePerformerListener(performerListener);
    }
}
