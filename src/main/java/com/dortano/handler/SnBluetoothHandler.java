/*
 * Runs the Bluetooth link to a meter that reports BloodSugarData, as one shared Android Handler.
 * Public methods store a callback and then either send a MeterCommand or RecordCommand, or post a
 * numbered message. handleMessage then acts as the state machine for search, connect, disconnect,
 * reconnect and meter replies. Most state is static, so the connections, scanners, three TickTimer
 * threads, connectState and connectedAddress last until close. getBlueToothInstance must be called
 * first: it reads the device id and the auth keys, registers a connectivity receiver and opens the
 * transports chosen by AppConfig.getConnectMode. Connection, error and meter states go out as
 * broadcast intents.
 */
package com.dortano.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dortano.bluetoothle.BleConnection;
import com.dortano.bluetoothle.BleScanner;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.callback.BatteryCallback;
import com.dortano.callback.BloodSugarDataCallback;
import com.dortano.callback.ClearHistoryCallback;
import com.dortano.callback.ConnectCallback;
import com.dortano.callback.DateSetCallback;
import com.dortano.callback.HistoryDataCallback;
import com.dortano.callback.ModifyCodeCallback;
import com.dortano.callback.SearchCallback;
import com.dortano.callback.TimeSetCallback;
import com.dortano.classic.ClassicConnection;
import com.dortano.classic.ClassicScanner;
import com.dortano.command.MeterCommand;
import com.dortano.command.RecordCommand;
import com.dortano.config.AppConfig;
import com.dortano.config.DeviceManager2;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.exception.AuthKeyException;
import com.dortano.protocols.ProtocolManager;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.upload.BloodSugarDb;
import com.dortano.util.HexUtil;
import com.dortano.util.Logger;
import com.dortano.util.TickTimer;
import com.dortano.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Extends Handler with the no-argument constructor, which binds to the Looper of the constructing
 * thread. The first getBlueToothInstance call therefore fixes the thread that runs handleMessage,
 * and that thread must have a Looper.
 */
public class SnBluetoothHandler extends Handler {
    /**
     * Receivers filter on these action strings. The matching extra holds ConnectState.value, the
     * meter error code or the meter state number.
     */
    public static final String ACTION_CONNECTION_STATE_CHANGED = "SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED";
    public static final String EXTRA_CONNECT_STATUS_KEY = "EXTRA_CONNECT_STATUS";
    public static final String ACTION_ERROR_STATE = "SN_mainhandler.ACTION_SN_ERROR_STATE";
    public static final String EXTRA_ERROR_STATUS_KEY = "EXTRA_ERROR_STATUS";
    public static final String ACTION_MC_STATE = "SN_mainhandler.ACTION_SN_MC_STATE";
    public static final String EXTRA_MC_STATUS_KEY = "EXTRA_MC_STATUS";
    /**
     * Set by readHistoryDatas. Because it is static, every handler instance shares the same
     * callback.
     */
    public static HistoryDataCallback<ArrayList<BloodSugarData>> historyCallback;
    private NetworkChangeReceiver connectivityReceiver;
    private static SnBluetoothHandler instance = null;
    private static Context appContext;
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * True only when BLE was requested, the API level is 18 or higher and the package manager
     * reports the BLE feature.
     */
    private static boolean useBle;
    /**
     * Together with useBle, selects the transport in search, connect, disconnect and release. It
     * is overwritten by connectBlueTooth according to the protocol version.
     */
    private static boolean bleSupported;
    /**
     * Set when communication starts (4105). While it is non-null, a connect error or an unexpected
     * drop schedules a reconnect. A new search (4096) and a user disconnect (4103) clear it.
     */
    private static String connectedAddress;
    /**
     * Each timer runs on its own thread. handleMessage reads the counts in cases 32768, 32769 and
     * 32770, which are the codes passed to the constructors.
     */
    private static TickTimer fastTimer = null;
    private static TickTimer secondTimer = null;
    private static TickTimer autoTimer = null;
    private static ClassicConnection sinoConnection;
    private static ClassicScanner classicScanner;
    private static BleScanner bleScanner;
    private static BleConnection bleConnection;
    /**
     * When true, the secondTimer tick ends a running search once the count passes searchTimeout.
     */
    private static boolean autoConnectFlag = false;
    /**
     * Compared against the secondTimer count, not against wall time.
     */
    private static int searchTimeout = 3;
    /**
     * Set after a connect error or a drop while connectedAddress is known. The secondTimer tick
     * then posts 4107 to retry and clears it.
     */
    private static boolean reconnectPending = false;
    /**
     * Set when a BLE connect starts. If the handler is still connecting after more than 15
     * secondTimer counts, it posts 4101 as a connect error.
     */
    private static boolean connectingPending = false;
    /**
     * Toggled by each 8196 message. While it is set, the fastTimer tick resets its count at 1000.
     */
    private static boolean autoSendFlag = false;
    private static Thread fastThread = null;
    private static Thread secondThread = null;
    private static Thread autoThread = null;
    public static String deviceId = "";
    /**
     * Written by broadcastConnectState, and directly by release and by case 4104. All of the is*
     * queries read only this field.
     */
    private static ConnectState connectState = ConnectState.STATE_NON;
    public static boolean autoSyncing;
    /**
     * Long-lived listener that stays until unregistered or until initializeWithProtocol runs
     * again. It receives sync records and meter status changes.
     */
    private static BloodSugarDataCallback<BloodSugarData> bloodSugarReceiver;
    /**
     * One-shot callback for a single current reading. Case 8198 prefers it over bloodSugarReceiver
     * and then clears it.
     */
    private BloodSugarDataCallback<BloodSugarData> currentDataCallback;
    private SearchCallback<BlueToothInfo> searchCallback;
    private ClearHistoryCallback clearHistoryCallback;
    private ConnectCallback connectCallback;
    private ModifyCodeCallback modifyCodeCallback;
    private TimeSetCallback timeSetCallback;
    private DateSetCallback dateCallback;
    private BatteryCallback batteryCallback;

