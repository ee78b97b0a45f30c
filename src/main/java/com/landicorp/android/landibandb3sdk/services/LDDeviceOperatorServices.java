/*
 * Runs the band service: a background thread takes request messages from bound clients, runs each
 * through BandDeviceController and answers the sender. handle picks the action by msg.what and
 * reads arguments from the message's data bundle or its obj. Results go back in reply.obj,
 * reply.arg1 or named entries of the reply bundle. Beyond forwarding to the controller, it keeps
 * the payment transport's state between requests: card power, the last status word, input bytes
 * gathered for the next EMV kernel operation, and the output of the last one with a read cursor.
 * Phone call states reach it through PhoneCallListener and are passed on as call reminders.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.landicorp.android.landibandb3sdk.LDBandControllerProxy;
import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.emv.LDGetEMVLogOperator;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.services.command.*;
import com.landicorp.band.EmvTradeApi;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.HeathDataChangeListener;
import com.landicorp.lklB3.ICCardSlot;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The service that owns the band. Requests (see the command classes and the keyed readers and
 * writers of LDBandControllerProxy) run one at a time on the service's thread through
 * BandDeviceController; each is answered through its replyTo messenger, the result in obj. It also
 * keeps the state of the payment transport: the card's power and last status word, the input the
 * next EMV kernel operation takes and the output the last one gave. Incoming calls are forwarded to
 * the band while it is connected.
 */
public class LDDeviceOperatorServices extends Service {

    /** Raise the Bluetooth speed of the band after each connect. */
    public static boolean autoBTSpeed;

    /**
     * Broadcast by updateFirmware: START before the update is handed to the controller, PROGRESS
     * with a float extra, SUCCESS, and FAILED with an int error code extra.
     */
    static final String ACTION_UPDATE_START = "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareStartBroadCast";
    static final String ACTION_UPDATE_PROGRESS = "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareProgress";
    static final String ACTION_UPDATE_SUCCESS = "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess";
    static final String ACTION_UPDATE_FAILED = "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareFailed";

    /**
     * These codes share one switch with the command classes' WHAT constants, so every value must
     * differ from all the others or the duplicate case labels will not compile.
     */
    private static final int WHAT_SET_APP_DATA = 145;
    private static final int WHAT_HEALTH_LISTENER = 146;
    private static final int WHAT_RECONNECT_FLAG = 999;
    private static final int WHAT_BT_EVENT_FLAG = 0x378;
    private static final int WHAT_GET_NOON_BREAK = 0x53;
    private static final int WHAT_SET_NOON_BREAK = 0x54;
    private static final int WHAT_GET_HAND_UP_CTRL = 0x55;
    private static final int WHAT_SET_HAND_UP_CTRL = 0x56;
    private static final int WHAT_SET_DORMANT_TIME = 0x57;
    private static final int WHAT_GET_DISPLAY_FLAG = 0x58;
    private static final int WHAT_SET_DISPLAY_FLAG = 0x59;
    private static final int WHAT_SET_HAND_UP_LIGHT = 0x5a;
    private static final int WHAT_GET_HAND_UP_LIGHT = 0x5b;
    private static final int WHAT_SET_TOUCH_LIGHT = 0x5c;
    private static final int WHAT_GET_TOUCH_LIGHT = 0x5d;
    private static final int WHAT_GET_HEART_WARNING = 0x75;
    private static final int WHAT_SET_RUNNING_FLAG = 0x76;
    private static final int WHAT_GET_RUNNING_FLAG = 0x77;

    /**
     * Bundle key for byte output in replies to read, transmit and kernel requests.
     */
    private static final String KEY_OUTPUT = "output";

