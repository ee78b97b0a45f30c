/*
 * Drives one band link from connectGatt, through service discovery and notification enabling, to a
 * connected state, and back down on link loss, user disconnect or Bluetooth off. The connection
 * and discovery callbacks are checked against the current gatt, so events from a closed link are
 * ignored. Outgoing commands pass through prepare, are split when longer than 20 bytes and then
 * sent with sendCommand. Sync requests without a callback are parked in commandQueue until
 * syncListener releases them. Bytes that reach notifyCallback as a characteristic go through
 * Decoder and WristbandParser back into onDataCallback. On link loss, the code reconnects up to
 * autoConnectTimes times when auto-connect is on.
 */
package com.android.mltcode.blecorelib.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.bean.AllDayHeartRate;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.Battery;
import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DeviceInfo2;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Gesture;
import com.android.mltcode.blecorelib.bean.HeartRateAlarm;
import com.android.mltcode.blecorelib.bean.HeartRateList;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.NoticeWays;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.SleepData;
import com.android.mltcode.blecorelib.bean.SportsData;
import com.android.mltcode.blecorelib.bean.SyncStatus;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.decoder.Decoder;
import com.android.mltcode.blecorelib.encoder.CommandEncoder;
import com.android.mltcode.blecorelib.listener.BluetoothStateListener;
import com.android.mltcode.blecorelib.listener.CommandCallback;
import com.android.mltcode.blecorelib.listener.ConnectListener;
import com.android.mltcode.blecorelib.listener.DataListener;
import com.android.mltcode.blecorelib.listener.AutoConnectListener;
import com.android.mltcode.blecorelib.manager.BleDataCallback;
import com.android.mltcode.blecorelib.manager.CallbackData;
import com.android.mltcode.blecorelib.manager.IBleDevice;
import com.android.mltcode.blecorelib.ota.CommandAddress;
import com.android.mltcode.blecorelib.util.BleLog;
import com.android.mltcode.blecorelib.wristband.CommandPacket;
import com.android.mltcode.blecorelib.wristband.WristbandParser;

import java.util.List;

/**
 * The band: connects over GATT, enables the notify characteristic, writes commands through the
 * BaseDevice queue and turns the band's frames into data callbacks.
 *
 * Frames are reassembled by Decoder and handed to WristbandParser, which reports each one through
 * onDataCallback. Data goes to the registered data listener and, when a manager listener is set,
 * to the matching BleDataCallback method. All listener calls run on the main thread.
 */
public class DeviceControl extends BaseDevice implements IBleDevice, BluetoothStateListener<BleDataCallback> {

    /**
     * Told by the parser when the band has sent all data of a sync.
     */
    public interface SyncListener {
        /**
         * Implemented by syncListener below, which frees commandQueue for the next parked sync
         * request.
         */
        void onSyncFinish();
    }

    /**
     * Largest write sent in one GATT write. Longer WRITE or WRITE_NO_RESPONSE data is cut into
     * chunks of this size, so 45 bytes become 20, 20 and 5.
     */
    private static final int PACKET_SIZE = 20;

    /**
     * Sync requests written without a callback wait in commandQueue until the band finishes the
     * running sync, since the band streams one data set at a time.
     */
    public final SyncListener syncListener = new SyncListener() {
        @Override
        public void onSyncFinish() {
            // Reports the running sync as complete to commandQueue, where writeData(Command) parks
            // sync requests.
            commandQueue.commandCompleted();
        }
    };

    /**
     * Public and never assigned in this class. getDeviceInfo returns it as it stands, which is
     * null until other code sets it.
     */
    public DeviceInfo2 deviceInfo;

    /**
     * One decoder per device rebuilds frames split across notifications. It is reset whenever a
     * link opens or closes, so no partial frame carries over.
     */
    private final Decoder decoder = new Decoder();
    private final WristbandParser parser = new WristbandParser();
    /**
     * Handler on the main looper. Every listener and manager call in this class is posted through
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private BluetoothDevice device;
    private ConnectListener connectListener;
    private DataListener dataListener;
    private AutoConnectListener autoConnectListener;
    /**
     * autoConnect, autoConnectTimes and autoConnectListener come from setAutoConnect.
     * autoConnectAttempt counts reconnects since the last explicit connect or successful
     * connection.
     */
    private boolean autoConnect;
    private int autoConnectTimes;
    private int autoConnectAttempt;
    /**
     * True when the link is ended on purpose: by disconnect, by onShutdown or by Bluetooth going
     * off. closeLink then reports a plain disconnect and does not reconnect. open clears the flag.
     */
    private boolean userDisconnect;