    /**
     * Private, so instances come only from getBlueToothInstance.
     */
    private SnBluetoothHandler(Context context) {
        initialize(context);
    }

    @SuppressLint({"NewApi"})
    private BluetoothAdapter initAdapter(boolean useble) {
        if (useble && Build.VERSION.SDK_INT >= 18) {
            if (appContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                useBle = true;
            } else {
                useBle = false;
            }
            bluetoothAdapter = ((BluetoothManager) appContext.getSystemService("bluetooth")).getAdapter();
        } else {
            useBle = false;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        openDeviceConnection(bluetoothAdapter);
        return bluetoothAdapter;
    }

    /**
     * Clears any pending reconnect and zeroes the secondTimer count, so the search timeout counts
     * from the start of this search. It then posts 4096, which handleMessage handles as
     * start-search.
     */
    private void restartSearch() {
        reconnectPending = false;
        secondTimer.setCount(0);
        ErrorHandler.send(4096);
    }

    /**
     * Called from case 8205 with the meter error code, which defaults to 255 when the message
     * carries none.
     */
    private void broadcastErrorState(int error_state) {
        Intent intent = new Intent(ACTION_ERROR_STATE);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ERROR_STATUS_KEY, error_state);
        intent.putExtras(bundle);
        appContext.sendBroadcast(intent);
    }

