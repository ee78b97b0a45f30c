/*
 * Keeps one shared instance on the application context, with one operate object per function and
 * one listener field per reply stream. connectDevice stores the watch address and attaches every
 * operate, then the client connects and subscribes to notifications; each notification is posted
 * to the main thread and routed by its first byte. Each function call stores its listener before
 * writing, so the replies that come later find it, and a listener stays until the next call for
 * that function replaces it. Calls that write use the stored address, so connectDevice has to come
 * first.
 */
package com.evmero.protocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.evmero.protocol.c.a.ConnectStatusListener;
import com.evmero.protocol.c.a.BluetoothStateListener;
import com.evmero.protocol.c.a.ConnectResponse;
import com.evmero.protocol.c.a.NotifyResponse;
import com.evmero.protocol.c.b.PwdAnswerListener;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.base.OadCallback;
import com.evmero.protocol.listener.data.CustomSettingListener;
import com.evmero.protocol.listener.data.FunctionSupportListener;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.listener.data.PersonInfoCallback;
import com.evmero.protocol.model.data.PersonInfo;
import com.evmero.protocol.model.data.PwdData;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.setting.WatchDataDaySetting;
import com.evmero.protocol.operate.BatteryOperate;
import com.evmero.protocol.operate.CustomOprate;
import com.evmero.protocol.operate.FunctionSupportOperate;
import com.evmero.protocol.operate.HeartOperater;
import com.evmero.protocol.operate.PersonInfoWriter;
import com.evmero.protocol.operate.SleepDataReader;
import com.evmero.protocol.operate.SocialMsgOperate;
import com.evmero.protocol.operate.SportStepOperate;
import com.evmero.protocol.sp.SpHelper;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's entry point: one watch at a time, reached through the BLE client. It connects, turns
 * on the watch's notifications and hands every notification to the operate whose command header
 * (byte 0) it carries, together with the listener given for that function. Listeners are called
 * on the main thread.
 *
 * Password: the phone writes [0xA1, four password digits, 1 for 24-hour time or 0]. The watch
 * answers [0xA1, 1 accepted or 0 refused, device number (2 bytes, big-endian), firmware version
 * major, minor, test version major, minor] and then reports its functions (0xA7 frames), message
 * switches (0xAD) and custom settings (0xB8).
 */
public class WatchManager {

    /**
     * Header byte of both the password command and the watch's answer to it.
     */
    private static final int PWD = 0xA1;
    /**
     * route switches on the headers below; a reply with any other first byte is only logged.
     */
    private static final int PERSON_INFO = 0xA3;
    private static final int FUNCTION_SUPPORT = 0xA7;
    private static final int SPORT_STEP = 0xA8;
    private static final int SOCIAL_MSG = 0xAD;
    private static final int CUSTOM_SETTING = 0xB8;
    private static final int SLEEP = 0xE0;

    /**
     * Created lazily by getMangerInstance and kept for the life of the process.
     */
    private static WatchManager instance;

    private final Context context;
    /**
     * The single client every connect, scan and write goes through; operates receive it as an
     * argument rather than holding their own.
     */
    private final com.inuker.bluetooth.library.a_2 client;
    /**
     * Posts route onto the main thread, which is why listeners are called there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PersonInfoWriter personInfoWriter = new PersonInfoWriter();
    private final FunctionSupportOperate functionSupportOperate = new FunctionSupportOperate();
    private final SocialMsgOperate socialMsgOperate = new SocialMsgOperate();
    private final CustomOprate customOprate = new CustomOprate();
    private final SportStepOperate sportStepOperate = new SportStepOperate();
    private final SleepDataReader sleepDataReader = new SleepDataReader();
    private final HeartOperater heartOperater = new HeartOperater();
    private final BatteryOperate batteryOperate = new BatteryOperate();
    /**
     * connectDevice attaches every operate in this array; an operate added as a field must also be
     * listed here, or its context and address stay unset.
     */
    private final BaseOperate[] operates = {personInfoWriter, functionSupportOperate, socialMsgOperate, customOprate,
            sportStepOperate, sleepDataReader, heartOperater, batteryOperate};

    /**
     * Null until connectDevice is called; every write and enterOad uses it.
     */
    private String mac;
    /**
     * Set by the function calls below and read by route on the main thread; none is ever cleared,
     * so a later reply of the same kind reaches the last listener given.
     */
    private PwdAnswerListener pwdListener;
    private FunctionSupportListener functionSupportListener;
    private ISocialMsgDataListener socialMsgListener;
    private CustomSettingListener customSettingListener;
    private PersonInfoCallback personInfoCallback;
    private ISportDataListener sportDataListener;
    private ISleepDataListener sleepDataListener;
    private BluetoothStateListener bluetoothStateListener;
    /**
     * Keeps the receiver from being registered twice; later calls only replace the listener.
     */
    private boolean bluetoothReceiverRegistered;