    private HandlerThread thread;
    private Messenger messenger;
    private BandDeviceController controller;
    private PhoneCallListener phoneListener;
    /**
     * Starts true, so connect outcomes reach the proxy's listener until a client switches them off
     * with WHAT_BT_EVENT_FLAG.
     */
    private boolean btEventFlag = true;
    /**
     * Chooses between the retrying and the single-attempt connect in connect; read each time
     * connect runs.
     */
    private boolean reconnectFlag;
    /**
     * Set by PowerOn from whether an ATR came back and cleared by PowerOff; GetStateCode reports
     * it as 1 or 0.
     */
    private boolean cardPowered;
    /**
     * Changed only when a card response has at least two bytes, so a null or short response leaves
     * the previous word in place.
     */
    private int lastStatusWord;
    private int lastKernelResult;
    /**
     * Input for the next kernel operation. SendBytes appends, SendBytesNoStream replaces,
     * SendBytesWithIndex overwrites, and TransmitWithParams consumes and resets it. These EMV
     * fields are read and written only from handle and its helpers, all of which run on the
     * handler thread.
     */
    private ByteArrayOutputStream emvInput = new ByteArrayOutputStream();
    /**
     * Output of the last kernel operation. emvOutputPosition marks how much of it has been read,
     * and the unread remainder is emvOutput.length minus the position.
     */
    private byte[] emvOutput = new byte[0];
    private int emvOutputPosition;