    public DeviceControl() {
        // Registers this object with the parser, which reports decoded frames through
        // onDataCallback.
        parser.setCallback(this);
    }

    public DeviceControl initBleDevice(Context context) {
        // Keeps the application context rather than the one passed, so an Activity passed here is
        // not retained. connect refuses to run until this has been called.
        this.context = context.getApplicationContext();
        return this;
    }

    @Override
    public void setManagerListener(BleDataCallback manager) {
        setGattManager(manager);
    }

    public DeviceInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    public BluetoothDevice GetConnectedDevice() {
        // Null only in the DISCONNECT and NONE states. From CONNECTING on, the last target is
        // returned, even before services are discovered.
        return deviceStatus == DeviceStatus.DISCONNECT || deviceStatus == DeviceStatus.NONE ? null : device;
    }

    @Override
    public void registerConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void registerDataListenr(DataListener listener) {
        dataListener = listener;
    }

    @Override
    public void setAutoConnect(boolean enable, int times, AutoConnectListener listener) {
        // The new settings only matter at the next link loss or Bluetooth-on event. times limits
        // reconnects in a row without a successful connection; with 0 no reconnect happens, but
        // the listener is still called with false.
        autoConnect = enable;
        autoConnectTimes = times;
        autoConnectListener = listener;
    }

    // ---------------------------------------------------------------- link

    @Override
    public void connect(BluetoothDevice device) {
        // Without initBleDevice there is no context for connectGatt, so the attempt is reported as
        // a failure and the status is left unchanged.
        if (context == null) {
            reportConnectFailure("not initialized");
            return;
        }
        // An explicit connect restarts the reconnect count.
        autoConnectAttempt = 0;
        open(device);
    }

    private synchronized void open(BluetoothDevice target) {
        // Closes any previous link first, so only one GATT client stays open and the old link's
        // callbacks no longer match gatt.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        device = target;
        userDisconnect = false;
        reset();
        // Drops any half-received frame from the previous link.
        decoder.reset();
        setStatus(DeviceStatus.CONNECTING);
        // autoConnect is passed as false, so the system makes one direct attempt; reconnects are
        // handled here in closeLink. Passing this routes the GATT callbacks to the overrides
        // below.
        gatt = target.connectGatt(context, false, this);
        // When connectGatt returns null, the status goes straight to DISCONNECT and the connect
        // listener hears a failure.
        if (gatt == null) {
            setStatus(DeviceStatus.DISCONNECT);
            reportConnectFailure("connectGatt failed");
        }
    }

    @Override
    public synchronized void disconnect() {
        // Set before closing, so closeLink reports onDeviceDisconnected instead of a link loss and
        // skips reconnecting.
        userDisconnect = true;
        if (gatt != null) {
            gatt.disconnect();
            // closeLink runs at once instead of waiting for STATE_DISCONNECTED. That later
            // callback no longer matches gatt and is ignored.
            closeLink();
        }
    }

    /**
     * The band switches itself off: the link ends without reconnecting.
     */
    public void onShutdown() {
        // Goes through disconnect, so userDisconnect stops auto-connect from bringing the link
        // back.
        disconnect();
    }

    @Override
    public void onBluetoothStateChange(boolean isOn) {
        // With Bluetooth off, the link is closed as if the user had ended it, so no reconnect is
        // tried while the radio is down.
        if (!isOn) {
            synchronized (this) {
                if (gatt != null) {
                    userDisconnect = true;
                    closeLink();
                }
            }
        } else if (autoConnect && device != null && GetConnectedDevice() == null) {
            // With Bluetooth back on, the code reconnects to the last device when auto-connect is
            // on and no link is active. connect also resets the attempt count.
            connect(device);
        }
    }

