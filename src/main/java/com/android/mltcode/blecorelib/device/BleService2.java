/*
 * Receives parsed events from a band-device controller and fans them out to registered app
 * objects. initializeManager gets a DeviceControl from BleManager2, makes this service its
 * callback target and returns it to the base service. Each device callback first does its own
 * work: logging, base-class hooks, updating the static connection flags or, for find-phone,
 * vibrating and playing a sound. It then looks up the list in listeners under its own method name
 * and calls a same-named method on each object through reflection. initialize registers a
 * Bluetooth on/off receiver that forwards state to bleDevice, and release unregisters it, so the
 * two calls must be paired.
 */
package com.android.mltcode.blecorelib.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.mltcode.blecorelib.BaseBleService;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.config.AppConfig;
import com.android.mltcode.blecorelib.util.BleLog;
import com.android.mltcode.blecorelib.util.BleUtil;
import com.android.mltcode.blecorelib.listener.BluetoothStateListener;
import com.android.mltcode.blecorelib.manager.BleDataCallback;
import com.android.mltcode.blecorelib.manager.BleManager2;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Implements BleDataCallback so the DeviceControl can call straight into the on... methods below;
 * most overrides run the BaseBleService version first and only then notify listeners.
 */
public class BleService2 extends BaseBleService implements BleDataCallback {





    /**
     * Assigned only in initializeManager and null until then, which is why the state receiver
     * checks it before forwarding.
     */
    private DeviceControl bleDevice;

    private String macAddress = "00:00:00:00";

    /**
     * Created in initialize and typed as LocalBinder, which adds nothing to ServiceBinder.
     */
    LocalBinder binder;

    /**
     * Key is the exact callback method name as spelled in this class, for example
     * "onNotRemindReceied"; the value lists objects that each must declare a public method with
     * that name and the same parameter types. A missing key gives a null list, and then the
     * callback notifies no one; list order is call order.
     */
    private HashMap<String, List<Object>> listeners = new HashMap<>();

    public static Boolean isBusy = false;
    /**
     * Static, so shared by every instance: set false on connect and true on link loss or
     * disconnect. It is not cleared on Bluetooth off.
     */
    public static Boolean isDisconnected = false;

    /**
     * While true, onDeviceDisconnected still runs the base handling but then returns early,
     * leaving isDisconnected and the listeners untouched.
     */
    public static boolean isClosing = false;
    /** 获取需管理的手环连接和数据类型。  */
    @Override
    protected BluetoothStateListener<BleDataCallback> initializeManager() {
        // Registering this service as the manager listener is what routes device events back into
        // the callbacks below; the same object is returned so the base service can treat it as its
        // Bluetooth state listener.
        bleDevice = BleManager2.getBleDevice().initBleDevice(context);
        bleDevice.setManagerListener(this);
        BleLog.i("BLEService", "initializeManager");
        return bleDevice;

    }

    @Override
    public void initialize(Context theContext) {
        // Base initialization runs first, before the binder is built and the receiver is
        // registered.
        super.initialize(theContext);
        binder = new LocalBinder();
        new AppConfig(theContext);
        //将Service注册为蓝牙状态的广播接收者。
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Only ACTION_STATE_CHANGED is in the filter, so stateReceiver sees only adapter on/off
        // transitions; release must undo this, and Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        theContext.registerReceiver(stateReceiver, filter);

    }

