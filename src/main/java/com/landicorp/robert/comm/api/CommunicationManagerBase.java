/*
 * Declares the abstract contract for a device link, and getInstance picks the implementation by
 * channel. Every operation here is abstract, so what openDevice, exchangeData and the download
 * methods return or do depends on the subclass. getInstance is the only code with a body. It sends
 * both BLE channel values to BleCommManager and gives null for every other channel, so callers
 * must check for null before using the result.
 */
package com.landicorp.robert.comm.api;

import android.content.Context;

import com.landicorp.ble.BleCommManager;
import com.landicorp.ble.DownloadParam;
import com.landicorp.robert.comm.adapter.CommParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A link to a device: open it, exchange data (replies arrive through the CommunicationCallBack),
 * close it. getInstance gives the manager of a channel; BLE channels are served by BleCommManager.
 */
public abstract class CommunicationManagerBase {

    /**
     * The chosen mode is passed to the openDevice overloads that take it; getCommunicationMode
     * reports the mode as an int, not as this enum.
     */
    public enum CommunicationMode {
        MODE_DUPLEX, MODE_MASTERSLAVE
    }

    /**
     * getInstance can build a manager for only two of these three values, the two BLE ones.
     */
    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH_LOW_ENERGY, BLUETOOTH_LOW_ENERGY_VENDOR_RAW
    }

    /**
     * The manager of the channel; null for a channel this SDK has no transport for.
     */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        // Both BLE variants get the same BleCommManager call; the channel value itself is not
        // passed on.
        if (channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY
                || channel == DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW) {
            return BleCommManager.getInstance(context);
        }
        // AUDIOJACK ends up here, so asking for it gives null rather than throwing.
        return null;
    }

    public abstract int openDevice(String deviceID);

    public abstract int openDevice(String deviceID, CommunicationCallBack callBack);

    public abstract int openDevice(String deviceID, CommunicationCallBack callBack, CommunicationMode mode);

    public abstract int openDevice(String deviceID, CommParameter commParams);

    public abstract int openDevice(String deviceID, CommParameter commParams, CommunicationCallBack callBack,
                                   CommunicationMode mode);

    public abstract int openDevice(String deviceID, CommunicationCallBack callBack, CommunicationMode mode,
                                   int timeOut, int reConnectNum);

    public abstract int openDeviceWithSetpin(String deviceid, String cashBoxPwd, CommunicationCallBack callBack);

    public abstract int openDeviceWithSetpin(String deviceid, String cashBoxPwd, CommunicationCallBack callBack,
                                             CommunicationMode mode);

    public abstract void breakOpenProcess();

    public abstract int exchangeData(List<Byte> data, long timeout);

    public abstract int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback);

    public abstract int cancelExchange();

    public abstract void closeDevice();

    public abstract void closeResource();

    public abstract boolean isConnected();

    public abstract ArrayList<DeviceInfo> getBondedDevices();

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();

    public abstract int getCommunicationMode();

    public abstract void newDownload(String deviceid, DownloadParam param);

    public abstract void downLoad(String deviceid, DownloadParam param);

    public abstract void downLoad(String deviceid, DownloadParam param, String fileName);

    public abstract void cancelDownload();

    public abstract boolean calibrateCommParameter(String deviceid, CalibrateParamCallback callBack);

    public abstract void stopCalibrate();
}
