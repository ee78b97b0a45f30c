/*
 * Gives every watch function the same service and characteristic UUIDs, context and watch address,
 * a logged write helper, and reply handlers whose listener-taking overloads fall back to the
 * logging one. WatchManager attaches each operate when it connects, later calls a command method
 * on the operate for a function, and passes that function's notifications to the operate's handler
 * with the caller's listener. Subclasses override only the commands and handlers of their
 * function; any command left alone keeps its empty body here, so calling it sends nothing to the
 * watch.
 */
package com.evmero.protocol;

import android.content.Context;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.AlarmDataListener;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.PersonInfo;
import com.evmero.protocol.model.data.SocialMsgSupport;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.setting.AlarmInfo;
import com.evmero.protocol.model.setting.AlarmSetting;
import com.evmero.protocol.model.setting.AllSetSetting;
import com.evmero.protocol.model.setting.BPSetting;
import com.evmero.protocol.model.setting.CheckWearSetting;
import com.evmero.protocol.model.setting.CountDownSetting;
import com.evmero.protocol.model.setting.CustomSetting;
import com.evmero.protocol.model.setting.HeartWarningSetting;
import com.evmero.protocol.model.setting.LongSeatSetting;
import com.evmero.protocol.model.setting.NightTurnWristSetting;
import com.evmero.protocol.model.setting.SocialMsgSetting;
import com.evmero.protocol.model.setting.WomenSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;
import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;

import java.util.List;
import java.util.UUID;

/**
 * Base of the operates, one per function of the watch. An operate builds the commands of its
 * function and parses the watch's replies to them in handler. The command methods below do nothing
 * here; each operate overrides those of its function, so WatchManager can drive any operate through
 * this type.
 */
public abstract class BaseOperate {

    /** Service of the watch with its write and notify characteristics. */
    public static final UUID SERVICE_UUID = UUID.fromString("f0080001-0451-4000-b000-000000000000");
    /**
     * Commands go to this characteristic through send.
     */
    public static final UUID WRITE_UUID = UUID.fromString("f0080003-0451-4000-b000-000000000000");
    /**
     * WatchManager subscribes to this characteristic, and every notification it delivers is routed
     * to an operate.
     */
    public static final UUID NOTIFY_UUID = UUID.fromString("f0080002-0451-4000-b000-000000000000");

    /** The application context, under the two names the operates use. */
    protected Context context;
    /**
     * Holds the same object as context; attach sets both, so either name can be used.
     */
    protected Context mContext;

    /** Address of the watch this operate talks to. */
    protected String address;

    /**
     * Called by WatchManager before the operate is used.
     */
    public void attach(Context context, String address) {
        // Runs before any command or handler, so subclasses can rely on both context fields and
        // the address being set.
        this.context = context;
        this.mContext = context;
        this.address = address;
    }

    /**
     * Writes one command to the watch; response hears whether the write went through.
     */
    protected void send(byte[] command, a_2 client, String mac, i response) {
        // Logged before the write, so the log shows the command even when the write fails.
        EvmeroLog.i("send:" + ByteUtils2.byte2HexForShow(command));
        // The address comes from the mac argument, not the address field, so the caller decides
        // which watch receives the command.
        client.write(mac, SERVICE_UUID, WRITE_UUID, command, response);
    }

    /**
     * One reply of the watch; the base only logs it.
     */
    public void handler(byte[] data) {
        // Subclasses override this to parse; the base keeps no state from a reply.
        EvmeroLog.i("receive:" + ByteUtils2.byte2HexForShow(data));
    }

    /**
     * In the base the listener is ignored; a subclass that overrides only the one-argument handler
     * still receives replies routed through this overload.
     */
    public void handler(byte[] data, BaseListener listener) {
        handler(data);
    }

    /**
     * Same fallback as the BaseListener overload, for listeners of the IListener type.
     */
    public void handler(byte[] data, IListener listener) {
        handler(data);
    }

    /**
     * Each command method from here down has an empty body in this class; an operate must override
     * the ones its function supports, or the call returns without writing anything and the
     * response is never called.
     */
    public void cancelAngioAdjust(a_2 client, String mac, i response, BPSetting setting) {
    }

    public void changeCustomSetting(a_2 client, String mac, i response, CustomSetting customSetting) {
    }

    public void clearDeviceData(a_2 client, String mac, i response) {
    }

    public void clearMultiAlarm(a_2 client, String mac, i response, AlarmInfo alarmInfo) {
    }

    public void disconnectDevice(a_2 client, String mac, i response) {
    }

    /**
     * WatchManager.enterOad reaches this through its BatteryOperate, so that class has to override
     * it for the watch to enter upgrade mode.
     */
    public void enterOad(a_2 client, String mac, i response) {
    }