    @Override
    public void release() {
        super.release();
        // Guards the unregister step when no context is held.
        if(context!=null){
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * 当前全天心率数据 回调接口。
     *
     * @param isOpen    全天检测开关状态
     * @param alldayHR  全天心率数值
     */

    @Override
    public void onAlldayHeartrateReceived(SwithMode isOpen, int alldayHR) {
        BleLog.d("BLEService", "onAlldayHeartrateReceived");
        // Dispatch pattern repeated in every callback: getMethod matches public methods, inherited
        // ones included, by exact parameter types. A listener without such a method raises
        // NoSuchMethodException, which is printed before the loop moves to the next object. An
        // exception thrown inside a listener arrives wrapped in InvocationTargetException and is
        // also only printed, so one failing listener never stops the rest or reaches the device
        // layer.
        List<Object> list = listeners.get("onAlldayHeartrateReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // int.class is the primitive type, so a listener declaring the second
                    // parameter as Integer is not matched and is skipped.
                    Method method = c.getMethod("onAlldayHeartrateReceived", SwithMode.class, int.class);
                    method.invoke(o, isOpen, alldayHR);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前电池电量及充电状态 回调接口。
     *
     * @param batteryMode  当前充电状态
     * @param batteryPower 当前电池电量
     */
    @Override
    public void onBatteryReceived(BatteryMode batteryMode, int batteryPower) {
        BleLog.d("BLEService", "onBatteryReceived");
        List<Object> list = listeners.get("onBatteryReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // The listener must declare (BatteryMode, int) exactly; the boxed Integer form
                    // is not found.
                    Method method = c.getMethod("onBatteryReceived", BatteryMode.class, int.class);
                    method.invoke(o, batteryMode, batteryPower);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前绑定result
     */
    @Override
    public void onBindReceived(ResultMode result, String address) {
        // On SUCCESS the bonded handling, including the "onBonded" listeners, runs before any
        // "onBindReceived" listener. Every other result skips onBonded and goes straight to the
        // bind listeners.
        if (result == ResultMode.SUCCESS) {
            onBonded();
        }
        BleLog.d("BLEService", "onBindReceived");
        List<Object> list = listeners.get("onBindReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // address is passed through unchanged, so listeners receive whatever the
                    // device layer reported, null included.
                    Method method = c.getMethod("onBindReceived", ResultMode.class, String.class);
                    method.invoke(o, result, address);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 当前手环血氧检测数据数组。
     *
     * @param list 血氧测试数据数组。
     */
    @Override
    public void onBloodOxygenReceived(List<BloodOxygen> list) {
        BleLog.d("BLEService", "onBloodOxygenReceived");
        List<Object> callbacks = listeners.get("onBloodOxygenReceived");
        Class c;
        if (callbacks != null) {
            for (Object o : callbacks) {
                try {
                    c = o.getClass();
                    // Reflection sees erased generics, so the lookup is by List.class: a listener
                    // declaring ArrayList or another concrete type is not matched, while any
                    // List<...> parameter is.
                    Method method = c.getMethod("onBloodOxygenReceived", List.class);
                    method.invoke(o, list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前手环血压检测数据数组。
     *
     * @param list 血压测试数据数组。
     */
    @Override
    public void onBloodPressureReceived(List<BloodPressure> list) {
        BleLog.d("BLEService", "onBloodPressureReceived");
        List<Object> callbacks = listeners.get("onBloodPressureReceived");
        Class c;
        if (callbacks != null) {
            for (Object o : callbacks) {
                try {
                    c = o.getClass();
                    // Same erasure rule as the blood-oxygen callback: the listener parameter must
                    // be declared as List.
                    Method method = c.getMethod("onBloodPressureReceived", List.class);
                    method.invoke(o, list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设备绑定成功回调方法。
     */
    @Override
    public void onBonded() {
        // Called directly by the device layer and also from onBindReceived on a successful bind,
        // so a successful bind reaches these listeners through that path.
        super.onBonded();
        BleLog.d("BLEService", "onBonded");
        List<Object> list = listeners.get("onBonded");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // No-argument lookup; a listener method with any parameters does not match.
                    Method method = c.getMethod("onBonded");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前手环闹钟列表。
     *
     * @param clockList 闹钟数组。
     */
    @Override
    public void onClockReceived(List<Alarm> clockList) {
        BleLog.d("BLEService", "onClockReceived");
        List<Object> list = listeners.get("onClockReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // The lookup uses List.class, so the alarm list must be accepted as a plain
                    // List parameter.
                    Method method = c.getMethod("onClockReceived", List.class);
                    method.invoke(o, clockList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设备已连接回调。
     */
    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // Name and address are stored in the base service before listeners run, so a listener can
        // read them inside its onDeviceConnected. GetConnectedDevice is called once per field.
        super.setDeviceName(bleDevice.GetConnectedDevice().getName());
        super.setDeviceAddress(bleDevice.GetConnectedDevice().getAddress());

        // Cleared here so the static flag again reflects a live link after a disconnect or link
        // loss.
        isDisconnected = false;

        BleLog.d("BLEService", "onDeviceConnected");
        List<Object> list = listeners.get("onDeviceConnected");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onDeviceConnected");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设备已断开连接回调。
     */
    @Override
    public void onDeviceDisconnected() {
        // The base handling runs even while closing; only the flag update and listener
        // notification are skipped.
        super.onDeviceDisconnected();
        if (isClosing) return;
        isDisconnected = true;
        BleLog.d("BLEService", "onDeviceDisconnected");
        List<Object> list = listeners.get("onDeviceDisconnected");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onDeviceDisconnected");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 连接的设备不支持。
     */
    @Override
    public void onDeviceNotSupported() {
        // The base hook runs first; listeners receive no details about the device here.
        super.onDeviceNotSupported();
        BleLog.d("BLEService", "onDeviceNotSupported");
        List<Object> list = listeners.get("onDeviceNotSupported");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onDeviceNotSupported");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前菜单项列表。
     *
     * @param menuList 菜单项列表数据
     */
    @Override
    public void onDisplayItemsReceived(List<DisplayItem> menuList) {
        BleLog.d("BLEService", "onDisplayItemsReceived");
        List<Object> list = listeners.get("onDisplayItemsReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Display items also go through the List.class lookup.
                    Method method = c.getMethod("onDisplayItemsReceived", List.class);
                    method.invoke(o, menuList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 错误回调。
     *
     * @param Message 错误信息
     * @param code    错误号
     */
    @Override
    public void onError(String Message, int code) {

        // The base service sees the error before any listener does; Message and code are forwarded
        // unchanged.
        super.onError(Message, code);

        BleLog.d("BLEService", "onError");
        List<Object> list = listeners.get("onError");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // The listener needs exactly (String, int); the capitalized parameter name has
                    // no effect on matching.
                    Method method = c.getMethod("onError", String.class, int.class);
                    method.invoke(o, Message, code);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * 发现手机数据回调。<br/>
     * 用户获得手环“发现手机”命令后，可用此方法实现查找手机的功能。
     */
    @Override
    public void onFindPhoneReceived() {
        BleLog.d("BLEService", "onFindPhoneReceived");
        List<Object> list = listeners.get("onFindPhoneReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Listeners are notified before the phone starts alerting, so a slow listener
                    // delays the vibration and sound.
                    Method method = c.getMethod("onFindPhoneReceived");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // acquire with a timeout releases the lock by itself after 30000 ms. Under Android's
        // vibration-pattern rules the array alternates wait and vibrate times in ms: 2000 off and
        // 1000 on, five times, about 15 s in all. A repeat index of -1 plays the pattern once.
        wakeLock.acquire(30000);
        vibrator.vibrate(new long[]{2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000}, -1);

        try {
            // Any exception from the sound helper is printed and swallowed, so a playback failure
            // does not propagate back to the device layer after vibration has started.
            BleUtil.getUtil(context).playFind();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 手势识别开关设置 回调接口。
     *
     * @param isOpen               手势识别开关状态。
     * @param landscape_wristState 横屏显示开关状态。
     */
    @Override
    public void onGestureSwitchReceived(SwithMode isOpen, SwithMode landscape_wristState) {
        BleLog.d("BLEService", "onGestureSwitchReceived");
        List<Object> list = listeners.get("onGestureSwitchReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Two SwithMode parameters are matched by position: the first carries isOpen,
                    // the second landscape_wristState.
                    Method method = c.getMethod("onGestureSwitchReceived", SwithMode.class, SwithMode.class);
                    method.invoke(o, isOpen, landscape_wristState);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前心率警报设置回调接口。
     *
     * @param isSwitch         心率警报开关状态。
     * @param maximumHeartrate 设置的最大心率数值。
     */

    @Override
    public void onHeartrateAlarmReceived(SwithMode isSwitch, int maximumHeartrate) {
        BleLog.d("BLEService", "onHeartrateAlarmReceived");
        List<Object> list = listeners.get("onHeartrateAlarmReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Matching needs (SwithMode, int); maximumHeartrate is passed as a primitive
                    // int.
                    Method method = c.getMethod("onHeartrateAlarmReceived",SwithMode.class, int.class);
                    method.invoke(o, isSwitch, maximumHeartrate);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 机器自动检测当前的心率数据数组。
     */
    @Override
    public void onHeartrateReceived(List<Heartrate> heartrateList) {
        BleLog.d("BLEService", "onHeartrateReceived");
        List<Object> list = listeners.get("onHeartrateReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Heart-rate lists use the same List.class lookup, so listener parameter types
                    // must be the List interface.
                    Method method = c.getMethod("onHeartrateReceived", List.class);
                    method.invoke(o, heartrateList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 连接断开。
     */
    @Override
    public void onLinklossOccur() {
        super.onLinklossOccur();
        // Unlike onDeviceDisconnected, there is no isClosing check here, so a link loss always
        // sets isDisconnected and always notifies listeners.
        isDisconnected = true;
        BleLog.d("BLEService", "onLinklossOccur");
        List<Object> list = listeners.get("onLinklossOccur");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onLinklossOccur");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前久坐设置。
     *
     * @param longSit 久坐数据对象。
     */
    @Override
    public void onLongsitReceived(Longsit longSit) {
        BleLog.d("BLEService", "onLongsitReceived");
        List<Object> list = listeners.get("onLongsitReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Exact class match on Longsit; a parameter declared as a supertype such as
                    // Object is not found by getMethod.
                    Method method = c.getMethod("onLongsitReceived", Longsit.class);
                    method.invoke(o, longSit);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前消息提醒 回调接口。
     *
     * @param msgSwithList 消息提醒开关列表。
     */
    @Override
    public void onMessageSwitchReceived(List<MsgSwith> msgSwithList) {
        BleLog.d("BLEService", "onMessageSwitchReceived");
        List<Object> list = listeners.get("onMessageSwitchReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Message-switch lists are matched by List.class like the other list
                    // callbacks.
                    Method method = c.getMethod("onMessageSwitchReceived", List.class);
                    method.invoke(o, msgSwithList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前免打扰模式设置回调接口。
     *
     * @param notremind 当前设置免打扰模式设置 数据对象。
     */
    @Override
    public void onNotRemindReceied(NotRemind notremind) {
        BleLog.d("BLEService", "onNotRemindReceied");
        // The key and the reflected name both use the spelling "onNotRemindReceied", so a listener
        // method spelled "onNotRemindReceived" is never called.
        List<Object> list = listeners.get("onNotRemindReceied");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onNotRemindReceied", NotRemind.class);
                    method.invoke(o, notremind);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前消息提醒样式列表 回调接口。
     *
     * @param isOpen    振动提醒开关状态。
     * @param isEmotion 表情提醒开关状态。
     */
    @Override
    public void onNoticeWaysReceived(SwithMode isOpen, SwithMode isEmotion) {
        BleLog.d("BLEService", "onNoticeWaysReceived");
        List<Object> list = listeners.get("onNoticeWaysReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Order is (isOpen, isEmotion), both SwithMode; a listener with the pair
                    // swapped still matches by type and receives the values in this order.
                    Method method = c.getMethod("onNoticeWaysReceived", SwithMode.class, SwithMode.class);
                    method.invoke(o, isOpen, isEmotion);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送ota固件升级包，回调升级状态的方法。
     *
     * @param result   升级结果。
     * @param progress 升级进度。
     */
    @Override
    public void onOtaUpdateReceived(OtaMode result, float progress) {
        BleLog.d("BLEService", "onOtaUpdateReceived");
        List<Object> list = listeners.get("onOtaUpdateReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // progress is matched as primitive float, so a listener declaring Float or
                    // double is skipped.
                    Method method = c.getMethod("onOtaUpdateReceived", OtaMode.class, float.class);
                    method.invoke(o, result, progress);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前个人信息。
     *
     * @param person 用户个人信息数据对象。
     */
    @Override
    public void onPersonReceived(Person person) {
        BleLog.d("BLEService", "onPersonReceived");
        List<Object> list = listeners.get("onPersonReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Only a method taking exactly Person is matched.
                    Method method = c.getMethod("onPersonReceived", Person.class);
                    method.invoke(o, person);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前睡眠检测数据数组。
     *
     * @param sleepList 睡眠数据数组。
     */
    @Override
    public void onSleepDataReceived(List<Sleep> sleepList) {
        BleLog.d("BLEService", "onSleepDataReceived");
        List<Object> list = listeners.get("onSleepDataReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Sleep lists are dispatched through the List.class lookup.
                    Method method = c.getMethod("onSleepDataReceived", List.class);
                    method.invoke(o, sleepList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前运动检测数据数组。
     *
     * @param sportsList 运动数据数组。
     */
    @Override
    public void onSportsDataReceived(List<Sports> sportsList) {
        BleLog.d("BLEService", "onSportsDataReceived");
        List<Object> list = listeners.get("onSportsDataReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // Sports lists are dispatched through the List.class lookup.
                    Method method = c.getMethod("onSportsDataReceived", List.class);
                    method.invoke(o, sportsList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前手环同步状态数据列表。
     *
     * @param syncStatus 同步状态。
     */
    @Override
    public void onSyncStatusReceived(SyncStatusMode syncStatus) {
        BleLog.d("BLEService", "onSyncStatusReceived");
        List<Object> list = listeners.get("onSyncStatusReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // The single SyncStatusMode argument is passed on unchanged.
                    Method method = c.getMethod("onSyncStatusReceived", SyncStatusMode.class);
                    method.invoke(o, syncStatus);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拍照回调。
     */
    @Override
    public void onTakePhotoReceived() {
        BleLog.d("BLEService", "onTakePhotoReceived");
        List<Object> list = listeners.get("onTakePhotoReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    // No-argument lookup, as with the other event-only callbacks; the service
                    // itself does nothing for a photo request beyond notifying listeners.
                    Method method = c.getMethod("onTakePhotoReceived");
                    method.invoke(o);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the single int target to listeners declaring onTargetReceived(int); a primitive
     * parameter is required.
     */
    @Override
    public void onTargetReceived(int target) {
        BleLog.d("BLEService", "onTargetReceived");
        List<Object> list = listeners.get("onTargetReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onTargetReceived", int.class);
                    method.invoke(o, target);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards (boolean, String) to listeners; the lookup needs primitive boolean, not Boolean, as
     * the first parameter.
     */
    @Override
    public void onTestDataReceived(boolean bp, String ecg) {
        BleLog.d("BLEService", "onTestDataReceived");
        List<Object> list = listeners.get("onTestDataReceived");
        Class c;
        if (list != null) {
            for (Object o : list) {
                try {
                    c = o.getClass();
                    Method method = c.getMethod("onTestDataReceived", boolean.class, String.class);
                    method.invoke(o, bp, ecg);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当前时钟样式列表。
     *
     * @param list 当前时钟样式数据数组。
     */
    @Override
    public void onTimeStyleReceived(List<TimeStyleItem> list) {
        BleLog.d("BLEService", "onTimeStyleReceived");
        List<Object> callbacks = listeners.get("onTimeStyleReceived");
        Class c;
        if (callbacks != null) {
            for (Object o : callbacks) {
                try {
                    c = o.getClass();
                    // A List.class lookup again; the parameter is named list, so the listener list
                    // is held in callbacks to avoid clashing with it.
                    Method method = c.getMethod("onTimeStyleReceived", List.class);
                    method.invoke(o, list);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Receives updates about the bluetooth state.


    private BroadcastReceiver stateReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            // The filter registered in initialize admits only ACTION_STATE_CHANGED, so the outer
            // switch's default branch only guards other actions.
            final String action = intent.getAction();

                switch (action) {

                    case BluetoothAdapter.ACTION_STATE_CHANGED:

                        // Missing extras default to 0, which equals neither STATE_ON nor
                        // STATE_OFF, so such an intent is ignored. The transitional TURNING_ON and
                        // TURNING_OFF states also fall to default, so bleDevice hears only settled
                        // on/off changes.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                        switch (state) {

                            case BluetoothAdapter.STATE_ON:

                                // The receiver can fire before initializeManager has created
                                // bleDevice; the null check drops the change in that case.
                                if(bleDevice!=null){

                                    // Adapter on is passed as true; any reconnect behaviour lives
                                    // in DeviceControl.
                                    bleDevice.onBluetoothStateChange(true);
                                }

                                break;

                            case BluetoothAdapter.STATE_OFF:

                                if(bleDevice!=null){

                                    // Adapter off is passed as false; the service does not change
                                    // isDisconnected here.
                                    bleDevice.onBluetoothStateChange(false);
                                }


                                break;

                            default:
                                break;
                        }

                        break;

                    default:
                        break;
                }
            }
        };


    /**
     * Returned type for the binder created in initialize; it adds no members of its own to
     * ServiceBinder.
     */
    public class LocalBinder extends ServiceBinder {

    }

}