    /**
     * Registers this handler with ErrorHandler and starts the three timer threads before any
     * transport exists. Mode 0 creates only the transport that useBle selects. Modes 1 and 2
     * create both. Any other mode creates neither. An exception is logged and leaves whatever was
     * already created in place.
     */
    private void openDeviceConnection(BluetoothAdapter btadapter) {
        try {
            bluetoothAdapter = btadapter;
            ErrorHandler.setHandler(this);
            startSecondTimer();
            startFastTimer();
            startAutoTimer();
            switch (AppConfig.getConnectMode()) {
                case 0:
                    if (useBle) {
                        if (bleConnection == null) {
                            bleConnection = BleConnection.getBlueToothBleConnection(appContext);
                        } else {
                            Logger.log("SN_MainHandler", "BLEConnection has exsit!");
                        }
                    } else if (sinoConnection == null) {
                        sinoConnection = new ClassicConnection(appContext, bluetoothAdapter);
                    }
                    break;
                case 1:
                case 2:
                    if (bleConnection == null) {
                        bleConnection = BleConnection.getBlueToothBleConnection(appContext);
                    } else {
                        Logger.log("SN_MainHandler", "BLEConnection has exsit!");
                    }
                    if (sinoConnection == null) {
                        sinoConnection = new ClassicConnection(appContext, bluetoothAdapter);
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log("SN_MainHandler", "open.Excption: " + e);
        }
    }

    /**
     * Defaults to protocol WL_1 with BLE requested.
     */
    private void initialize(Context context) {
        initializeWithProtocol(context, ProtocolVersion.WL_1, true);
    }

    /**
     * With WL_WEIXIN it returns before appContext, the device id, the keys or the adapter are set.
     */
    private void initializeWithProtocol(Context context, ProtocolVersion protocolVersion, boolean use_ble) {
        String device_key = "";
        if (ProtocolVersion.WL_WEIXIN == protocolVersion) {
            return;
        }
        appContext = context;
        bloodSugarReceiver = null;
        // Stored globally before the adapter and connections exist, so anything they read at
        // creation sees this protocol.
        AppConfig.protocolVersion = protocolVersion;
        // A null or refused (API 29 and later) device id falls back to a random UUID. In that case
        // deviceId differs on every process start.
        try {
            device_key = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            device_key = null;
        }
        if (device_key == null) {
            device_key = UUID.randomUUID().toString();
        }
        deviceId = device_key;
        BloodSugarDb.init(context);
        ComponentName cn = new ComponentName(context, SN_BluetoothLeService.class);
        try {
            // Flag 128 is PackageManager.GET_META_DATA. It is needed for ServiceInfo.metaData to
            // be filled from the service's manifest entry.
            ServiceInfo ai = context.getPackageManager().getServiceInfo(cn, 128);
            AppConfig.accessKey = ai.metaData.get("AccessKey") + "";
            AppConfig.secretKey = ai.metaData.get("SecretKey") + "";
            if (AppConfig.accessKey == null || AppConfig.secretKey == null) {
                throw new AuthKeyException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AuthKeyException();
        }
        // close unregisters this receiver, so every successful construction must eventually be
        // matched by one close.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new NetworkChangeReceiver(this);
        appContext.registerReceiver(connectivityReceiver, intentFilter);
        // Runs last, so the timers and connections start only after the keys were read without
        // throwing.
        bluetoothAdapter = initAdapter(use_ble);
    }

    /**
     * sendBroadcast only queues the intent, so connectState is already updated by the time
     * receivers run.
     */
    private void broadcastConnectState(ConnectState state) {
        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CONNECT_STATUS_KEY, state.value);
        intent.putExtras(bundle);
        appContext.sendBroadcast(intent);
        connectState = state;
    }

    /**
     * The timers are stopped first, so no tick fires while the connections are being nulled.
     * connectState is reset without a broadcast.
     */
    private void release() {
        stopFastTimer();
        stopSecondTimer();
        stopAutoTimer();
        if (isConnected()) {
            // Only the transport chosen by bleSupported and useBle is disconnected and released.
            // When modes 1 and 2 created both, the other one is closed below.
            if (bleSupported && useBle) {
                if (bleConnection != null) {
                    bleConnection.disconnect();
                    bleConnection.close();
                    bleConnection = null;
                }
            } else if (sinoConnection != null) {
                sinoConnection.disconnect();
                sinoConnection.close();
                sinoConnection = null;
            }
        }
        if (bleConnection != null) {
            bleConnection.close();
            bleConnection = null;
        }
        if (sinoConnection != null) {
            sinoConnection.close();
            sinoConnection = null;
        }
        connectState = ConnectState.STATE_NON;
    }

    /**
     * The values used are 1 and 2 (cases 8207 and 8208) and 254 and 255 (case 8204).
     */
    private void broadcastMcState(int mcState) {
        Intent intent = new Intent(ACTION_MC_STATE);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MC_STATUS_KEY, mcState);
        intent.putExtras(bundle);
        appContext.sendBroadcast(intent);
    }

    /**
     * stopSearching runs first and broadcasts STATE_NON, so listeners see NON and then SEARCHING.
     * stopSearching also nulls the scanner on whichever path is used, so each search builds a
     * fresh BleScanner or ClassicScanner.
     */
    private void startSearching() {
        stopSearching();
        broadcastConnectState(ConnectState.STATE_SEARCHING);
        if (bleSupported && useBle) {
            if (bleScanner == null) {
                bleScanner = new BleScanner(this, bluetoothAdapter);
            }
            bleScanner.scan(true);
            return;
        }
        if (classicScanner == null) {
            classicScanner = new ClassicScanner(appContext);
        }
        classicScanner.start();
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Code 16 (sent from 4105 on connect) drops the callback. Code 17 (connect error) keeps it, so
     * a later retry reports to the same callback.
     */
    private void notifyConnectFeedback(int State) {
        if (connectCallback != null) {
            connectCallback.onConnectFeedBack(State);
        }
        if (State == 16) {
            connectCallback = null;
        }
    }

    /**
     * Discovery is cancelled only on the classic path. STATE_NON is broadcast even when no search
     * was running, as happens when startSearching and case 4107 call this.
     */
    private void stopSearching() {
        if (classicScanner != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            classicScanner.stop();
            classicScanner = null;
        }
        if (bleSupported && useBle && bleScanner != null) {
            bleScanner.scan(false);
            bleScanner = null;
        }
        broadcastConnectState(ConnectState.STATE_NON);
    }

    /**
     * 32768 is the message code for this timer's ticks. handleMessage reads its count only in that
     * case.
     */
    private void startFastTimer() {
        fastTimer = new TickTimer(32768);
        fastThread = new Thread(fastTimer);
        fastThread.start();
    }

    /**
     * stop is called and then the thread is interrupted, in case it is blocked. The fields are
     * nulled so the tick cases see null and do nothing.
     */
    private void stopFastTimer() {
        if (fastThread != null) {
            if (fastTimer != null) {
                fastTimer.stop();
            }
            fastThread.interrupt();
            fastThread = null;
            fastTimer = null;
        }
    }

    /**
     * 32769 is the tick code for the timer that drives search timeout, reconnect and connect
     * timeout.
     */
    private void startSecondTimer() {
        secondTimer = new TickTimer(32769);
        secondThread = new Thread(secondTimer);
        secondThread.start();
    }

    /**
     * If construction throws AuthKeyException, instance stays null and the next call tries again
     * from scratch.
     */
    public static SnBluetoothHandler getBlueToothInstance(Context context) {
        // This check is not synchronized. The context passed on the first call (or the first after
        // close) is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new SnBluetoothHandler(context);
        }
        return instance;
    }

    /**
     * Returns null before the first successful initialization.
     */
    public static Context getmContext() {
        return appContext;
    }

    private void stopSecondTimer() {
        if (secondThread != null) {
            if (secondTimer != null) {
                secondTimer.stop();
            }
            secondThread.interrupt();
            secondThread = null;
            secondTimer = null;
        }
    }

    /**
     * 32770 is the tick code for the timer that starts automatic syncs.
     */
    private void startAutoTimer() {
        autoTimer = new TickTimer(32770);
        autoThread = new Thread(autoTimer);
        autoThread.start();
    }

    /**
     * Reports bleSupported, the protocol-derived flag, not useBle, the device capability.
     */
    public static boolean isBleState() {
        return bleSupported;
    }

    private void stopAutoTimer() {
        if (autoThread != null) {
            if (autoTimer != null) {
                autoTimer.stop();
            }
            autoThread.interrupt();
            autoThread = null;
            autoTimer = null;
        }
    }

    /**
     * Lasts only until the next connectBlueTooth, which sets bleSupported again for WL_1 and the
     * AIR protocols.
     */
    public static void setBleSupported(boolean need) {
        bleSupported = need;
    }

    /**
     * Posts 4098, so the search stops on the handler thread, which also shows a toast.
     */
    public void cancelSearch() {
        ErrorHandler.send(4098);
    }

    /**
     * The callback is not cleared after a reply, so every later 8202 reply also reaches it.
     */
    public void clearHistory(ClearHistoryCallback callback) {
        clearHistoryCallback = callback;
        MeterCommand.clearHistory();
    }

    /**
     * Order matters. The search is stopped while its scanner still exists, release stops the
     * timers and closes the transports, and the receiver is unregistered last. Exceptions are only
     * printed.
     */
    public void close() {
        try {
            if (isSearching()) {
                stopSearching();
            }
            release();
            // The static instance is cleared, so the next getBlueToothInstance builds a new handler
            // with new timers. A second close makes unregisterReceiver throw; the catch below
            // absorbs it.
            instance = null;
            appContext.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
           System.out.println("Handler close :"+e);
        }
    }

    /**
     * bleSupported is derived from the protocol. For WL_1 it copies useBle. For WL_WEIXIN_AIR and
     * TRUE_METRIX_AIR it is true. Other versions keep the previous value. The device and this flag
     * are handed to DeviceManager2, and 4107 does the connect on the handler thread.
     */
    public void connectBlueTooth(BluetoothDevice device,
                                 ConnectCallback connectCallback, ProtocolVersion protocolVersion) {
        if (ProtocolVersion.WL_WEIXIN == protocolVersion) {
            return;
        }

        this.connectCallback = connectCallback;
        boolean original = false;
        reconnectPending = false;
        AppConfig.protocolVersion = protocolVersion;
        ProtocolManager.setProtocol(AppConfig.protocolVersion);
        if (AppConfig.protocolVersion == ProtocolVersion.WL_WEIXIN) {
            bleSupported = original;
        } else if (AppConfig.protocolVersion == ProtocolVersion.WL_1) {
            original = useBle;
            bleSupported = original;
        } else if (AppConfig.protocolVersion == ProtocolVersion.WL_WEIXIN_AIR
                || AppConfig.protocolVersion == ProtocolVersion.TRUE_METRIX_AIR) {
            bleSupported = true;
        }
        DeviceManager2.setDevice(device, -10, bleSupported);
        ErrorHandler.send(4107);
    }

    /**
     * Posts 4103, which clears connectedAddress so the drop that follows is not treated as a
     * reason to reconnect.
     */
    public void disconnectDevice() {
        ErrorHandler.send(4103);
    }

    /**
     * Codes 4096–4108 drive the connection, 8192–8210 carry meter traffic and replies, and
     * 32768–32770 are timer ticks. Every case returns, so no case falls through.
     */
    @Override
    public void handleMessage(Message msg) {
        int msg_what = msg.what;
        byte[] data;
        int msgarg;
        Bundle bundle;
        BloodSugarData bloodSugarData;
        switch (msg_what) {
            case 4096:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_START_SEARCH");
                try {
                    // Clearing the address means a drop during or after this search cannot
                    // schedule a reconnect to the old device.
                    connectedAddress = null;
                    reconnectPending = false;
                    startSearching();
                    return;
                } catch (Exception e) {
                    System.out.println("Hud_MainMsg MSG_CONNECTION_START_SEARCH:" + e);
                    return;
                }
            case 4097:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_STARTED");
                ToastUtil.cancel();
                ToastUtil.show(appContext, "开始搜索设备");
                return;
            case 4098:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_CANCEL_SEARCH");
                stopSearching();
                ToastUtil.cancel();
                ToastUtil.show(appContext, "取消搜索");
                return;
            // The found device arrives as a Serializable under the key "msgarg". It is passed on
            // only when both it and a search callback exist.
            case 4099:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_SHOW_NEW_DEVICE");
                bundle = msg.getData();
                if (bundle != null) {
                    BlueToothInfo ble_device = new BlueToothInfo();
                    ble_device = (BlueToothInfo) bundle.getSerializable("msgarg");
                    if (ble_device != null && searchCallback != null) {
                        searchCallback.onBlueToothSeaching(ble_device);
                        return;
                    }
                    return;
                }
                return;
            case 4100:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_FINISH");
                // Acts only while still searching, so a finish after a cancel does not broadcast
                // STATE_NON again.
                if (isSearching()) {
                    stopSearching();
                    DeviceManager2.getDevice();
                    return;
                }
                return;
            case 4101:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_ERROR");
                // Feedback 17 is sent only if the state was CONNECTING or PAIRING.
                if (isConnecting()) {
                    notifyConnectFeedback(17);
                }
                if (bleSupported && useBle) {
                    bleConnection.disconnect();
                } else {
                    sinoConnection.disconnect();
                }
                broadcastConnectState(ConnectState.STATE_NON);
                // A previously connected device is retried through the secondTimer tick. Without a
                // known address, the handler only shows a toast.
                if (connectedAddress != null) {
                    reconnectPending = true;
                    secondTimer.setCount(0);
                    return;
                }
                ToastUtil.cancel();
                ToastUtil.show(appContext, "连接异常，重新搜索！");
                return;
            case 4102:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_CONNECTED");
                // Classic path only. The read and write loops start once the socket is connected.
                sinoConnection.startReading();
                sinoConnection.startWriting();
                return;
            case 4103:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_DISCONNECT_DEVICE");
                // Sets connectState to DISCONNECTING. When case 4104 later arrives,
                // isDisconnecting then holds and the transport is closed.
                broadcastConnectState(ConnectState.STATE_DISCONNECTING);
                ToastUtil.cancel();
                ToastUtil.show(appContext, "断开连接......");
                if (bleSupported && useBle) {
                    bleConnection.disconnect();
                } else {
                    sinoConnection.disconnect();
                }
                connectedAddress = null;
                reconnectPending = false;
                return;
            // Trace for an unexpected drop while connected: connectedAddress is set, so the state
            // becomes DISCONNECTING, reconnectPending is set and the secondTimer count is zeroed.
            // The transport is then closed and NON is broadcast. After a 4103 disconnect the
            // address is null, so only the close and the NON broadcast happen.
            case 4104:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_DEVICE_DISCONNECTED");
                // The toast is skipped when the state is already idle.
                if (connectState != ConnectState.STATE_NON) {
                    ToastUtil.cancel();
                    ToastUtil.show(appContext, "SN已断开连接！");
                }
                if (connectedAddress != null) {
                    Logger.log("SN_MainHandler", "MSG_CONNECTION_DEVICE_DISCONNECTED connected_device_address != null");
                    connectState = ConnectState.STATE_DISCONNECTING;
                    if (bleSupported && useBle) {
                        bleConnection.disconnect();
                    } else {
                        sinoConnection.disconnect();
                    }
                    reconnectPending = true;
                    secondTimer.setCount(0);
                }
                if (isDisconnecting()) {
                    if (bleSupported && useBle) {
                        bleConnection.close();
                    } else {
                        sinoConnection.close();
                    }
                }
                broadcastConnectState(ConnectState.STATE_NON);
                return;
            // Marks the link usable. It stores the address for later reconnects, clears both
            // pending flags, sends feedback 16 (which releases the connect callback) and zeroes
            // all three timer counts.
            case 4105:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_START_COM");
                broadcastConnectState(ConnectState.STATE_CONNECTED);
                connectedAddress = DeviceManager2.getDevice().getAddress();
                ToastUtil.cancel();
                ToastUtil.show(appContext, "已连接 ： " + DeviceManager2.getDevice().getName());
                connectingPending = false;
                reconnectPending = false;
                notifyConnectFeedback(16);
                fastTimer.setCount(0);
                secondTimer.setCount(0);
                autoTimer.setCount(0);
                return;
            case 4106:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_PAIR_FAILED");
                // Unlike the other cases, both transports are null-checked here, and no state
                // broadcast follows.
                if (bleSupported && useBle) {
                    if (bleConnection != null) {
                        bleConnection.disconnect();
                    }
                } else if (sinoConnection != null) {
                    sinoConnection.disconnect();
                }
                return;
            case 4107:
                Logger.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_DEVICE");
                // Stopping the search also broadcasts STATE_NON. The CONNECTING broadcast below is
                // sent only when a connect callback is waiting or, on the BLE path, when
                // reconnecting to a previously connected device.
                stopSearching();
                if (DeviceManager2.getDevice() == null) {
                    ToastUtil.cancel();
                    ToastUtil.show(appContext, "未找到目标SN MAC地址，请重试!");
                    return;
                } else if (!DeviceManager2.isBleDevice()) {
                    if (sinoConnection == null) {
                        return;
                    }
                    if (connectCallback != null) {
                        broadcastConnectState(ConnectState.STATE_CONNECTING);
                    }
                    sinoConnection.connect(DeviceManager2.getDevice());
                    return;
                } else if (useBle) {
                    if (connectCallback != null || connectedAddress != null) {
                        broadcastConnectState(ConnectState.STATE_CONNECTING);
                    }
                    // With the timer count zeroed, the secondTimer tick turns this into a connect
                    // error (4101) if the state is still connecting after more than 15 counts.
                    connectingPending = true;
                    secondTimer.setCount(0);
                    bleConnection.connect(DeviceManager2.getDevice().getAddress());
                    return;
                } else {
                    broadcastConnectState(ConnectState.STATE_UNSUPPORT);
                    return;
                }
            // Cancels the connect timeout. The null check covers ticks or messages that arrive
            // after close stopped the timers.
            case 4108:
                connectingPending = false;
                if (secondTimer == null) {
                    return;
                }
                secondTimer.setCount(0);
                return;
            case 8192:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_SEND_COMMAND:"
                        + msg.getData().getByteArray("msgbuf"));
                // Only when logging is enabled. The frame is logged with the fixed prefix, then
                // the payload hex, then one checksum byte computed over the whole payload.
                if (AppConfig.isLogEnabled()) {
                    data = msg.getData().getByteArray("msgbuf");
                    String byte2hicStr = HexUtil.toHexString(data);
                    byte[] data2 = new byte[1];
                    data2[0] = HexUtil.checksum(data, 0, data.length);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("SN:send 0x534E");
                    stringBuilder.append(byte2hicStr.toString());
                    stringBuilder.append(HexUtil.toHexString(data2));
                    Logger.log("SN_MainHandler", stringBuilder.toString());
                    return;
                }
                return;
            case 8193:
                if (AppConfig.isLogEnabled()) {
                    data = msg.getData().getByteArray("msgbuf");
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("SN:receive 0x534E");
                    stringBuilder2.append(HexUtil.toHexString(data).toString());
                    Logger.log("SN_MainHandler", stringBuilder2.toString());
                    return;
                }
                return;
            case 8194:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_REQUEST_HUD_VERSION");
                return;
            // Alternating messages turn auto-send on and off. Turning it on also zeroes the
            // fastTimer count.
            case 8196:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_AUTO_SEND_COMMAND");
                if (autoSendFlag) {
                    autoSendFlag = false;
                    return;
                } else if (fastTimer != null) {
                    fastTimer.setCount(0);
                    autoSendFlag = true;
                    return;
                } else {
                    return;
                }
            case 8197:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_ISCONNECT_COMMAND");
                msg.getData().getInt("msgarg");
                return;
            case 8198:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND");
                // The reading must be present, because its time, value and temperature are read
                // for the log before any callback runs.
                bloodSugarData = (BloodSugarData) msg.getData().getSerializable("msgarg");
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(bloodSugarData.getCreatTime().toLocaleString());
                stringBuilder4.append(":");
                stringBuilder4.append(String.valueOf(bloodSugarData.getBloodSugarValue()));
                stringBuilder4.append("温度：");
                stringBuilder4.append(String.valueOf(bloodSugarData.getTemperature()));
                Logger.log("SN_MainHandler", stringBuilder4.toString());
                // A pending one-shot request gets the value together with status 3. Otherwise the
                // registered receiver does, and it is kept.
                if (currentDataCallback != null) {
                    currentDataCallback.onReceiveSucess(bloodSugarData);
                    currentDataCallback.onStatusChange(3);
                    currentDataCallback = null;
                    return;
                } else if (bloodSugarReceiver != null) {
                    bloodSugarReceiver.onReceiveSucess(bloodSugarData);
                    bloodSugarReceiver.onStatusChange(3);
                    return;
                } else {
                    return;
                }
            case 8199:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND");
                return;
            case 8200: {
                // Under TRUE_METRIX_AIR the reply is an Integer result for requestSetDate. The
                // date callback is kept for later replies.
                if (AppConfig.protocolVersion == ProtocolVersion.TRUE_METRIX_AIR) {
                    int result = (Integer) msg.getData().get("msgarg");
                    if (dateCallback != null) {
                        dateCallback.onTimeSetCmdFeedback(result);
                    }
                    return;
                }
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_TIMER_SET_COMMAND");
                byte[] timeBuf = msg.getData().getByteArray("msgbuf");
                // the meter reports the year as an offset from 2000 and a 1-based month
                int year = (timeBuf[0] & 0xff) + 100;
                int month = (timeBuf[1] & 0xff) - 1;
                int day = timeBuf[2] & 0xff;
                int hour = timeBuf[3] & 0xff;
                int minute = timeBuf[4] & 0xff;
                int second = timeBuf[5] & 0xff;
                // The deprecated Date constructor counts years from 1900 and months from 0. A year
                // byte of 5 becomes 105, and a month byte of 1 becomes 0.
                Date date = new Date(year, month, day, hour, minute, second);
                if (timeBuf != null && timeSetCallback != null) {
                    timeSetCallback.onTimeSetCmdFeedback(date);
                    timeSetCallback = null;
                }
                return;
            }
            case 8201:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_READID_COMMAND");
                return;
            case 8202:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND");
                // A missing argument reads as 0.
                msgarg = msg.getData().getInt("msgarg", 0);
                if (clearHistoryCallback != null) {
                    clearHistoryCallback.onCmdFeedback(msgarg);
                    return;
                }
                return;
            case 8203:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_MODIFY_CODE_COMMAND");
                // One-shot: the callback is cleared after its first reply.
                byte code = msg.getData().getByte("msgarg", (byte) 0);
                if (modifyCodeCallback != null) {
                    modifyCodeCallback.onModifyCodeCmdFeedback(code);
                    modifyCodeCallback = null;
                    return;
                }
                return;
            case 8204:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND");
                // Argument 0 broadcasts meter state 255 with status 5. Argument 1 broadcasts 254
                // with status 4. Other values do nothing. shutDownMC posts this code with no data,
                // so getInt falls back to 0 and takes the first branch.
                msgarg = msg.getData().getInt("msgarg", 0);
                if (msgarg == 0) {
                    broadcastMcState(255);
                    if (bloodSugarReceiver != null) {
                        bloodSugarReceiver.onStatusChange(5);
                        return;
                    }
                    return;
                } else if (msgarg == 1) {
                    broadcastMcState(254);
                    if (bloodSugarReceiver != null) {
                        bloodSugarReceiver.onStatusChange(4);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 8205:
                // Every error code is broadcast. Code 16 also starts a user-style disconnect
                // through 4103.
                msgarg = msg.getData().getInt("msgarg", 255);
                broadcastErrorState(msgarg);
                if (msgarg == 16) {
                    ErrorHandler.send(4103);
                }
                return;
            case 8206:
                bloodSugarData = (BloodSugarData) msg.getData().getSerializable("msgarg");
                // A record is acknowledged with confirmData only after a receiver has taken it.
                // With no receiver registered, nothing is confirmed.
                if (bloodSugarReceiver != null) {
                    bloodSugarReceiver.onReceiveSyncData(bloodSugarData);
                    MeterCommand.confirmData(bloodSugarData.getDataNum());
                }
                return;
            case 8207:
                broadcastMcState(1);
                if (bloodSugarReceiver != null) {
                    bloodSugarReceiver.onStatusChange(1);
                    return;
                }
                return;
            case 8208:
                broadcastMcState(2);
                if (bloodSugarReceiver != null) {
                    bloodSugarReceiver.onStatusChange(2);
                    return;
                }
                return;
            case 8209:
                // Set before the thread starts, so the autoTimer tick cannot start a second
                // SyncTask in the meantime.
                autoSyncing = true;
                new Thread(new SyncTask(this)).start();
                return;
            case 8210:
                Logger.log("SN_MainHandler", "MSG_COMMUNICATION_DEVICES_BATTERY");
                // Relies on requestBattery having set batteryCallback beforehand.
                int battery = msg.getData().getInt("msgarg");
                batteryCallback.onBatteryCallBack(battery);
                return;
            case 32768:
                if (fastTimer != null) {
                    // msg_what is reused to hold the timer count.
                    msg_what = fastTimer.getCount();
                    if (autoSendFlag) {
                        Logger.log("SN_MainHandler", "MSG_TIMER_TICK_200MS.autoSend");
                        if (msg_what >= 1000) {
                            fastTimer.setCount(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 32769:
                if (secondTimer != null) {
                    msg_what = secondTimer.getCount();
                    // The search timeout applies only when autoConnectFlag is set. With
                    // searchTimeout 3, the search stops on the first tick whose count is above 3.
                    if (isSearching() && autoConnectFlag && ((long) msg_what) > ((long) searchTimeout)) {
                        Logger.log("SN_MainHandler", "MSG_TIMER_TICK_1S.AutoConnect");
                        autoConnectFlag = false;
                        stopSearching();
                        secondTimer.setCount(0);
                    }
                    if (reconnectPending && connectedAddress != null) {
                        // A retry fires on a tick whose count is a multiple of 5 and below 3600.
                        // The count was zeroed when the link dropped.
                        if (msg_what % 5 == 0 && msg_what < 3600) {
                            Logger.log("SN_MainHandler", "MSG_TIMER_TICK_1S.Reconnect");
                            ErrorHandler.send(4107);
                            reconnectPending = false;
                            secondTimer.setCount(0);
                        }
                    }
                    if (connectingPending && isConnecting() && ((long) msg_what) > 15) {
                        Logger.log("SN_MainHandler", "MSG_TIMER_TICK_1S.Connecting");
                        ErrorHandler.send(4101);
                        connectingPending = false;
                        secondTimer.setCount(0);
                        return;
                    }
                    return;
                }
                return;
            case 32770:
                if (autoTimer != null) {
                    msg_what = autoTimer.getCount();
                    // A sync starts when SyncTask has pending data, none is running and the count
                    // is above 9. The count then restarts from zero.
                    if (SyncTask.getPendingData() != null && !autoSyncing && msg_what > 9) {
                        autoTimer.setCount(0);
                        ErrorHandler.send(8209);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public boolean isBlueToothEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isConnected() {
        return connectState == ConnectState.STATE_CONNECTED;
    }

    /**
     * Pairing counts as connecting, both here and for the 15-count connect timeout.
     */
    public boolean isConnecting() {
        return connectState == ConnectState.STATE_CONNECTING || connectState == ConnectState.STATE_PAIRING;
    }

    public boolean isDisconnecting() {
        return connectState == ConnectState.STATE_DISCONNECTING;
    }

    public boolean isIdleState() {
        return connectState == ConnectState.STATE_NON;
    }

    public boolean isSearching() {
        return connectState == ConnectState.STATE_SEARCHING;
    }

    public boolean isUnSupport() {
        return connectState == ConnectState.STATE_UNSUPPORT;
    }

    /**
     * Ignored under the AIR protocols: no command is sent and the callback is never called.
     */
    public void modifyCode(byte code, ModifyCodeCallback callBack) {
        if (AppConfig.protocolVersion.equals(ProtocolVersion.TRUE_METRIX_AIR)
                || AppConfig.protocolVersion.equals(ProtocolVersion.WL_WEIXIN_AIR)) {
            return;
        }
        modifyCodeCallback = callBack;
        MeterCommand.modifyCode(code);
    }

    /**
     * One-shot: case 8198 calls it once and then clears it.
     */
    public void readCurrentTestData(BloodSugarDataCallback<BloodSugarData> callBack) {
        currentDataCallback = callBack;
        MeterCommand.readCurrentData();
    }

    public void readHistoryDatas(HistoryDataCallback<ArrayList<BloodSugarData>> callBack) {
        historyCallback = callBack;
        MeterCommand.readHistory();
    }

    /**
     * Static, so it also serves later handler instances. initializeWithProtocol resets it to null.
     */
    public void registerReceiveBloodSugarData(BloodSugarDataCallback<BloodSugarData> callBack) {
        bloodSugarReceiver = callBack;
    }

    public void requestAllRecord() {
        RecordCommand.requestAllRecord();
    }

    public void requestBattery(BatteryCallback callBack) {
        batteryCallback = callBack;
        RecordCommand.requestBattery();
    }

    public void requestFirstRecord() {
        RecordCommand.requestFirstRecord();
    }

    public void requestLastRecord() {
        RecordCommand.requestLastRecord();
    }

    /**
     * The command is sent before the callback is stored. Its reply is routed to dateCallback only
     * under TRUE_METRIX_AIR (case 8200).
     */
    public void requestSetDate(DateSetCallback callBack) {
        RecordCommand.requestSetDate();
        dateCallback = callBack;
    }

    public void searchAndConnectDeviceWithMacAddress(String macAddress) {
    }

    public void searchBlueToothDevice(SearchCallback<BlueToothInfo> callBack) {
        searchCallback = callBack;
        searchTimeout = 3;
        restartSearch();
    }

    /**
     * The timeout is compared with secondTimer counts and takes effect only while autoConnectFlag
     * is set.
     */
    public void searchBlueToothDevice(SearchCallback<BlueToothInfo> callBack, int timeout) {
        searchCallback = callBack;
        searchTimeout = timeout;
        restartSearch();
    }

    /**
     * Only stores the callback and sends no command. The next non-TRUE_METRIX_AIR 8200 reply goes
     * to it.
     */
    public void setMCTime(TimeSetCallback callBack) {
        if (AppConfig.protocolVersion.equals(ProtocolVersion.TRUE_METRIX_AIR)) {
            return;
        }
        timeSetCallback = callBack;
    }

    /**
     * Ignored under TRUE_METRIX_AIR. Otherwise the callback gets the date decoded from the meter's
     * 8200 reply and is then cleared.
     */
    public void setMCTime(Date date, TimeSetCallback callBack) {
        if (AppConfig.protocolVersion.equals(ProtocolVersion.TRUE_METRIX_AIR)) {
            return;
        }
        timeSetCallback = callBack;
        MeterCommand.setTime(date);
    }

    /**
     * The 8204 message carries no argument, so it broadcasts the shut-down state 255 before the
     * meter answers.
     */
    public void shutDownMC() {
        ErrorHandler.send(8204);
        MeterCommand.shutDown();
    }

    /**
     * Unlike cancelSearch, this stops the search directly on the caller's thread, without a toast.
     */
    public void stopSearch() {
        stopSearching();
    }

    public void unRegisterReceiveBloodSugarData() {
        bloodSugarReceiver = null;
    }
}