    private synchronized void closeLink() {
        // Read once, so the posted callback and the reconnect decision agree on whether this was a
        // loss.
        final boolean lost = !userDisconnect;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        reset();
        decoder.reset();
        setStatus(DeviceStatus.DISCONNECT);
        // Copied to a local, so the posted Runnable uses the manager set at this moment even if it
        // is replaced before the post runs.
        final BleDataCallback manager = gattManager;
        if (manager != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (lost) {
                        manager.onLinklossOccur();
                    } else {
                        manager.onDeviceDisconnected();
                    }
                }
            });
        }
        // Only an unplanned loss, with auto-connect on and a known device, leads to a reconnect.
        if (lost && autoConnect && device != null) {
            reconnect();
        }
    }

    private void reconnect() {
        // With times 3, losses without a successful connection in between give attempts 1, 2 and
        // 3; the fourth gives again = false with attempt 3, and open is not called. The listener
        // hears every result.
        final boolean again = autoConnectAttempt < autoConnectTimes;
        if (again) {
            autoConnectAttempt++;
        }
        final int attempt = autoConnectAttempt;
        final AutoConnectListener listener = autoConnectListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAutoConnectStateChange(again, attempt);
                }
            });
        }
        if (again) {
            // open does not reset autoConnectAttempt, so the count keeps growing until a
            // connection succeeds.
            open(device);
        }
    }

    private void setStatus(final DeviceStatus status) {
        // The status is stored at once on the calling thread; the listener sees it later on the
        // main thread.
        deviceStatus = status;
        final ConnectListener listener = connectListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConectListener(status);
                }
            });
        }
    }

    private void reportConnectFailure(final String message) {
        final ConnectListener listener = connectListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectFailure(message);
                }
            });
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        // Ignores callbacks from a gatt that was closed or replaced.
        if (g != gatt) {
            return;
        }
        // Both conditions are required. STATE_CONNECTED with an error status falls to the else
        // branch and closes the link as a loss.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // A successful connection restarts the reconnect budget.
            autoConnectAttempt = 0;
            // The listener sees CONNECTED, then DISCOVERSERVICESING, in that order, before
            // discovery starts.
            setStatus(DeviceStatus.CONNECTED);
            setStatus(DeviceStatus.DISCOVERSERVICESING);
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            closeLink();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        if (g != gatt) {
            return;
        }
        // A failed discovery, or a band without the command service, cannot be driven. The manager
        // hears onDeviceNotSupported, and the link ends as a user disconnect, so no reconnect
        // follows.
        if (status != BluetoothGatt.GATT_SUCCESS || g.getService(CommandAddress.SERVICE_UUID) == null) {
            final BleDataCallback manager = gattManager;
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.onDeviceNotSupported();
                    }
                });
            }
            disconnect();
            return;
        }
        onServicesReady();
    }

    /**
     * Accepts commands from now on and enables the band's notifications first; the link is
     * reported complete once they are on.
     */
    @Override
    public void onServicesReady() {
        // Set without telling the listener, which hears DISCOVERSERVICES_COMPLETED only after
        // notifications are on, in notifyCallback. From here on, writeData(Command) parks sync
        // requests.
        deviceStatus = DeviceStatus.DISCOVERSERVICES_COMPLETED;
        Command command = Command.newInstance();
        command.type = Command.CommandType.ENABLE_NOTIFY;
        command.serviceUuid = CommandAddress.SERVICE_UUID;
        command.characteristicUuid = CommandAddress.NOTIFY_UUID;
        command.tag = "enableNotify";
        // notifyCallback is the only path into onFrameBytes in this class.
        sendCommand(notifyCallback, command);
    }

    private final CommandCallback notifyCallback = new CommandCallback() {
        @Override
        public void success(BaseDevice device, Command command, Object response) {
            // A characteristic response carries notified bytes, which go to the decoder. Any other
            // success is the confirmation that notifications are enabled.
            if (response instanceof BluetoothGattCharacteristic) {
                onFrameBytes(((BluetoothGattCharacteristic) response).getValue());
                return;
            }
            // The connect listener now hears completion, and the manager hears onDeviceConnected.
            setStatus(DeviceStatus.DISCOVERSERVICES_COMPLETED);
            final BleDataCallback manager = gattManager;
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.onDeviceConnected();
                    }
                });
            }
        }

        @Override
        public void error(BaseDevice device, Command command, final String message) {
            final BleDataCallback manager = gattManager;
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.onError(message, 0);
                    }
                });
            }
            // Without notifications the band's answers cannot arrive, so the link ends as a user
            // disconnect, which rules out a reconnect.
            disconnect();
        }

        @Override
        public boolean timeout(BaseDevice device, Command command) {
            // This callback returns false in every case.
            return false;
        }
    };

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        handleWriteResult(characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        handleReadResult(characteristic, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        handleDescriptorRead(descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        // A descriptor write finishes the active command with success or an error.
        // commandCompleted then frees the queue in both cases.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishActiveSuccess(null);
        } else {
            finishActiveError("write descriptor failed");
        }
        commandCompleted();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        dispatchNotification(characteristic);
    }

    // ---------------------------------------------------------------- writes

    @Override
    public void writeData(Command command) {
        prepare(command);
        // A command longer than 5 bytes whose command-id byte at index 1 is CommandEncoder.SYNC,
        // sent once the link is complete, is parked in commandQueue; syncListener releases it. Any
        // other command goes out at once without a callback.
        if (command.data.length > 5 && command.data[1] == CommandEncoder.SYNC
                && deviceStatus == DeviceStatus.DISCOVERSERVICES_COMPLETED) {
            commandQueue.postCommand(command);
            return;
        }
        // prepare runs again inside this call and changes nothing the second time, because every
        // field it fills is already set.
        writeData(null, command);
    }

    /**
     * Writes longer than 20 bytes go out as several writes; the callback hears about the last.
     */
    @Override
    public void writeData(CommandCallback callback, Command command) {
        prepare(command);
        byte[] data = command.data;
        // Reads, notification changes and writes of 20 bytes or fewer go out as one command.
        if (command.type != Command.CommandType.WRITE && command.type != Command.CommandType.WRITE_NO_RESPONSE
                || data.length <= PACKET_SIZE) {
            sendCommand(callback, command);
            return;
        }
        // 45 bytes give parts at offsets 0, 20 and 40, with lengths 20, 20 and 5. Only the part at
        // 40 gets the callback, since 40 + 20 >= 45.
        for (int offset = 0; offset < data.length; offset += PACKET_SIZE) {
            Command part = Command.newInstance();
            part.type = command.type;
            part.serviceUuid = command.serviceUuid;
            part.characteristicUuid = command.characteristicUuid;
            part.tag = command.tag;
            part.f = command.f;
            part.data = new byte[Math.min(PACKET_SIZE, data.length - offset)];
            System.arraycopy(data, offset, part.data, 0, part.data.length);
            // When sendCommand returns false, the remaining parts are not sent. If that happens
            // before the last part, callback is never handed to sendCommand.
            if (!sendCommand(offset + PACKET_SIZE >= data.length ? callback : null, part)) {
                return;
            }
        }
    }

    /**
     * Fills the fields of a command that were set under their other name or not at all.
     */
    private static void prepare(Command command) {
        // Each pair of names is made to agree: data wins over e, and tag over f. The chosen value
        // is copied to both names, so apps reading e or f see the same object.
        if (command.data == null) {
            command.data = command.e != null ? command.e : new byte[0];
        }
        command.e = command.data;
        if (command.tag == null) {
            command.tag = command.f;
        }
        command.f = command.tag;
        // With no UUID given, the band's command service and write characteristic are used, and a
        // command without a type becomes WRITE. An app that sets only e therefore sends a WRITE of
        // e to CommandAddress.WRITE_UUID.
        if (command.serviceUuid == null) {
            command.serviceUuid = command.service != null ? command.service : CommandAddress.SERVICE_UUID;
        }
        if (command.characteristicUuid == null) {
            command.characteristicUuid = command.characteristic != null ? command.characteristic : CommandAddress.WRITE_UUID;
        }
        if (command.type == null) {
            command.type = Command.CommandType.WRITE;
        }
    }

    // ---------------------------------------------------------------- data

    private void onFrameBytes(byte[] value) {
        // One notification can complete zero, one or several frames.
        List<CommandPacket> packets = decoder.decode(value);
        for (CommandPacket packet : packets) {
            // A frame the parser has no handler for is logged and reported to the data listener
            // with its command id as an unsigned number, so 0xF1 shows as 241. The following
            // frames are still parsed.
            if (packet.getHandlerName() == null) {
                final DataListener listener = dataListener;
                final String message = "unknown command " + (packet.getCmd() & 0xFF);
                BleLog.e(logTag, message);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCallbackFailure(message);
                        }
                    });
                }
                continue;
            }
            parser.parse(packet);
        }
    }

    /**
     * Called by the parser for every decoded frame.
     */
    public void onDataCallback(final CallbackData<?> data) {
        // Done on the calling thread before posting, so the object is complete by the time any
        // listener sees it.
        if (data.data instanceof BindResult) {
            ((BindResult) data.data).resultMode = ((BindResult) data.data).result;
        }
        // The data listener runs first and the manager second, both inside one main-thread task.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DataListener listener = dataListener;
                if (listener != null) {
                    listener.onDataCallback(data);
                }
                BleDataCallback manager = gattManager;
                if (manager != null) {
                    dispatch(manager, data);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(BleDataCallback manager, CallbackData<?> data) {
        Object bean = data.data;
        // Each case casts the bean to the type it expects for that mode. Modes that fall to
        // default reach only the data listener.
        switch (data.mode) {
            case BIND_RESULT:
                manager.onBindReceived(((BindResult) bean).result, ((BindResult) bean).version);
                break;
            case SPORTS_DATA:
                manager.onSportsDataReceived(((SportsData) bean).getSports());
                break;
            case SLEEP_DATA:
                manager.onSleepDataReceived(((SleepData) bean).getSleepList());
                break;
            case HEART_RATE:
                manager.onHeartrateReceived(((HeartRateList) bean).getHeartrates());
                break;
            case BATTERY:
                manager.onBatteryReceived(((Battery) bean).mode, ((Battery) bean).level);
                break;
            case PERSON:
                manager.onPersonReceived((Person) bean);
                break;
            case CLOCK:
                manager.onClockReceived((List<Alarm>) bean);
                break;
            case LONG_SIT:
                manager.onLongsitReceived((Longsit) bean);
                break;
            case NOTICE_WAYS:
                manager.onNoticeWaysReceived(((NoticeWays) bean).first, ((NoticeWays) bean).second);
                break;
            case NOT_REMIND:
                manager.onNotRemindReceied((NotRemind) bean);
                break;
            case GESTURE:
                manager.onGestureSwitchReceived(((Gesture) bean).first, ((Gesture) bean).second);
                break;
            case STEP_TARGET:
                manager.onTargetReceived((Integer) bean);
                break;
            case DISPLAY_ITEMS:
                manager.onDisplayItemsReceived((List<DisplayItem>) bean);
                break;
            case MSG_SWITCH:
                manager.onMessageSwitchReceived((List<MsgSwith>) bean);
                break;
            case TIME_STYLE:
                manager.onTimeStyleReceived((List<TimeStyleItem>) bean);
                break;
            case HEART_RATE_ALARM:
                manager.onHeartrateAlarmReceived(((HeartRateAlarm) bean).mode, ((HeartRateAlarm) bean).heartRate);
                break;
            case ALL_DAY_HEART_RATE:
                manager.onAlldayHeartrateReceived(((AllDayHeartRate) bean).mode, ((AllDayHeartRate) bean).heartRate);
                break;
            // Only the status is forwarded to the manager. The data type inside SyncStatus reaches
            // the data listener alone.
            case SYSNC_STATUS:
                manager.onSyncStatusReceived(((SyncStatus) bean).getStatusMode());
                break;
            // Take-photo and find-phone frames forward only the event itself, with no data.
            case TAKE_PHOTO:
                manager.onTakePhotoReceived();
                break;
            case FIND_PHONE:
                manager.onFindPhoneReceived();
                break;
            case BLOOD_OXYGEN:
                manager.onBloodOxygenReceived((List<BloodOxygen>) bean);
                break;
            case BLOOD_PRESSURE:
                manager.onBloodPressureReceived((List<BloodPressure>) bean);
                break;
            default:
                break;
        }
    }
}