    @Override
    public void onCreate() {
        super.onCreate();
        // The controller is created before the messenger exists, so no request can arrive while it
        // is still missing.
        controller = new BandDeviceController(this);
        // Every request runs on this one thread in arrival order. A slow band call therefore
        // delays all later requests.
        thread = new HandlerThread("LDDeviceOperator");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Echoing what lets a client match a reply to its request.
                Message reply = Message.obtain();
                reply.what = msg.what;
                handle(msg, reply);
                // A request without replyTo is still carried out; only its reply is dropped.
                if (msg.replyTo != null) {
                    try {
                        // A RemoteException means the client's messenger is gone, so there is no
                        // one left to tell, and the reply is discarded.
                        msg.replyTo.send(reply);
                    } catch (RemoteException ignored) {
                    }
                }
            }
        });
        phoneListener = new PhoneCallListener(this);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, call reminders are never produced.
        if (telephony != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all clients feed the same queue and see the same EMV
        // state.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Call listening stops first, so no call reminder reaches a controller that is
        // disconnecting.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        controller.disconnect();
        // quitSafely still handles messages already due before the looper stops.
        thread.quitSafely();
        super.onDestroy();
    }

    /**
     * An incoming call: [0][the caller's number, UTF-8] goes to the band.
     */
    public void remindIncomingCall(String number) {
        // While the band is not connected, the reminder is dropped without notice.
        if (controller.isConnected()) {
            // A null number is sent as no digits. For "123" the band gets four bytes: 0, then the
            // UTF-8 digits.
            byte[] digits = (number == null ? "" : number).getBytes(Charset.forName("UTF-8"));
            byte[] data = new byte[digits.length + 1];
            System.arraycopy(digits, 0, data, 1, digits.length);
            controller.setCallRemind(data);
        }
    }

    /**
     * The call was answered (1), ended (2) or missed (3): [state] goes to the band.
     */
    public void remindCallState(byte state) {
        if (controller.isConnected()) {
            controller.setCallRemind(new byte[]{state});
        }
    }

    /**
     * Fills reply for one request. Actions without a result leave reply.obj null, and unknown
     * codes fall to default, so the client still gets a reply carrying only the echoed what.
     */
    private void handle(Message msg, Message reply) {
        Bundle args = msg.getData();
        // The output bundle is attached before the switch, so every reply carries a bundle, empty
        // when the action puts nothing in it.
        Bundle out = new Bundle();
        reply.setData(out);
        switch (msg.what) {
            case BindDeviceCommand.WHAT:
                reply.obj = controller.bindDevice(args.getString("address"));
                break;
            case CancelCommand.WHAT:
                controller.cancelCommand();
                break;
            case ClearHeartRateRecordCommand.WHAT:
                reply.obj = controller.clearHeartRateRecords();
                break;
            case ClearHistorySleepRecordCommand.WHAT:
                controller.setHistorySleepRecord(args.getInt("index"));
                break;
            case ClearHistorySportRecordCommand.WHAT:
                controller.setHistorySportRecord(args.getInt("index"));
                break;
            case ClearRunningRecordCommand.WHAT:
                reply.obj = controller.clearRunningRecords();
                break;
            case ConnectDeviceCommand.WHAT:
                connect(args.getString("address"));
                break;
            // Blocks the handler thread until the controller reports the outcome; queued requests
            // wait meanwhile.
            case ConnectDeviceSyncCommand.WHAT: {
                String address = args.getString("address");
                boolean connected = controller.connectDeviceSync(address);
                // The address is saved and the speed set before the reply goes out, so the
                // client's next request sees them.
                afterConnect(address, connected);
                reply.obj = connected;
                break;
            }
            case DeleteLocalConsumeRecordsCommand.WHAT:
                controller.clearTradeRecords();
                break;
            case DisconnectDeviceCommand.WHAT:
                controller.disconnect();
                break;
            case ExecApduCommand.WHAT:
                // The raw card response, or null; sendApdu also records its status word.
                reply.obj = sendApdu(args.getByteArray("apdu"));
                break;
            case FindDeviceCommand.WHAT:
                controller.findBracelet(args.getByteArray("data"));
                break;
            case FlushBalanceCommand.WHAT:
                controller.clearBalance();
                break;
            case FlushBalanceWithListCommand.WHAT: {
                @SuppressWarnings("unchecked")
                List<LDAIDEntry> entries = (List<LDAIDEntry>) msg.obj;
                controller.setAidEntries(entries);
                break;
            }
            case GetAlarmClockCommand.WHAT:
                reply.obj = controller.getAlarmClock(args.getInt("index"));
                break;
            case GetAppDataCommand.WHAT:
                reply.obj = controller.getAppData();
                break;
            case GetBalanceRemindCommand.WHAT:
                reply.obj = controller.getBalanceRemind();
                break;
            case GetBatchNumCommand.WHAT:
                reply.obj = controller.getBatchNum();
                break;
            case GetBatteryCommand.WHAT:
                reply.obj = controller.getBattery();
                break;
            case GetCountCommand.WHAT:
                // Bytes of the last kernel output not yet taken by ReadData, ReadSegment or
                // ReadAll.
                reply.obj = emvOutput.length - emvOutputPosition;
                break;
            case GetCurrentCalorieCommand.WHAT:
                reply.obj = currentCalorie();
                break;
            case GetCurrentDistanceCommand.WHAT:
                reply.obj = currentDistance();
                break;
            case GetCurrentSleepRecordCommand.WHAT:
                reply.obj = controller.getLatestSleepRecord();
                break;
            case GetCurrentSportRecordCommand.WHAT:
                reply.obj = controller.getLatestSportRecord();
                break;
            case GetDeviceInfoCommand.WHAT:
                reply.obj = controller.getDeviceInfo();
                break;
            case GetEMVLogCommand.WHAT: {
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                // The log is parsed only when the kernel returns 0; any other result replies null.
                reply.obj = controller.getEmvApi().getTradeLog(log) == 0 ? LDGetEMVLogOperator.parseLog(log.toByteArray()) : null;
                break;
            }
            case GetEffectiveSleepTagIndexsCommand.WHAT:
                reply.obj = controller.getRawRecord57183();
                break;
            case GetEffectiveSportTagIndexsCommand.WHAT:
                reply.obj = controller.getRawRecord57151();
                break;
            case GetHeartRateCommand.WHAT:
                reply.obj = controller.getHeartRate();
                break;
            case GetHistorySleepRecordCommand.WHAT:
                reply.obj = controller.getSleepRecord(args.getInt("index"));
                break;
            case GetHistorySportRecordCommand.WHAT:
                reply.obj = controller.getSportRecord(args.getInt("index"));
                break;
            case GetLocalConsumeRecordsCommand.WHAT:
                reply.obj = controller.getConsumeRecords();
                break;
            case GetLocalHeartRateRecordCommand.WHAT:
                reply.obj = controller.getHeartRateRecords();
                break;
            case GetLocalRunningRecordCommand.WHAT:
                reply.obj = controller.getRunningRecords();
                break;
            case GetPersonalInfoCommand.WHAT:
                reply.obj = controller.getPersonalInfo();
                break;
            case GetRemindCommand.WHAT:
                reply.obj = controller.getRemind();
                break;
            case GetReturnCodeCommand.WHAT:
                reply.obj = lastKernelResult;
                break;
            case GetSittingRemindCommand.WHAT:
                reply.obj = controller.getSittingRemind();
                break;
            case GetSportGoalsCommand.WHAT:
                reply.obj = controller.getSportTarget();
                break;
            case GetStateCodeCommand.WHAT:
                // Reports the flag kept here, not a fresh query to the card.
                reply.obj = cardPowered ? 1 : 0;
                break;
            case GetStatusCodeCommand.WHAT:
                reply.obj = lastStatusWord;
                break;
            case GetStepLengthCommand.WHAT:
                reply.obj = controller.getStepSize();
                break;
            case IsDeviceConnectCommand.WHAT:
                reply.obj = controller.isConnected();
                break;
            case PowerOffCommand.WHAT:
                // The flag is cleared whatever the power-off call does.
                controller.powerOffCard(ICCardSlot.IC_SLOT_SLE);
                cardPowered = false;
                break;
            case PowerOnCommand.WHAT: {
                // A null ATR means the card did not answer, and the power flag follows that.
                byte[] atr = controller.powerOnCard(ICCardSlot.IC_SLOT_SLE);
                cardPowered = atr != null;
                reply.obj = atr;
                break;
            }
            case ReadAllCommand.WHAT:
                // readOutput clips Integer.MAX_VALUE to what is left, so this drains the rest of
                // the output. arg1 is 0 even when nothing was left.
                out.putByteArray(KEY_OUTPUT, readOutput(Integer.MAX_VALUE));
                reply.arg1 = 0;
                break;
            case ReadCardScriptConfigFileCommand.WHAT:
                reply.obj = controller.getCardScriptFile();
                break;
            case ReadDataCommand.WHAT: {
                // obj is the count actually delivered, which is less than length when fewer bytes
                // remain. For example, 4 bytes left and length 10 gives 4.
                byte[] data = readOutput(args.getInt("length"));
                out.putByteArray(KEY_OUTPUT, data);
                reply.obj = data.length;
                break;
            }
            case ReadDataWithInputCommand.WHAT:
            // Both codes send the bytes to the card as an APDU, not to the kernel. With no
            // response, obj is -1 and KEY_OUTPUT is left out of the bundle.
            case TransmitCommand.WHAT: {
                byte[] response = sendApdu(args.getByteArray("data"));
                if (response != null) {
                    out.putByteArray(KEY_OUTPUT, response);
                }
                reply.obj = response == null ? -1 : 0;
                break;
            }
            case ReadSEL7816Command.WHAT:
                reply.obj = controller.readSel78(args.getByte("type"));
                break;
            case ReadSegmentCommand.WHAT:
                out.putByteArray(KEY_OUTPUT, readOutput(args.getInt("length")));
                reply.arg1 = 0;
                break;
            case RestoreFactoryCommand.WHAT:
                controller.restoreFactorySettings(args.getIntArray("values"));
                break;
            // Appends to the pending input. Sending [1,2] and then [3] leaves [1,2,3], while
            // SendBytesNoStream with [9] would leave just [9].
            case SendBytesCommand.WHAT: {
                byte[] data = args.getByteArray("data");
                emvInput.write(data, 0, data.length);
                reply.obj = 0;
                break;
            }
            case SendBytesNoStreamCommand.WHAT: {
                byte[] data = args.getByteArray("data");
                emvInput = new ByteArrayOutputStream();
                emvInput.write(data, 0, data.length);
                reply.obj = 0;
                break;
            }
            case SendBytesWithIndexCommand.WHAT:
                // Answers 0 on success or -1 when index lies outside the current input; see
                // writeInput.
                reply.obj = writeInput(args.getByteArray("data"), args.getInt("index"));
                break;
            case SetAlarmClockCommand.WHAT:
                controller.setAlarmClock(args.getInt("index"), (LDAlarmClockRecord) msg.obj);
                break;
            case SetBTSpeedCommand.WHAT:
                controller.setBlueToothSpeed(args.getByte("speed"));
                break;
            case SetBalanceRemindCommand.WHAT:
                controller.setBalanceRemind(args.getByteArray("data"));
                break;
            case SetBatchNumCommand.WHAT:
                controller.setBatchNum(args.getString("batchNum"));
                break;
            case SetCallRemindCommand.WHAT:
                controller.setCallRemind(args.getByteArray("data"));
                break;
            case SetHeartRateWarningValueCommand.WHAT:
                reply.obj = controller.setHeartRateWarning(args.getByte("value"));
                break;
            case SetMerchantNameCommand.WHAT:
                controller.setMerchantName(args.getString("name"));
                break;
            case SetPersonalInfoCommand.WHAT:
                controller.setPersonalInfo((LDPersonalInfo) msg.obj);
                break;
            case SetRemindCommand.WHAT:
                controller.setRemind(args.getByteArray("data"));
                break;
            case SetSMSRemindCommand.WHAT:
                controller.setShortMsgRemind(args.getByteArray("data"));
                break;
            case SetSittingRemindCommand.WHAT:
                controller.setSittingRemind(args.getByteArray("data"));
                break;
            case SetSocialRemindCommand.WHAT:
                controller.setSocialRemind(args.getByteArray("data"));
                break;
            case SetSportGoalsCommand.WHAT:
                controller.setSportTarget(args.getInt("goals"));
                break;
            case SetSysTimeCommand.WHAT:
                controller.setSysTime((Date) msg.obj);
                break;
            case StartRealTimeHeartRateCommand.WHAT:
                reply.obj = controller.startRealTimeHeartRate();
                break;
            case StopRealTimeHeartRateCommand.WHAT:
                reply.obj = controller.stopRealTimeHeartRate();
                break;
            // Explicit data takes the place of the gathered input. The gathered input is discarded
            // either way, and the new output replaces the old one with its cursor set back to 0,
            // so unread earlier output is lost.
            case TransmitWithParamsCommand.WHAT: {
                byte[] data = args.getByteArray("data");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The "ins" argument carries the kernel operation number that runKernel switches
                // on.
                lastKernelResult = runKernel(args.getInt("ins"), data != null ? data : emvInput.toByteArray(), output);
                emvInput = new ByteArrayOutputStream();
                emvOutput = output.toByteArray();
                emvOutputPosition = 0;
                // The full output also goes back in the reply, and it can still be read in pieces
                // through ReadData, because the cursor stays at 0.
                out.putByteArray(KEY_OUTPUT, emvOutput);
                reply.obj = lastKernelResult;
                break;
            }
            case UpdateFirmwareCommand.WHAT:
                updateFirmware(args.getString("path"));
                break;
            case WriteBootLogoDataCommand.WHAT:
                controller.writePowerUpLogoBytes(args.getByteArray("data"));
                break;
            case WriteBootLogoFileCommand.WHAT:
                controller.writePowerUpLogo(args.getString("path"));
                break;
            case WriteCardScriptDataCommand.WHAT:
                controller.writeCardScriptBytes(args.getByteArray("data"));
                break;
            case WriteCardScriptFileCommand.WHAT:
                controller.writeCardScript(args.getString("path"));
                break;
            case WriteSEL7816Command.WHAT:
                reply.obj = controller.writeSel78(args.getByte("type"), args.getByteArray("data"));
                break;
            case WHAT_SET_APP_DATA:
                controller.setAppData(args.getString("KEY_GET_APPDATA"));
                break;
            case WHAT_HEALTH_LISTENER:
                // The proxy's static listener is looked up at each callback, so replacing or
                // clearing it later takes effect without sending this request again.
                controller.setHeartDataListener(new HeathDataChangeListener() {
                    @Override
                    public void onHeathDataChange(byte[] data) {
                        HeathDataChangeListener listener = LDBandControllerProxy.HealthDataChangelistener;
                        if (listener != null) {
                            listener.onHeathDataChange(data);
                        }
                    }
                });
                break;
            case WHAT_RECONNECT_FLAG:
                reconnectFlag = args.getBoolean("reconnectFlag");
                break;
            case WHAT_BT_EVENT_FLAG:
                btEventFlag = args.getBoolean("bteventcbflag");
                break;
            case WHAT_GET_NOON_BREAK:
                // These key strings, trailing spaces included, must match the client's exactly.
                // Getters in this group answer in the reply bundle rather than in obj.
                out.putByteArray("KEY_GET_NOONBREAK     ", controller.getNoonBreak());
                break;
            case WHAT_SET_NOON_BREAK:
                controller.setNoonBreak(args.getByteArray("KEY_SET_NOONBREAK     "));
                break;
            case WHAT_GET_HAND_UP_CTRL:
                out.putByteArray("KEY_GET_HANDUPCTRL    ", controller.getHandUpCtrl());
                break;
            case WHAT_SET_HAND_UP_CTRL:
                controller.setHandUpCtrl(args.getByteArray("KEY_SET_HANDUPCTRL    "));
                break;
            case WHAT_SET_DORMANT_TIME: {
                int[] dormant = args.getIntArray("KEY_SET_SYSDORMANTTIME");
                // Anything other than exactly three values is ignored, and the band is not
                // changed.
                if (dormant != null && dormant.length == 3) {
                    controller.setDormantTime(dormant[0], dormant[1], dormant[2]);
                }
                break;
            }
            case WHAT_GET_DISPLAY_FLAG:
                out.putByte("KEY_GET_DISPLAYFLAG   ", controller.getDisplayFlag());
                break;
            case WHAT_SET_DISPLAY_FLAG:
                controller.setDisplayFlag(args.getByte("KEY_SET_DISPLAYFLAG   "));
                break;
            case WHAT_SET_HAND_UP_LIGHT:
                controller.setHandUpBackLightTime(args.getInt("KEY_SET_HANDUPCTRL_LIGHTTIME"));
                break;
            case WHAT_GET_HAND_UP_LIGHT:
                out.putInt("KEY_GET_HANDUPCTRL_LIGHTTIME", controller.getHandUpBackLightTime());
                break;
            case WHAT_SET_TOUCH_LIGHT:
                controller.setTouchBackLightTime(args.getInt("KEY_TOUCHBACK_LIGHTTIME"));
                break;
            case WHAT_GET_TOUCH_LIGHT:
                out.putInt("KEY_TOUCHBACK_LIGHTTIME", controller.getTouchBackLightTime());
                break;
            case WHAT_GET_HEART_WARNING:
                out.putInt("KEY_HEART_RATE_WARN_VALUE", controller.getHeartRateWarningValue());
                break;
            case WHAT_SET_RUNNING_FLAG:
                controller.setRunningDisplayFlag(args.getByte("KEY_RUNNING_DISPLAY_FLAG"));
                break;
            case WHAT_GET_RUNNING_FLAG:
                out.putByte("KEY_RUNNING_DISPLAY_FLAG", controller.getRunningDisplayFlag());
                break;
            default:
                break;
        }
    }

    /**
     * Connects without waiting; the outcome goes to the proxy's connect listener while Bluetooth
     * events are on. With the reconnect flag set the band is tried 3 times, 6 s each.
     */
    private void connect(final String address) {
        // Runs when the controller reports the outcome, possibly long after handle has already
        // replied to ConnectDevice.
        BluetoothConnectListener listener = new BluetoothConnectListener() {
            @Override
            public void isConnected(boolean isConnect, int code) {
                // The address is saved before the client hears of the connect, so an update
                // started from that callback finds it.
                afterConnect(address, isConnect);
                BluetoothConnectListener target = LDBandControllerProxy.mBluetoothConnectListener;
                // btEventFlag is read when the outcome arrives, not when the connect began.
                if (btEventFlag && target != null) {
                    target.isConnected(isConnect, code);
                }
            }
        };
        if (reconnectFlag) {
            controller.connectDeviceWithRetry(address, 6, 3, listener);
        } else {
            controller.connectDevice(address, listener);
        }
    }

    /**
     * Only a successful connect saves the address, which updateFirmware later reuses, and
     * optionally raises the Bluetooth speed.
     */
    private void afterConnect(String address, boolean connected) {
        if (!connected) {
            return;
        }
        BleAddressStore.getInstance(this).saveAddress(address);
        if (autoBTSpeed) {
            controller.setBlueToothSpeed((byte) 1);
        }
    }

    /**
     * Sends an APDU to the card and keeps its status word (the response's last two bytes).
     */
    private byte[] sendApdu(byte[] apdu) {
        // The status word is built from the last two bytes, high byte first. A response ending
        // 0x90 0x00 gives 0x9000, and one ending 0x6A 0x82 gives 0x6A82.
        byte[] response = controller.communicateWithCard(ICCardSlot.IC_SLOT_SLE, apdu);
        if (response != null && response.length >= 2) {
            lastStatusWord = ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
        }
        return response;
    }

    /**
     * Hands out up to length bytes from the cursor and moves it past them. With 10 output bytes,
     * cursor 6 and length 8, count is min(8, 4) = 4, bytes 6 to 9 are returned and the cursor ends
     * at 10. A later call, or a negative length, yields an empty array.
     */
    private byte[] readOutput(int length) {
        int count = Math.max(0, Math.min(length, emvOutput.length - emvOutputPosition));
        byte[] data = Arrays.copyOfRange(emvOutput, emvOutputPosition, emvOutputPosition + count);
        emvOutputPosition += count;
        return data;
    }

    /**
     * Overwrites the pending input from index onward and grows it if needed. With input [1,2,3],
     * writing [8,9] at 2 gives [1,2,8,9] and at 3 gives [1,2,3,8,9]; index 4 is past the end and
     * returns -1 without changing anything.
     */
    private int writeInput(byte[] data, int index) {
        byte[] input = emvInput.toByteArray();
        if (index < 0 || index > input.length) {
            return -1;
        }
        byte[] merged = Arrays.copyOf(input, Math.max(input.length, index + data.length));
        System.arraycopy(data, 0, merged, index, data.length);
        emvInput = new ByteArrayOutputStream();
        emvInput.write(merged, 0, merged.length);
        return 0;
    }

    /**
     * Runs kernel operation op (the numbers of EmvTradeApi) with its packed parameters: START_TRADE
     * [merchant index][transaction type][business type] (4 bytes each) then the time stamp;
     * KERNEL_VERSION and CONTINUE_TRADE [id, 4 bytes]; ADD_AID, ADD_PUK, SECOND_ISSUANCE and
     * DOL_DATA the item itself.
     */
    private int runKernel(int op, byte[] data, ByteArrayOutputStream output) {
        EMVTradeInterface kernel = controller.getEmvApi();
        // ByteBuffer reads big-endian by default, so each packed int is sent high byte first.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        switch (op) {
            case EmvTradeApi.INIT:
                return kernel.emvInit();
            case EmvTradeApi.START_TRADE: {
                // A short parameter block returns -1 without calling the kernel; the same holds
                // for KERNEL_VERSION and CONTINUE_TRADE below four bytes.
                if (data.length < 12) {
                    return -1;
                }
                // For 16 bytes of data, the first 12 give the three ints and bytes 12 to 15 become
                // the time stamp. bizType is packed third but passed fourth to startTrade.
                int merchantIndex = buffer.getInt();
                int transType = buffer.getInt();
                int bizType = buffer.getInt();
                return kernel.startTrade(merchantIndex, transType, Arrays.copyOfRange(data, 12, data.length), bizType, output);
            }
            case EmvTradeApi.KERNEL_VERSION:
                // Only the first four bytes are read; any further bytes are ignored.
                return data.length < 4 ? -1 : kernel.getKernelVersion(buffer.getInt(), output);
            case EmvTradeApi.TRADE_LOG:
                return kernel.getTradeLog(output);
            case EmvTradeApi.ADD_AID:
                return kernel.addAid(data);
            case EmvTradeApi.SECOND_ISSUANCE:
                return kernel.secondIssuance(data, output);
            case EmvTradeApi.CLEAR_AIDS:
                return kernel.clearAids();
            case EmvTradeApi.CONTINUE_TRADE:
                return data.length < 4 ? -1 : kernel.continueTrade(buffer.getInt(), output);
            case EmvTradeApi.ADD_PUK:
                return kernel.addPuk(data);
            case EmvTradeApi.DOL_DATA:
                return kernel.getDolData(data, output);
            case EmvTradeApi.CLEAR_PUKS:
                return kernel.clearPuks();
            case EmvTradeApi.STOP:
                return kernel.stopTrade();
            default:
                // An unknown operation returns -1, the same value the EMVTradeInterface defaults
                // return.
                return -1;
        }
    }

    /**
     * Sums the walk and run steps of every item in the latest sport record, answering {walk, run};
     * with no record both are 0.
     */
    private int[] todaySteps() {
        LDSportRecord record = controller.getLatestSportRecord();
        int walk = 0;
        int run = 0;
        if (record != null) {
            for (LDSportRecord.LDSportRecordItem item : record.getSportRecordItems()) {
                walk += item.getWalkSteps();
                run += item.getRunSteps();
            }
        }
        return new int[]{walk, run};
    }

    /**
     * kcal of today's steps for the wearer stored on the band.
     */
    private int currentCalorie() {
        int[] steps = todaySteps();
        LDPersonalInfo person = controller.getPersonalInfo();
        // -1 signals that no personal info could be read; steps alone are not enough for the
        // calculation.
        if (person == null) {
            return -1;
        }
        LDCalCalorieParameter parameter = new LDCalCalorieParameter();
        // Any sex other than SEX_FEMALE counts as not female.
        parameter.setFemale(person.getSex() == LDPersonalInfo.SEX.SEX_FEMALE);
        parameter.setHeight(person.getHeight());
        parameter.setWeight(person.getWeight());
        parameter.setWalksteps(steps[0]);
        parameter.setRunsteps(steps[1]);
        return controller.calculateCalorie(parameter);
    }

    /**
     * Metres of today's steps at the band's stride lengths.
     */
    private int currentDistance() {
        int[] steps = todaySteps();
        LDStepSize stride = controller.getStepSize();
        if (stride == null) {
            return -1;
        }
        // Stride values are weighted by steps and divided by 100 with integer division. For 1000
        // walk steps at 70 and 200 run steps at 90, that is (70000 + 18000) / 100 = 880.
        return (steps[0] * stride.getWalkStep() + steps[1] * stride.getRunStep()) / 100;
    }

    /**
     * Updates the band at the last address connected; progress and outcome are broadcast.
     */
    private void updateFirmware(String path) {
        // START is broadcast before the controller gets the request, so a quick failure follows it
        // with FAILED.
        sendBroadcast(new Intent(ACTION_UPDATE_START));
        // The target is the address saved by the last successful connect, not one passed with the
        // request.
        controller.updateFirmware(BleAddressStore.getInstance(this).getSavedAddress(), path, new LDUpdateFirmwareListener() {
            @Override
            public void updateProgress(float progress) {
                // Listeners read the fraction from the UPDATE_FIRMWARE_PROGRESS_KEY extra.
                sendBroadcast(new Intent(ACTION_UPDATE_PROGRESS).putExtra("UPDATE_FIRMWARE_PROGRESS_KEY", progress));
            }

            @Override
            public void updateComplete() {
                sendBroadcast(new Intent(ACTION_UPDATE_SUCCESS));
            }

            @Override
            public void updateError(int code) {
                // The controller's error code travels in the UPDATE_FIRMWARE_ERROR_RESULT_KEY
                // extra.
                sendBroadcast(new Intent(ACTION_UPDATE_FAILED).putExtra("UPDATE_FIRMWARE_ERROR_RESULT_KEY", code));
            }
        });
    }
}