    public void offhookOrIdlePhone(a_2 client, String mac, i response) {
    }

    public void readAlarm(a_2 client, String mac, i response) {
    }

    public void readBattery(a_2 client, String mac, i response) {
    }

    public void readCountDownSetting(a_2 client, String mac, i response) {
    }

    public void readCustomSetting(a_2 client, String mac, i response) {
    }

    public void readDetectBp(a_2 client, String mac, i response) {
    }

    public void readDrinkData(a_2 client, String mac, i response) {
    }

    public void readFindDevice(a_2 client, String mac, i response) {
    }

    public void readHeartWarning(a_2 client, String mac, i response) {
    }

    public void readLongSeat(a_2 client, String mac, i response) {
    }

    /**
     * Unlike the other reads, this one also takes the full alarm list and an AlarmDataListener;
     * the base ignores both.
     */
    public void readMultiAlarm(a_2 client, String mac, i response, List<AlarmInfo> fullList, AlarmDataListener listener) {
    }

    public void readNightTurnWrist(a_2 client, String mac, i response) {
    }

    public void readSocialMsg(a_2 client, String mac, i response) {
    }

    public void readSportModelOrigin(a_2 client, String mac, i response) {
    }

    public void readSportModelState(a_2 client, String mac, i response) {
    }

    /**
     * WatchManager.readSportStep calls this on its SportStepOperate.
     */
    public void readSportStepWithSportmodel(a_2 client, String mac, i response) {
    }

    public void readWomenState(a_2 client, String mac, i response) {
    }

    public void sendSocialMsgContent(a_2 client, String mac, i response, SocialMsgSetting setting) {
    }

    public void settingAlarm(a_2 client, String mac, i response, List<AlarmSetting> setting) {
    }

    public void settingAllset(a_2 client, String mac, i response, AllSetSetting setting) {
    }

    public void settingCountDownSetting(a_2 client, String mac, i response, CountDownSetting countDownSetting) {
    }

    public void settingDetectBP(a_2 client, String mac, i response, BPSetting setting) {
    }

    public void settingDeviceLanguage(a_2 client, String mac, i response, ELanguage language) {
    }

    public void settingFindDevice(a_2 client, String mac, i response, boolean isOpen) {
    }

    public void settingHeartWarning(a_2 client, String mac, i response, HeartWarningSetting heartWarningSetting) {
    }

    public void settingLongSeat(a_2 client, String mac, i response, LongSeatSetting setting) {
    }

    public void settingMultiAlarm(a_2 client, String mac, i response, AlarmInfo alarmInfo) {
    }

    /**
     * Three overloads share this name; an override reaches only callers that pick the same
     * parameter list.
     */
    public void settingNightTurnWrist(a_2 client, String mac, i response, NightTurnWristSetting setting) {
    }

    public void settingNightTurnWrist(a_2 client, String mac, i response, boolean isOpen) {
    }

    /**
     * This overload takes the switch together with a start and an end DateBean.
     */
    public void settingNightTurnWrist(a_2 client, String mac, i response, boolean isOpen, DateBean start, DateBean end) {
    }

    public void settingSocialMsg(a_2 client, String mac, i response, SocialMsgSupport msgInfo) {
    }

    public void settingWomenState(a_2 client, String mac, i response, WomenSetting setting) {
    }

    public void setttingCheckWear(a_2 client, String mac, i response, CheckWearSetting setting) {
    }

    public void startCamera(a_2 client, String mac, i response) {
    }

    public void stopCamera(a_2 client, String mac, i response) {
    }

    public void startDetectBP(a_2 client, String mac, i response, EBPDetectModel model) {
    }

    public void stopDetectBP(a_2 client, String mac, i response, EBPDetectModel model) {
    }

    public void startDetectFatigue(a_2 client, String mac, i response) {
    }

    public void stopDetectFatigue(a_2 client, String mac, i response) {
    }

    public void startDetectHeart(a_2 client, String mac, i response) {
    }

    /**
     * WatchManager.stopDetectHeart calls this on its HeartOperater, after saving the detection
     * flag as false.
     */
    public void stopDetectHeart(a_2 client, String mac, i response) {
    }

    public void startDetectSPO2H(a_2 client, String mac, i response) {
    }

    public void stopDetectSPO2H(a_2 client, String mac, i response) {
    }

    public void startSportModel(a_2 client, String mac, i response) {
    }

    public void stopSportModel(a_2 client, String mac, i response) {
    }

    /**
     * WatchManager.syncPersonInfo calls this on its PersonInfoWriter, after storing the callback
     * and saving the height.
     */
    public void syncPersonInfo(a_2 client, String mac, i response, PersonInfo person) {
    }
}