    protected WatchManager(Context context) {
        this.context = context;
        this.client = new com.inuker.bluetooth.library.a_2(context);
        SpHelper.getVpSpVariInstance(context);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context of the first call is
     * used, and later contexts are ignored.
     */
    public static synchronized WatchManager getMangerInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the instance does not hold on to an activity.
            instance = new WatchManager(context.getApplicationContext());
        }
        return instance;
    }

    // ---------------------------------------------------------------- phone and link

    /**
     * Tells the listener whenever the phone's Bluetooth is switched on or off.
     */
    public synchronized void registerBluetoothStateListener(BluetoothStateListener listener) {
        // Only the latest listener hears state changes.
        bluetoothStateListener = listener;
        if (!bluetoothReceiverRegistered) {
            context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            bluetoothReceiverRegistered = true;
        }
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // ERROR is the fallback when the broadcast carries no state.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // The field is read once, so the null check and the call see the same listener even if
            // it is replaced meanwhile.
            BluetoothStateListener listener = bluetoothStateListener;
            // Intermediate states are skipped: switching off broadcasts TURNING_OFF and then OFF,
            // and only OFF reaches the listener, as false.
            if (listener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    /**
     * Tells the listener when the link to the watch at mac comes up (16) or drops (32).
     */
    public void registerConnectStatusListener(String mac, final ConnectStatusListener listener) {
        client.registerConnectStatusListener(mac, new com.inuker.bluetooth.library.a_2.ConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String address, int status) {
                // The address and status are passed on unchanged.
                listener.onConnectStatusChanged(address, status);
            }
        });
    }

    /**
     * Connects and turns on the watch's notifications; connectResponse gets 0 once commands can be
     * sent. A watch in firmware-upgrade mode is reported at once, without notifications.
     */
    public void connectDevice(final String mac, final ConnectResponse connectResponse, final NotifyResponse notifyResponse) {
        // Stored before the result is known, so a failed connection still leaves this address as
        // the target of later writes.
        this.mac = mac;
        // Attached before connecting, so every operate knows the address by the time any command
        // or reply reaches it.
        for (BaseOperate operate : operates) {
            operate.attach(context, mac);
        }
        client.connect(mac, new com.inuker.bluetooth.library.a_2.ConnectResponse() {
            @Override
            public void onResponse(int code, final BleGattProfile profile) {
                if (code != 0) {
                    // A failed connection is passed on with its code, and notifications are not
                    // turned on.
                    connectResponse.connectState(code, profile, false);
                    return;
                }
                // A watch in upgrade mode is reported with code 0 and true; since notify is never
                // called, route receives nothing from it.
                if (ByteUtils2.isOadModel(profile)) {
                    connectResponse.connectState(0, profile, true);
                    return;
                }
                client.notify(mac, BaseOperate.SERVICE_UUID, BaseOperate.NOTIFY_UUID,
                        new com.inuker.bluetooth.library.a_2.NotifyListener() {
                            @Override
                            public void onNotify(UUID service, UUID character, byte[] value) {
                                // Every notification, whatever its header, goes through dispatch.
                                dispatch(value);
                            }
                        },
                        new com.inuker.bluetooth.library.connect.c.i() {
                            @Override
                            public void onResponse(int notifyCode) {
                                // notifyResponse hears first; connectResponse then gets the notify
                                // code, so it sees 0 only when both the connection and the
                                // subscription succeeded, and a nonzero notify code after a good
                                // connection is reported as a failed connection.
                                notifyResponse.notifyState(notifyCode);
                                connectResponse.connectState(notifyCode, profile, false);
                            }
                        });
            }
        });
    }

    /**
     * The response gets 0 at once, without waiting for the link to drop; mac stays set, so a later
     * write still targets the same watch.
     */
    public void disconnectWatch(OadCallback response) {
        if (mac != null) {
            client.disconnect(mac);
        }
        response.onResponse(0);
    }

    public void startScanDevice(SearchResponse response) {
        client.search(response);
    }

    public void stopScanDevice() {
        client.stopSearch();
    }

    /**
     * Sends the watch into firmware-upgrade mode.
     */
    public void enterOad(OadCallback response) {
        // Needs mac from connectDevice; the command itself comes from batteryOperate.
        batteryOperate.enterOad(client, mac, response);
    }

    // ---------------------------------------------------------------- functions

    /**
     * Sends the password; the listeners hear the answer and the reports that follow it.
     */
    public void confirmDevicePwd(OadCallback response, PwdAnswerListener pwdListener, FunctionSupportListener functionListener,
                                 ISocialMsgDataListener socialListener, CustomSettingListener settingListener,
                                 String password, boolean is24Hour) {
        // Stored before the write, so the answer and the 0xA7, 0xAD and 0xB8 reports that follow
        // it find their listeners.
        this.pwdListener = pwdListener;
        this.functionSupportListener = functionListener;
        this.socialMsgListener = socialListener;
        this.customSettingListener = settingListener;
        byte[] command = new byte[6];
        command[0] = (byte) PWD;
        // Only the first four characters are sent, and missing ones become 0: "12" gives 01 02 00
        // 00. A character that is not a decimal digit gives Character.digit's -1, sent as 0xFF.
        for (int k = 0; k < 4; k++) {
            command[k + 1] = (byte) (k < password.length() ? Character.digit(password.charAt(k), 10) : 0);
        }
        command[5] = (byte) (is24Hour ? 1 : 0);
        EvmeroLog.i("confirm password");
        // Written directly rather than through an operate; route parses the answer with parsePwd.
        client.write(mac, BaseOperate.SERVICE_UUID, BaseOperate.WRITE_UUID, command, response);
    }

    /**
     * Writes the user's profile; the height is kept for the distance and energy the SDK computes.
     */
    public void syncPersonInfo(OadCallback response, PersonInfoCallback callback, PersonInfo person) {
        // Stored first, so the 0xA3 reply finds it.
        personInfoCallback = callback;
        // The height is saved before the write, so it is kept even if the write fails.
        SpHelper.getVpSpVariInstance(context).savePersonHeight(person.getHeight());
        personInfoWriter.syncPersonInfo(client, mac, response, person);
    }

    public void readSportStep(OadCallback response, ISportDataListener listener) {
        // Stored first, so the 0xA8 replies find it.
        sportDataListener = listener;
        sportStepOperate.readSportStepWithSportmodel(client, mac, response);
    }

    /**
     * Reads the sleep of one day (0 today, 1 yesterday ...) of the watchDay days the watch keeps.
     */
    public void readSleepDataSingleDay(OadCallback response, ISleepDataListener listener, int day, int watchDay) {
        // Stored first, so the 0xE0 replies find it.
        sleepDataListener = listener;
        sleepDataReader.readOriginDataBySetting(client, mac, response, new WatchDataDaySetting(day, true, watchDay));
    }

    public void stopDetectHeart(OadCallback response) {
        // The flag is saved as off before the stop command is sent, whatever the write's result.
        SpHelper.getVpSpVariInstance(context).saveDetectHeart(false);
        heartOperater.stopDetectHeart(client, mac, response);
    }

    // ---------------------------------------------------------------- replies

    private void dispatch(final byte[] value) {
        // Null or empty notifications stop here because route reads the first byte.
        if (value == null || value.length == 0) {
            return;
        }
        // Posting runs routing and every listener on the main thread, in the order the
        // notifications arrived.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                route(value);
            }
        });
    }

    private void route(byte[] value) {
        // Masked so headers such as 0xA1 compare as positive ints.
        switch (value[0] & 0xFF) {
            case PWD:
                // Without a listener the password answer is dropped.
                if (pwdListener != null) {
                    pwdListener.onPwdDataChange(parsePwd(value));
                }
                break;
            case FUNCTION_SUPPORT:
                pass(functionSupportOperate, value, functionSupportListener);
                break;
            case SOCIAL_MSG:
                pass(socialMsgOperate, value, socialMsgListener);
                break;
            case CUSTOM_SETTING:
                customOprate.handler(value, customSettingListener);
                break;
            case PERSON_INFO:
                pass(personInfoWriter, value, personInfoCallback);
                break;
            case SPORT_STEP:
                pass(sportStepOperate, value, sportDataListener);
                break;
            // Like pass, a sleep reply is dropped when no listener was given.
            case SLEEP:
                if (sleepDataListener != null) {
                    sleepDataReader.handler(value, sleepDataListener);
                }
                break;
            default:
                EvmeroLog.i("unhandled:" + ByteUtils2.byte2HexForShow(value));
                break;
        }
    }

    /**
     * Calls the BaseListener overload of handler, and only with a listener; otherwise the reply is
     * discarded.
     */
    private static void pass(BaseOperate operate, byte[] value, BaseListener listener) {
        if (listener != null) {
            operate.handler(value, listener);
        }
    }

    private static PwdData parsePwd(byte[] value) {
        // A short answer yields status UNKNOW, device number 0 and two empty version strings.
        if (value.length < 8) {
            return new PwdData(EOprateStauts.UNKNOW, 0, "", "");
        }
        int[] bytes = ByteUtils2.byte2HexToIntArr(value);
        // Byte 1 decides the status: 1 succeeded, 0 failed, any other value unknown.
        EOprateStauts status = value[1] == 1 ? EOprateStauts.OPRATE_SUCCESS
                : value[1] == 0 ? EOprateStauts.OPRATE_FAIL : EOprateStauts.UNKNOW;
        // Bytes 2 and 3 are big-endian: values 1 and 44 give device number 300.
        int deviceNumber = (bytes[2] << 8) | bytes[3];
        // Bytes 4 and 5 give the firmware version and bytes 6 and 7 the test version, each as
        // major.minor: values 1 and 5 give "1.5".
        return new PwdData(status, deviceNumber, String.format(Locale.US, "%d.%d", bytes[4], bytes[5]),
                String.format(Locale.US, "%d.%d", bytes[6], bytes[7]));
    }
}
