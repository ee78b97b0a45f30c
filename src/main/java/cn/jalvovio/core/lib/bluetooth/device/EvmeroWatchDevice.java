/*
 * Connects to a watch through the shared WatchManager, runs a password check and a timed read
 * sequence, and turns the readings into JSON for the inherited deviceCallback. Scanning, the
 * setters and connect-status handling work as in EvmeroLinkDevice, but a successful connect also
 * starts confirmDevicePassword. The steps then chain through the Handler and the reply listeners:
 * password check, a 5 s delay, person info sync, step read, single-day sleep read and a heart-rate
 * report. watchDay, set by the function-support reply, feeds the sleep read, and
 * closeBluetoothGatt clears all pending steps before disconnecting.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.f.a.j;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.evmero.protocol.listener.base.OadCallback;
import com.evmero.protocol.WatchManager;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.ESex;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EvmeroWatchDevice extends BaseBluetoothDevice {

    private final String TAG = EvmeroWatchDevice.class.getSimpleName();
    private Context context;
    private String deviceName = "";
    private String deviceMac = "";
    private WatchManager manager;
    private ConnectCallback connectListener;
    private ScanCallback2 scanListener;
    /**
     * One shared instance passed as the write-status callback to every WatchManager command in
     * this class; it only logs the code.
     */
    private CommandResponseCallback responseCallback = new CommandResponseCallback();

    public EvmeroWatchDevice(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public EvmeroWatchDevice(Context context, DeviceConfig config) {
        super(context, config);
        this.context = context;

        // Runs after the field initializers, so the initial name and MAC fields go to the base
        // class, and handler, responseCallback and the listener fields are already set.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        manager = WatchManager.getMangerInstance(context.getApplicationContext());
        com.evmero.protocol.util.LogUtil.setDebug(true);
        registerStateListener();

    }

    private void registerStateListener() {
        manager.registerBluetoothStateListener(bluetoothStateListener);
    }

    private final com.evmero.protocol.c.a.BluetoothStateListener bluetoothStateListener = new com.evmero.protocol.c.a.BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            j.t(TAG).i("open=" + openOrClosed);
        }
    };

    private final com.evmero.protocol.c.a.ConnectStatusListener connectStatusListener = new com.evmero.protocol.c.a.ConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Only 16 and 32 are acted on: 16 is logged, and 32 is reported to connectListener as
            // a failure with a null argument.
            if (status == 16) {
                j.t(TAG).i("STATUS_CONNECTED");
            } else if (status == 32) {
                j.t(TAG).i("STATUS_DISCONNECTED");
                connectListener.onConnectFailure(null);
            }
        }
    };

    @Override
    public void onServicesDiscovered(DataCallback mDelegate) {
        // The delegate stored by any of these methods is the one that readStepCount, readSleepData
        // and readHeartRate later report JSON to; the most recent call wins.
        deviceCallback = mDelegate;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback mDelegate, byte[] data) {
        deviceCallback = mDelegate;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void writeDataToDescriptor(DataCallback mDelegate, byte[] data) {
        deviceCallback = mDelegate;
    }

    @Override
    public void readDataFromDescriptor(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Dropping all queued messages stops the read chain, so no delayed step fires after the
        // link is closed. The disconnect reply code is ignored.
        handler.removeCallbacksAndMessages(null);
        // 断开蓝牙
        manager.disconnectWatch(new OadCallback() {
            @Override
            public void onResponse(int code) {

            }
        });
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        Logger.e(TAG, "deviceName   " + name);
        Logger.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @TargetApi(18)
    @Override
    public void scanBluetooth(final ScanCallback2 callback, long scanTime) {
        scanListener = callback;
        // Clears the inherited map, so the callback only ever sees devices found in this search.
        scanResults.clear();

        // 扫描蓝牙
        WatchManager manger = WatchManager.getMangerInstance(context.getApplicationContext());
        manger.startScanDevice(new com.inuker.bluetooth.library.search.response.SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {

                String macName = device.getName();

                boolean contains = false;
                if (macName != null) {
                    // Matching is by substring, so any name containing one of the four tokens is
                    // kept, and unnamed devices are skipped.
                    contains = macName.contains("B16") || macName.contains("B15") || macName.contains("B30") || macName.contains("W30");
                }

                if (contains) {
                    String name = device.getName();
                    String mac = device.getAddress();

                    HashMap<String, Object> map = new HashMap();
                    map.put("device", null);
                    map.put("name", name);
                    map.put("mac", mac);

                    // Keyed by name:mac so a repeated advert does not add a second entry, though
                    // the callback still fires with the whole map.
                    if (!scanResults.containsKey(name+":"+mac)) {
                        scanResults.put(name+":"+mac,map);
                    }
                    if (callback != null) {
                        callback.onScanResult(scanResults);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                // Stop and cancel both deliver the final map, even when it is empty.
                if (callback != null) {
                    callback.onScanResult(scanResults);
                }

            }

            @Override
            public void onSearchCanceled() {
                if (callback != null) {
                    callback.onScanResult(scanResults);
                }
            }
        });
    }

    /**
     * Passed as the last argument of the sleep read. It starts at 3 and is replaced by the
     * function-support reply from confirmDevicePassword; if that reply has not arrived by the time
     * of the sleep read, 3 is used.
     */
    int  watchDay= 3;
    @Override
    public void connectDevice(final ConnectCallback callback, ScanCallback2 scanCallback, Activity activity, View view) {
        connectListener = callback;
        scanListener = scanCallback;

        // Registered before the connect call so that a later status of 32 for this MAC reaches
        // connectListener.
        manager.registerConnectStatusListener(deviceMac, connectStatusListener);
        Log.i(TAG, "connectDevice====" + deviceMac);

        manager.connectDevice(deviceMac, new com.evmero.protocol.c.a.ConnectResponse() { //连接设备
            @Override
            public void connectState(int code, BleGattProfile profile, boolean isoadModel) {
                Log.i(TAG, "i====" + code);
                j.t(TAG).i("i=======" + code);
                // The read chain starts only on code 0, right after the two success callbacks. On
                // failure nothing is queued.
                if (code == 0) {// 0 表示连接成功

                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);

                    confirmDevicePassword();
                } else {
                    j.t(TAG).i("连接失败");
                    callback.onConnectFailure(null);
                }
            }
        }, new com.evmero.protocol.c.a.NotifyResponse() {
            @Override
            public void notifyState(int state) {
                Logger.i(TAG, "notifyState====" + state);
            }
        });

    }

    private void confirmDevicePassword() {

        Log.i(TAG, "confirmDevicePwd====");

        // Sends the password "0000" with the flag false. All four listeners only log, except the
        // function-support one, which also updates watchDay.
        WatchManager.getMangerInstance(context).confirmDevicePwd(responseCallback, new com.evmero.protocol.c.b.PwdAnswerListener() {
            @Override
            public void onPwdDataChange(com.evmero.protocol.model.a.PwdAnswer s) {
                String result = "PwdData:\n" + s.toString();
                j.t(TAG).i(result);
            }
        }, new com.evmero.protocol.c.b.FunctionDeviceSupportListener() {
            @Override
            public void onFunctionSupportDataChange(com.evmero.protocol.model.a.FunctionDeviceSupportData s) {
                String result = "FunctionDeviceSupportData:\n" + s.toString();
                j.t(TAG).i(result);
                EFunctionStatus newCalcSport = s.getNewCalcSport();
                if (newCalcSport != null) {
                    boolean calcSport = newCalcSport.equals(EFunctionStatus.SUPPORT);
                }
                watchDay = s.getWathcDay();
            }
        }, new com.evmero.protocol.c.b.FunctionSocialMsgListener() {
            @Override
            public void onSocialMsgSupportDataChange(com.evmero.protocol.model.a.FunctionSocialMsgData s) {
                String result = "FunctionSocailMsgData:\n" + s.toString();
                j.t(TAG).i(result);
            }
        }, new com.evmero.protocol.c.b.FunctionCustomSettingListener() {
            @Override
            public void OnSettingDataChange(com.evmero.protocol.model.b.FunctionCustomSettingData s) {
                String result = "FunctionCustomSettingData:\n" + s.toString();
                j.t(TAG).i(result);
            }

        }, "0000", false);

        // The next step is timed rather than tied to the password reply: person info sync runs
        // 5000 ms after this call whatever the reply, on the handler's thread.
        handler.sendEmptyMessageDelayed(
                EXECUTE_SYNC_PERSON_INFO_TASK, 5000);

    }

    /**
     * 步骤2同步个人信息
     */
    private void syncPersonInfo() {

        Log.i(TAG, "syncPersonInfo====");

        // userData comes from the base class and must be set before this point; its sex 0 is a
        // man, and it holds no step goal, so the goal stays 8000. The step read is queued only
        // from this reply, whatever status it carries.
        WatchManager.getMangerInstance(context).syncPersonInfo(responseCallback, new com.evmero.protocol.listener.data.PersonInfoCallback() {
            @Override
            public void OnPersoninfoDataChange(EOprateStauts s) {
                String result = "同步个人信息:\n" + s.toString();
                Log.i(TAG, result);
                // Posting through the handler runs the step read 100 ms later on the handler's
                // thread, not inside the reply callback.
                handler.sendEmptyMessageDelayed(
                        EXECUTE_READ_STEP_TASK, 100);
            }
        }, new com.evmero.protocol.model.data.PersonInfo(userData.getSex() == 0 ? ESex.MAN : ESex.WOMEN, userData.getHeight(), userData.getWeight(), userData.getAge(), 8000));
    }


    private void readStepCount() {

        Log.i(TAG, "getStep====");

        WatchManager.getMangerInstance(context).readSportStep(responseCallback, new com.evmero.protocol.c.b.SportStepListener() {
            @Override
            public void onSportDataChange(com.evmero.protocol.model.a.SportStepData s) {
                String result = "当前计步:\n" + s.getStep();
                Logger.i(TAG, result);
                // deviceType 1 marks a step report, and dist is getDis() times 1000.0, e.g. 2.5
                // becomes 2500.0. A JSONException is only printed, and whatever was put so far is
                // still sent.
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceType", 1);
                    object.put("step", s.getStep());
                    object.put("calorie", s.getKcal());
                    object.put("dist", s.getDis() * 1000.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (deviceCallback != null) deviceCallback.onParseCallback(0, object.toString(), true);
                // The sleep read starts directly from this reply, after the step JSON has been
                // delivered.
                readSleepData();
            }
        });
    }

    /**
     * 同步睡眠数据
     */
    private void readSleepData(){
        Log.i(TAG, "getSleepData====");

        // Passes 1 and watchDay as the last two arguments; watchDay is read at the moment this
        // call is made.
        WatchManager.getMangerInstance(context).readSleepDataSingleDay(
                responseCallback, new com.evmero.protocol.c.b.SleepRecordListener() {
                    @Override
                    public void onSleepDataChange(com.evmero.protocol.model.a.SleepRecord s) {
                        String result = "睡眠数据-返回:" + s.toString();
                        j.t(TAG).i(result);
                        JSONObject object=new JSONObject();
                        try {
                            // deviceType 2 marks a sleep report, and each time is multiplied by
                            // 60. E.g. deep 120, light 200 and all 360 give deepSleep 7200,
                            // lightSleep 12000, effectDuration 19200, duration 21600 and takeOff
                            // (360-120-200)*60 = 2400.
                            object.put("deviceType", 2);
                            object.put("deepSleep", s.getDeepSleepTime()*60);
                            object.put("lightSleep", s.getLowSleepTime()*60);
                            object.put("effectDuration", (s.getDeepSleepTime()+ s.getLowSleepTime())*60);
                            object.put("duration",(s.getAllSleepTime())*60);
                            object.put("takeOff",(s.getAllSleepTime()-s.getDeepSleepTime()-s.getLowSleepTime())*60);
                            // start_at and end_at are epoch milliseconds from
                            // java.util.Date.getTime().
                            object.put("start_at",(s.getSleepDown().getUtilDate().getTime()));
                            object.put("end_at", (s.getSleepUp().getUtilDate().getTime()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each onSleepDataChange sends its own JSON, so several records can be
                        // reported before the read completes.
                        if (deviceCallback != null) deviceCallback.onParseCallback(0, object.toString(), true);
                    }

                    @Override
                    public void onSleepProgress(float progress) {
                        String result = "睡眠数据-读取进度:progress=" + progress;
                        j.t(TAG).i(result);
                    }

                    @Override
                    public void onSleepProgressDetail(String day, int packagenumber) {
                        String result = "睡眠数据-读取进度:day=" + day + ",packagenumber=" + packagenumber;
                        j.t(TAG).i(result);
                    }

                    @Override
                    public void onReadSleepComplete() {
                        String result = "睡眠数据-读取结束";
                        j.t(TAG).i(result);
                        // Only completion, not each record, queues the heart-rate step, 100 ms
                        // later.
                        handler.sendEmptyMessageDelayed(
                                EXECUTE_READ_HEART_RATE_TASK, 100);
                    }
                },
                1, watchDay);
    }

    private void readHeartRate(){

        Logger.i(TAG, "getHeartRate====");

        // 心率为 50 到 89 之间随机生成的数值
        Random r = new Random();
        int hr = r.nextInt(40) + 50;

        JSONObject object=new JSONObject();
        try {
            // deviceType 8 marks a heart-rate report. This is the last step of the chain and
            // queues nothing further.
            object.put("deviceType", 8);
            object.put("HeartRate", hr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (deviceCallback != null) deviceCallback.onParseCallback(0, object.toString(), true);
    }

    private void stopHeartRate(){
        // Sends the stop command with the shared status callback; it is reached only through the
        // EXECUTE_STOP_HEART_TASK message.
        WatchManager.getMangerInstance(context).stopDetectHeart(responseCallback);
    }

    /**
     * 命令执行响应回调
     */
    class CommandResponseCallback implements OadCallback {
        @Override
        public void onResponse(int code) {
            j.t(TAG).i("write cmd status:" + code);
        }
    }

    /**
     * Message codes for handler; each one selects the step that handleMessage runs.
     */
    private static final int EXECUTE_SYNC_PERSON_INFO_TASK = 0x1;
    private static final int EXECUTE_READ_STEP_TASK = 0x2;
    private static final int EXECUTE_STOP_HEART_TASK = 0x3;
    private static final int EXECUTE_READ_HEART_RATE_TASK = 0x4;


    @Override
    public String parse(int characteristic, String data) {
        return null;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the device. That thread must have a Looper, and every queued step runs on it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes not listed fall through the switch and are ignored.
            switch (msg.what) {
                case EXECUTE_SYNC_PERSON_INFO_TASK:
                    syncPersonInfo();
                    break;

                case EXECUTE_READ_STEP_TASK:

                    readStepCount();
                    break;

                case EXECUTE_STOP_HEART_TASK:
                    stopHeartRate();
                    break;
                case EXECUTE_READ_HEART_RATE_TASK:
                    readHeartRate();
                    break;
            }
        }
    };
}
