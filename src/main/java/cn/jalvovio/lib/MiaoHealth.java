/*
 * Declares the calls the app makes. Queries answer through the listener passed last rather than by
 * a return value; checkDeviceConnect, getSign and getWifiList return directly, and the stop,
 * disconnect, init and send calls give no result at all.
 */
package cn.jalvovio.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoConnectPortListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The health SDK as the app sees it: the user, the device catalogue and bindings, measuring with
 * Bluetooth devices, the data kept on the server, and the phone's own step counter.
 */
public interface MiaoHealth {
    void registerUserIdentity(String userID, MiaoRegisterListener registerListener);

    void bindDevice(String deviceno, String custom_id, MiaoBindListener listener);

    void checkDevice(String deviceno, String custom_id, MiaoCheckBindListener listener);

    int checkDeviceConnect(String devicetype);

    void disConnectAll();

    /**
     * Returns nothing; the devices found arrive through scanListener, and stopScanBLEDevice takes
     * no listener, so stopping a scan is not reported.
     */
    void scanBLEDevice(String devicetype, String custom_id, long timeout, MiaoScanBleListener scanListener);

    void scanDevice_no(String devicetype, String devicename, String custom_id, ScanDeviceNoListener listener);

    /**
     * args is a raw HashMap, so its keys and values are not type-checked; readings and link
     * changes go to connectBleListener.
     */
    void fetchBLEConnect(String devicetype, String devicename, String custom_id, HashMap args, int dataInterval,
                         Activity activity, View view, MiaoConnectBleListener connectBleListener);

    /**
     * Readings reach connectPortListener as SleepBeanProImpl, the same type that sendSleepProData
     * takes.
     */
    void startPortMeasure(Context context, String devicetype, String deviceno, String custom_id, HashMap args,
                          MiaoConnectPortListener connectPortListener);

    void stopPortMeasure();

    void stopScanBLEDevice();

    void fetchDeviceTypeList(MiaoDeviceTypeListener deviceTypeListener);

    /**
     * Takes a page size here, while fetchDeviceListByFunction takes a page number.
     */
    void fetchDeviceList(long device_type, int pageSize, MiaoDeviceListListener deviceListListener);

    void unbindAllDevice(MiaoUnBindAllListener unBindAllListener);

    void unbindDevice(String deviceno, String custom_id, MiaoUnBindListener listener);

    /**
     * fetchDeviceList, fetchSearchDevice and fetchDeviceListByFunction share
     * MiaoDeviceListListener, whose callback carries no request id, so one listener object cannot
     * tell which call answered.
     */
    void fetchSearchDevice(long device_type, String device_name, MiaoDeviceListListener listener);

    void fetchDeviceListByFunction(DataTypeEnum functionType, int pageNo, MiaoDeviceListListener listener);

    void fetchUserDeviceList(DataTypeEnum functionType, int pageNo, MiaoUserDeviceListListener listener);

    void fetchDeviceDetail(String deviceno, MiaoDeviceDetailListener listener);

    void fetchApiDeviceData(String device_id, String custom_sno, long start_time, long end_time,
                            DataTypeEnum dataTypeEnum, MiaoQueryApiDataListener dateApiListener);

    void setDeviceDataSource(String deviceno, String custom_id, DataTypeEnum data_type, int data_source,
                             MiaoSetDataSourceListener listener);

    /**
     * Returns the signature as a String before the call ends, not through a listener.
     */
    String getSign(JSONObject params);

    /**
     * Each entry is a map of strings, the same shape as one device in MiaoScanBleListener's list.
     */
    List<HashMap<String, String>> getWifiList();

    void initRuiKangEcgDevice(String deviceId, Activity activity, View view);

    /**
     * The step reading comes back as a SportBeanImpl through localDataListener.
     */
    void getCurrentSteps(MiaoLocalDataListener localDataListener);

    void initStepManager(Context context);

    void sendSleepProData(String deviceno, String custom_id, SleepBeanProImpl sleepBeanPro);
}
