/*
 * Gives apps a call-and-return front end to a wrist band service. Most public methods fill in a
 * command object, run it through executeCommand and then read the command's result. executeCommand
 * builds an Android Message from the command, sends it through a DeviceServiceHelper bound to
 * LDDeviceOperatorServices, and hands the reply back to that same command. Card payments run
 * through an LDEMVTradeOperator made by icTransfer; its low-level exchanges reuse the same path
 * via the inner EMVTradeInterfaceImpl, and doSecondIssuance, setSelectApplicationAid and emvFinish
 * act on that operator. Firmware updates report through a self-unregistering broadcast receiver,
 * and connection and health listeners live in static fields shared by all instances.
 */
package com.landicorp.android.landibandb3sdk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPBOCAccountInfo;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDRemindType;
import com.landicorp.android.landibandb3sdk.bean.LDRunningRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.emv.LDEMVGetInfoOperator;
import com.landicorp.android.landibandb3sdk.emv.LDEMVTradeOperator;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;
import com.landicorp.android.landibandb3sdk.emv.bean.LDIssueData;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDEMVFlowListener;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDLKLEMVFlowListener;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.android.landibandb3sdk.services.command.FlushBalanceCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetAlarmClockCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetAppDataCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetBalanceRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetBatchNumCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetBatteryCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetLocalConsumeRecordsCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetCurrentCalorieCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetCurrentDistanceCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetCurrentSleepRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetCurrentSportRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.IsDeviceConnectCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetDeviceInfoCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetEMVLogCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetEffectiveSleepTagIndexsCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetEffectiveSportTagIndexsCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetHeartRateCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetLocalHeartRateRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetHistorySleepRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetHistorySportRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetPersonalInfoCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetLocalRunningRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetSittingRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetSportGoalsCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetStepLengthCommand;
import com.landicorp.android.landibandb3sdk.services.command.BindDeviceCommand;
import com.landicorp.android.landibandb3sdk.services.command.ConnectDeviceCommand;
import com.landicorp.android.landibandb3sdk.services.command.ConnectDeviceSyncCommand;
import com.landicorp.android.landibandb3sdk.services.command.PowerOffCommand;
import com.landicorp.android.landibandb3sdk.services.command.PowerOnCommand;
import com.landicorp.android.landibandb3sdk.services.command.ReadSEL7816Command;
import com.landicorp.android.landibandb3sdk.services.command.ReadCardScriptConfigFileCommand;
import com.landicorp.android.landibandb3sdk.services.command.RestoreFactoryCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetAlarmClockCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetBTSpeedCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetBalanceRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetBatchNumCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetCallRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetMerchantNameCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetPersonalInfoCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetSMSRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetSittingRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetSocialRemindCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetSportGoalsCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetSysTimeCommand;
import com.landicorp.android.landibandb3sdk.services.command.StartRealTimeHeartRateCommand;
import com.landicorp.android.landibandb3sdk.services.command.StopRealTimeHeartRateCommand;
import com.landicorp.android.landibandb3sdk.services.command.UpdateFirmwareCommand;
import com.landicorp.android.landibandb3sdk.services.command.WriteSEL7816Command;
import com.landicorp.android.landibandb3sdk.services.command.WriteBootLogoDataCommand;
import com.landicorp.android.landibandb3sdk.services.command.WriteBootLogoFileCommand;
import com.landicorp.android.landibandb3sdk.services.command.CancelCommand;
import com.landicorp.android.landibandb3sdk.services.command.WriteCardScriptDataCommand;
import com.landicorp.android.landibandb3sdk.services.command.WriteCardScriptFileCommand;
import com.landicorp.android.landibandb3sdk.services.command.SetHeartRateWarningValueCommand;
import com.landicorp.android.landibandb3sdk.services.command.ClearHeartRateRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.ClearRunningRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.ClearHistorySleepRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.ClearHistorySportRecordCommand;
import com.landicorp.android.landibandb3sdk.services.command.DisconnectDeviceCommand;
import com.landicorp.android.landibandb3sdk.services.command.DeleteLocalConsumeRecordsCommand;
import com.landicorp.android.landibandb3sdk.services.command.SendBytesCommand;
import com.landicorp.android.landibandb3sdk.services.command.SendBytesWithIndexCommand;
import com.landicorp.android.landibandb3sdk.services.command.SendBytesNoStreamCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetStatusCodeCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetStateCodeCommand;
import com.landicorp.android.landibandb3sdk.services.command.ReadDataCommand;
import com.landicorp.android.landibandb3sdk.services.command.ReadDataWithInputCommand;
import com.landicorp.android.landibandb3sdk.services.command.ReadSegmentCommand;
import com.landicorp.android.landibandb3sdk.services.command.ReadAllCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetReturnCodeCommand;
import com.landicorp.android.landibandb3sdk.services.command.TransmitCommand;
import com.landicorp.android.landibandb3sdk.services.command.TransmitWithParamsCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetCountCommand;
import com.landicorp.android.landibandb3sdk.services.command.ExecApduCommand;
import com.landicorp.android.landibandb3sdk.services.command.FindDeviceCommand;
import com.landicorp.android.landibandb3sdk.services.command.FlushBalanceWithListCommand;
import com.landicorp.android.landibandb3sdk.services.command.MessageCallback;
import com.landicorp.android.landibandb3sdk.services.MessageReader;
import com.landicorp.android.landibandb3sdk.services.MessageWriter;
import com.landicorp.android.landibandb3sdk.services.EMVTradeInterface;
import com.landicorp.android.landibandb3sdk.services.DeviceServiceHelper;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.HeathDataChangeListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;
import com.landicorp.util.BERTLV;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 与蓝牙手环通信的门面类.
 */
public class LDBandControllerProxy {

    /**
     * Receives firmware update progress and outcome. updateFirmware sets it, and the receiver
     * clears it once a success or failure broadcast arrives, so nothing is forwarded after the
     * update ends.
     */
    private LDUpdateFirmwareListener updateListener;
    /**
     * Receiver that updateFirmware registers for four update actions. It unregisters itself from
     * context after success or failure.
     */
    private FirmwareUpdateReceiver firmwareReceiver;
    /**
     * Application context taken in the constructor. The firmware receiver is registered on it and
     * later unregistered from the same object, and cancelCommand uses it to reach the LakalaBand
     * instance.
     */
    private Context context;
    /**
     * Channel to LDDeviceOperatorServices. executeCommand sends every request through it, and
     * connectDevice is the only method here that calls its connect.
     */
    private DeviceServiceHelper deviceServices;
    /**
     * Trade in progress. Only icTransfer assigns it; doSecondIssuance, emvFinish and
     * setSelectApplicationAid read it, so they need icTransfer to have run first.
     */
    private LDEMVTradeOperator emvTradeOperator;
    /**
     * Card details for the current trade. icTransfer creates a fresh one, and cardholder
     * authentication fills in PAN, sequence number, track data, expiry and currency. Online
     * authentication then adds the field 55 bytes before the record is handed to the app listener.
     */
    private LDPBOCAccountInfo pbocAccountInfo;
    /**
     * Low-level card exchange interface handed to every trade and info operator this class
     * creates. Its methods run commands through this proxy's executeCommand.
     */
    private EMVTradeInterface tradeInterface;

    /**
     * Keeps the application context rather than the context passed in, so receivers registered
     * later are tied to the application. The service helper is created here, but it is only
     * connected when connectDevice runs.
     */
    public LDBandControllerProxy(Context context) {
        this.context = context.getApplicationContext();
        deviceServices = new DeviceServiceHelper(this.context, LDDeviceOperatorServices.class);
        tradeInterface = new EMVTradeInterfaceImpl();
    }

    /**
     * Static, so every proxy instance shares it. setBTEvenCBFlag updates this copy before sending
     * the new value to the service.
     */
    public static boolean BTEventCBFlag = true;
    /**
     * Static slot for the health listener, filled by setHeathDataChangeListener. Because it is
     * public and static, code outside this class can read it, and a call on a second proxy
     * replaces the first one's listener.
     */
    public static HeathDataChangeListener HealthDataChangelistener;
    /**
     * Static connection listener shared across instances. connectDevice and
     * registerConnectListener both overwrite it. connectDevice's failure callback reads it only
     * when the failure happens, so whichever listener is stored at that moment is the one told.
     */
    public static BluetoothConnectListener mBluetoothConnectListener;

    /**
     * 同步获取所有交易流水
     *
     * @return 所有交易流水
     * @AID 流水AID
     */
    public List<LDEMVTradeRecord> GetEMVLog(String AID) {
        // Follows the pattern used throughout this class: set inputs, run the command, then read
        // its result, which is filled in by the reply handling inside executeCommand. If the
        // command declines to run, nothing is sent and getResult returns whatever the command held
        // before.
        GetEMVLogCommand command = new GetEMVLogCommand();
        command.setAid(AID);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 绑定蓝牙设备
     *
     * @param address 蓝牙地址
     * @return 是否绑定成功
     */
    // 绑定
    public boolean bindingDevice(String address) {
        // Returns whether binding succeeded, as carried back in the command after the reply.
        BindDeviceCommand command = new BindDeviceCommand();
        command.setAddress(address);
        executeCommand(command);
        return command.getResult();
    }

    public void cancelCommand() {
        // Cancels in two ways: directly on the LakalaBand instance for this context, and then by
        // sending CancelCommand through the service. Both the in-process band object and the
        // service are asked to stop.
        LakalaBand.getInstance(context).cancelCommand();
        executeCommand(new CancelCommand());
    }

    /**
     * 清除心率记录
     */
    public boolean clearHeartRateRecord() {
        ClearHeartRateRecordCommand command = new ClearHeartRateRecordCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 清除历史睡眠记录
     */
    public void clearHistorySleepRecord(int index) {
        // The index selects which stored sleep record to clear. No result is read, so the caller
        // learns no outcome, unlike clearHeartRateRecord.
        ClearHistorySleepRecordCommand command = new ClearHistorySleepRecordCommand();
        command.setIndex(index);
        executeCommand(command);
    }

    /**
     * 清除历史运动记录
     */
    public void clearHistorySportRecord(int index) {
        ClearHistorySportRecordCommand command = new ClearHistorySportRecordCommand();
        command.setIndex(index);
        executeCommand(command);
    }

    /**
     * Returns the command's success flag, unlike the sleep and sport clears, which return nothing.
     */
    public boolean clearRunningRecord() {
        ClearRunningRecordCommand command = new ClearRunningRecordCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 连接设备
     *
     * @param address 蓝牙地址
     */
    public void connectDevice(final String address, BluetoothConnectListener bluetoothConnectListener) {
        // Stored before connecting so that the failure callback below, which reads the static
        // field, reports to this listener.
        mBluetoothConnectListener = bluetoothConnectListener;
        // Works through callbacks. The band itself is only asked to connect, via
        // ConnectDeviceCommand, once the service connection succeeds, and this method may return
        // before either step finishes.
        deviceServices.connect(new DeviceServiceHelper.ConnectCallback() {

            @Override
            public void onConnected() {
                // Runs inside the service-connected callback, so executeCommand has a connected
                // service to send to.
                ConnectDeviceCommand command = new ConnectDeviceCommand();
                command.setAddress(address);
                executeCommand(command);
            }

            @Override
            public void onFailed() {
                // Failure to reach the service is reported as not connected, with code 255.
                // Nothing is reported if no listener is stored.
                if (mBluetoothConnectListener != null)
                mBluetoothConnectListener.isConnected(false,255);
            }
        });
    }

    /**
     * 同步执行
     *
     * @param address
     * @return true：连接成功 false：连接失败
     */
    public boolean connectDeviceSync(String address) {
        // Unlike connectDevice, this neither calls deviceServices.connect nor touches the
        // connection listener. It sends the connect request directly and returns the command's
        // result.
        ConnectDeviceSyncCommand command = new ConnectDeviceSyncCommand();
        command.setAddress(address);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 删除本地流水
     */
    public void deleteLocalConsumeRecords() {
        executeCommand(new DeleteLocalConsumeRecordsCommand());
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectDevice() {
        executeCommand(new DisconnectDeviceCommand());
    }

    /**
     * 二次下发
     *
     * @param aid  AID
     * @param data 55域数据
     */
    public void doSecondIssuance(String aid, String data) {
        LDIssueData issueData = new LDIssueData();
        // data is a hex string. It is turned into bytes and parsed into a map of TLV objects keyed
        // by tag.
        Map<String, BERTLV> tlvfDate = TlvUtils.parseTLV(ByteUtils.hexString2ByteArray(data));
        // An unparsable payload ends the trade instead of resuming it, so the pending online
        // authentication is never completed.
        if (tlvfDate == null) {
            emvTradeOperator.interrupt();
            return;
        }
        // Only tags 89, 91, 71 and 72 are carried over; any other tag in the payload is dropped.
        BERTLV berTLV89 = tlvfDate.get("89");
        BERTLV berTLV91 = tlvfDate.get("91");
        BERTLV berTLV71 = tlvfDate.get("71");
        BERTLV berTLV72 = tlvfDate.get("72");
        StringBuilder sb = new StringBuilder();
        // The issue data always starts with this fixed TLV string, followed by the copied tags.
        sb.append("8a023030");
        // Tags are appended in the order 89, 91, 71, 72, whatever their order in data. Each is
        // re-encoded in full (tag, length, value) and skipped when absent or empty. For example, a
        // payload holding only 72 and 91 yields the fixed prefix, then 91, then 72.
        if (berTLV89 != null && berTLV89.getTLVLength () > 0) {
            byte[] by5a = berTLV89.toBERTLVByteArray();
            sb.append(ByteUtils.byteArray2HexString(by5a));
        }
        if (berTLV91 != null && berTLV91.getTLVLength () > 0) {
            byte[] by91 = berTLV91.toBERTLVByteArray();
            sb.append(ByteUtils.byteArray2HexString(by91));
        }
        if (berTLV71 != null && berTLV71.getTLVLength () > 0) {
            byte[] by71 = berTLV71.toBERTLVByteArray();
            sb.append(ByteUtils.byteArray2HexString(by71));
        }
        if (berTLV72 != null && berTLV72.getTLVLength () > 0) {
            byte[] by72 = berTLV72.toBERTLVByteArray();
            sb.append(ByteUtils.byteArray2HexString(by72));
        }
        // The assembled hex text is turned back into bytes for the issue data.
        issueData.setIssueData(ByteUtils.hexString2ByteArray(sb.toString()));
        // Resumes the trade that paused in onRequestOnlineAuthentication. The completion listener
        // is fetched from the operator, because that callback does not keep it.
        emvTradeOperator.getCompleteOnlineAuthenticationListener()
                .onCompleteOnlineAuthentication(issueData);
    }

    public void emvFinish(boolean finish) {
        // Stops the trade created by icTransfer. doSecondIssuance uses the same interrupt when it
        // cannot parse its data.
        emvTradeOperator.interrupt();
    }

    public byte[] execApdu(ICCardSlot slot, byte[] apdu) {
        // Only the APDU bytes go into the command; the reply bytes come back as the command's
        // result.
        ExecApduCommand command = new ExecApduCommand();
        command.setApdu(apdu);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * find bind device
     */
    public void findDevice(byte[] data) {
        // The given bytes are the payload of the find request, and nothing is returned to the
        // caller.
        FindDeviceCommand command = new FindDeviceCommand();
        command.setData(data);
        executeCommand(command);
    }

    /**
     * 刷新电子现金余额
     */
    public void flushBalance() {
        executeCommand(new FlushBalanceCommand());
    }

    // 获取指定AID的电子现金余额
    public void flushBalance(List<LDAIDEntry> list) {
        // Refreshes balances only for the listed AID entries, whereas flushBalance() above sends
        // no list at all.
        FlushBalanceWithListCommand command = new FlushBalanceWithListCommand();
        command.setEntries(list);
        executeCommand(command);
    }

    public LDAlarmClockRecord getAlarmClock(int index) {
        // index picks which alarm slot to read; setAlarmClock takes the same kind of index to
        // write one.
        GetAlarmClockCommand command = new GetAlarmClockCommand();
        command.setIndex(index);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取APP数据
     */
    public String getAppData() {
        GetAppDataCommand command = new GetAppDataCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取金额提醒的方式
     */
    public byte[] getBalanceRemind() {
        GetBalanceRemindCommand command = new GetBalanceRemindCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取批次号
     */
    public String getBatchNum() {
        GetBatchNumCommand command = new GetBatchNumCommand();
        executeCommand(command);
        return command.getResult();
    }

    public int getBattery() {
        GetBatteryCommand command = new GetBatteryCommand();
        executeCommand(command);
        return command.getResult();
    }

    public int getCalorie(LDCalCalorieParameter parameter) {
        // calculateCalorie returns thousandths of the final unit, which this method rounds to a
        // whole number. For a man of height 170 and weight 60 with 1000 walking steps and no
        // running, calculateCalorie gives 40000 and this method returns 40.
        boolean isMale = !parameter.isFemale();
        long calorie = calculateCalorie(isMale, parameter.getHeight(), parameter.getWeight(), parameter.getAge(), parameter.getRunsteps(), parameter.getWalksteps());
        // de holds the last three digits. The result rounds up when its hundreds digit is 5 or
        // more, so 12499 gives 12 and 12500 gives 13.
        int de = (int) (calorie % 1000);
        return (int) (calorie / 1000) + (de / 100 <= 4 ? 0 : 1);
    }

    /**
     * 获取当前卡路里
     */
    public int getCurrentCalorie() {
        GetCurrentCalorieCommand command = new GetCurrentCalorieCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取当前里程
     */
    public int getCurrentDistance() {
        GetCurrentDistanceCommand command = new GetCurrentDistanceCommand();
        executeCommand(command);
        return command.getResult();
    }

    public LDSleepRecord getCurrentSleepReocrd() {
        GetCurrentSleepRecordCommand command = new GetCurrentSleepRecordCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取当前步数记录
     */
    public LDSportRecord getCurrentSportRecord() {
        GetCurrentSportRecordCommand command = new GetCurrentSportRecordCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取设备信息
     */
    public LDDeviceInfo getDeviceInfo() {
        GetDeviceInfoCommand command = new GetDeviceInfoCommand();
        executeCommand(command);
        return command.getResult();
    }

    public byte getDisplayFlag() {
        // Simple settings go through MessageReader with a numeric request code and a bundle key.
        // The keys are passed exactly as written, trailing spaces included. A missing reply value
        // becomes 0 here.
        MessageReader<Byte> reader = new MessageReader<>(0x58, "KEY_GET_DISPLAYFLAG   ");
        executeCommand(reader);
        Byte ret = reader.getValue();
        return ret == null ? 0 : ret;
    }

    public EMVTradeInterface getEMVTradeInterface() {
        // Returns the single instance created in the constructor on every call.
        return tradeInterface;
    }


    /**
     * 获取有效睡眠记录
     */
    public byte[] getEffectiveSleepTagIndexs() {
        GetEffectiveSleepTagIndexsCommand command = new GetEffectiveSleepTagIndexsCommand();
        executeCommand(command);
        return command.getResult();
    }

    public byte[] getEffectiveSportTagIndexs() {
        GetEffectiveSportTagIndexsCommand command = new GetEffectiveSportTagIndexsCommand();
        executeCommand(command);
        return command.getResult();
    }

    public byte[] getHandUpCtrl() {
        // Returns the raw bytes, or null when the reply carries no value, since no default is
        // substituted.
        MessageReader<byte[]> reader = new MessageReader<>(0x55, "KEY_GET_HANDUPCTRL    ");
        executeCommand(reader);
        return reader.getValue();
    }

    public int getHandUpCtrlLightTime() {
        // A missing value becomes -1, as in the other integer readers in this class.
        MessageReader<Integer> reader = new MessageReader<>(0x5b, "KEY_GET_HANDUPCTRL_LIGHTTIME");
        executeCommand(reader);
        Integer ret = reader.getValue();
        return ret == null ? -1 : ret;
    }

    /**
     * 获取当前心率
     */
    public int getHeartRate() {
        GetHeartRateCommand command = new GetHeartRateCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取心率提醒时的阈值
     */
    public int getHeartRateWarningValue() {
        MessageReader<Integer> reader = new MessageReader<>(0x75, "KEY_HEART_RATE_WARN_VALUE");
        executeCommand(reader);
        Integer ret = reader.getValue();
        return ret == null ? -1 : ret;
    }

    /**
     * 指定索引获取历史睡眠记录
     */
    public LDSleepRecord getHistorySleepRecord(int index) {
        GetHistorySleepRecordCommand command = new GetHistorySleepRecordCommand();
        command.setIndex(index);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 指定索引获取历史运动记录
     */
    public LDSportRecord getHistorySportRecord(int index) {
        GetHistorySportRecordCommand command = new GetHistorySportRecordCommand();
        command.setIndex(index);
        executeCommand(command);
        return command.getResult();
    }

    public List<LDConsumeRecord> getLocalConsumeRecords() {
        GetLocalConsumeRecordsCommand command = new GetLocalConsumeRecordsCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取本地心率记录
     */
    public List<LDHeartRateRecord> getLocalHeartRateRecord() {
        GetLocalHeartRateRecordCommand command = new GetLocalHeartRateRecordCommand();
        executeCommand(command);
        return command.getResult();
    }

    public ArrayList<LDRunningRecord> getLocalRunningRecord() {
        GetLocalRunningRecordCommand command = new GetLocalRunningRecordCommand();
        executeCommand(command);
        return command.getResult();
    }

    public byte[] getNoonBreak() {
        MessageReader<byte[]> reader = new MessageReader<>(0x53, "KEY_GET_NOONBREAK     ");
        executeCommand(reader);
        return reader.getValue();
    }

    public LDEMVAccountInfo getPBOCAccountInfo(String AID) {
        // Uses a separate info operator over the shared trade interface, so emvTradeOperator is
        // left alone. start performs the read and returns the account info directly.
        LDEMVGetInfoOperator LDEMVGetInfoOperator = new LDEMVGetInfoOperator(getEMVTradeInterface());
        LDEMVGetInfoOperator.setAID(AID);
        return LDEMVGetInfoOperator.start();
    }

    /**
     * 获取个人信息
     */
    public LDPersonalInfo getPersonalInfo() {
        GetPersonalInfoCommand command = new GetPersonalInfoCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取提醒状态
     */
    @TargetApi(19)
    public byte[] getRemind() {
        // Converts the band's reminder bitmask into one byte per LKL tag, 1 for on and 0 for off.
        // Positions that no reminder type maps to stay 0.
        GetRemindCommand command = new GetRemindCommand();
        executeCommand(command);
        byte[] response = command.getResult();
        // No reply means no mapping: null is returned rather than an all-off array.
        if (response == null) {
            return null;
        }
        // The output has one slot per bit of the reply, so a 2-byte reply gives 16 slots.
        byte[] res = new byte[response.length * 8];
        byte[] bs = response;
        // BitSet.valueOf reads the bytes in order, low bit first within each byte, so bit n is bit
        // n%8 of byte n/8. This call needs API 19, which the annotation declares.
        BitSet set = BitSet.valueOf(ByteBuffer.wrap(bs));
        int jump = bs.length * 8;
        for (LDRemindType type : LDRemindType.values()) {
            // Types without a band bit (a negative LD tag) or with a bit beyond the reply are left
            // out.
            if (type.getLDTag() >= 0 && type.getLDTag() < jump) {
                // LD tags count from the last byte of the reply backwards, low bit first within a
                // byte. With a 2-byte reply (jump 16), tag 0 maps to index 8, which is byte 1 bit
                // 0; tag 9 maps to 16-16+1 = 1, which is byte 0 bit 1.
                int index = jump - ((type.getLDTag() / 8 + 1) * 8) + type.getLDTag() % 8;
                boolean b = set.get(index);
                if (b) {
                    res[type.getLklTag()] = (byte) 0x01;
                } else {
                    res[type.getLklTag()] = (byte) 0x00;
                }
            }
        }
        return res;
    }

    public byte getRunningDisplayFlag() {
        MessageReader<Byte> reader = new MessageReader<>(0x77, "KEY_RUNNING_DISPLAY_FLAG");
        executeCommand(reader);
        Byte ret = reader.getValue();
        return ret == null ? 0 : ret;
    }

    /**
     * 获取久坐提醒状态.
     */
    public byte[] getSittingRemind() {
        GetSittingRemindCommand command = new GetSittingRemindCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取运动目标
     */
    public int getSportGoals() {
        GetSportGoalsCommand command = new GetSportGoalsCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 获取步长
     */
    public LDStepSize getStepLength() {
        GetStepLengthCommand command = new GetStepLengthCommand();
        executeCommand(command);
        return command.getResult();
    }

    public int getTouchBackLightTime() {
        MessageReader<Integer> reader = new MessageReader<>(0x5d, "KEY_TOUCHBACK_LIGHTTIME");
        executeCommand(reader);
        Integer ret = reader.getValue();
        return (ret == null ? -1 : ret);
    }


    /**
     * 发起IC卡交易
     *
     * @param AID
     * @param transType 交易类型
     * @param s         交易金额
     * @param LKLEMVFlowListener
     */
    public void icTransfer(final String AID, final int transType, String s, final LDLKLEMVFlowListener LKLEMVFlowListener) {
        // Powers on the card before building the trade; the power-on reply is discarded.
        powerOn(ICCardSlot.IC_SLOT_SLE);
        // Each call replaces the previous operator, so later doSecondIssuance,
        // setSelectApplicationAid or emvFinish calls act only on the newest trade.
        emvTradeOperator = new LDEMVTradeOperator(getEMVTradeInterface());

        emvTradeOperator.setAID(AID);
        emvTradeOperator.setAmount(s);

        emvTradeOperator.setTransType(transType);

        // A fresh account record per trade keeps details from an earlier trade out of this trade's
        // callbacks.
        pbocAccountInfo = new LDPBOCAccountInfo();
        // Adapts the operator's flow events to the app's LKL listener. Exceptions thrown by the
        // app listener are printed and swallowed, so they do not propagate back into the trade
        // operator.
        emvTradeOperator.setEMVFlowListener(new LDEMVFlowListener() {
            @Override
            public void onEMVFailed(int i, String s) {
                try {
                    LKLEMVFlowListener.otherError(i, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEMVSuccess(Bundle bundle) {
                try {
                    LKLEMVFlowListener.onEmvFinished(true, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestCardholderAuthentication(LDCardHolderAuthenticationData data, CompleteCardholderAuthenticationListener completeCardholderAuthenticationListener) {
                // Account details are captured here, before online authentication, so the record
                // later passed to onRequestOnline already holds PAN, sequence number, track data,
                // expiry and currency.
                pbocAccountInfo.setAcctNo(data.getPan());
                pbocAccountInfo.setCardSequenceNumber(data.getPanSN());
                pbocAccountInfo.setSecondTrackData(data.getSecondTrackData());
                pbocAccountInfo.setExpiredDate(data.getExpireDate());
                pbocAccountInfo.setCurrencyCode(data.getCurrencyCode());
                // Authentication is completed at once for the PIN, no-auth and credential methods,
                // with no prompt to the app. For any other method the completion listener is not
                // called.
                switch (data.getAuthMethod()) {
                    case LD_CARDHOLDER_AUTH_METHOD_PIN:
                        try {
                            completeCardholderAuthenticationListener.onCompleteCardholderAuthentication();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LD_CARDHOLDER_AUTH_METHOD_NO_AUTH:
                    case LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL:
                        completeCardholderAuthenticationListener.onCompleteCardholderAuthentication();
                        break;
                    default:
                }
            }

            @Override
            public void onRequestOnlineAuthentication(byte[] bytes, CompleteOnlineAuthenticationListener completeOnlineAuthenticationListener) {
                try {
                    // The completion listener is not kept here. The app resumes the trade later by
                    // calling doSecondIssuance with the host's response data.
                    pbocAccountInfo.setField55Data(bytes);
                    LKLEMVFlowListener.onRequestOnline(pbocAccountInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestSelectApplication(List<LDCandidateAID> list, CompleteSelectApplicationListener completeSelectApplicationListener) {
                try {
                    // Only the account record is forwarded, not the candidate list. The app
                    // resumes the trade by calling setSelectApplicationAid.
                    LKLEMVFlowListener.onRequestSelectApplication(pbocAccountInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the flow; the callbacks above carry its progress and outcome to the app.
        emvTradeOperator.start();
    }


    public boolean isDeviceConnect() {
        IsDeviceConnectCommand command = new IsDeviceConnectCommand();
        executeCommand(command);
        return command.getResult();
    }

    public void powerOff(ICCardSlot slot) {
        executeCommand(new PowerOffCommand());
    }

    public byte[] powerOn(ICCardSlot slot) {
        PowerOnCommand command = new PowerOnCommand();
        executeCommand(command);
        return command.getResult();
    }

    public LDCardScriptFile readCardScriptConfigFile() {
        ReadCardScriptConfigFileCommand command = new ReadCardScriptConfigFileCommand();
        executeCommand(command);
        return command.getResult();
    }

    public byte[] readSEL7816(byte slot) {
        ReadSEL7816Command command = new ReadSEL7816Command();
        // The slot byte is passed to the command as its type.
        command.setType(slot);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 注册蓝牙连接监听,在mBluetoothConnectListener中进行连接的相关信息的回调
     */
    public void registerConnectListener(BluetoothConnectListener bluetoothConnectListener) {
        // Overwrites the static listener shared by all instances; connectDevice also overwrites
        // it.
        mBluetoothConnectListener = bluetoothConnectListener;
    }

    public void restoreFactory(int[] operationNo) {
        // The operation numbers are passed unchanged as the command's values, and nothing is
        // returned.
        RestoreFactoryCommand command = new RestoreFactoryCommand();
        command.setValues(operationNo);
        executeCommand(command);
    }

    public void setAlarmClock(int index, LDAlarmClockRecord alarmClock) {
        SetAlarmClockCommand command = new SetAlarmClockCommand();
        command.setIndex(index);
        command.setRecord(alarmClock);
        executeCommand(command);
    }

    public void setAppData(final String appData) {
        // Uses an inline callback instead of a command class. It sends request code 145 with the
        // string under the bundle key KEY_GET_APPDATA as written. The reply is ignored, so the
        // caller gets no outcome.
        executeCommand(new MessageCallback() {
            @Override
            public Message createRequest() {
                Message msg = Message.obtain();
                msg.what = 145;
                Bundle bundle = new Bundle();
                bundle.putString("KEY_GET_APPDATA", appData);
                msg.setData(bundle);
                return msg;
            }

            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public void onResponse(Message response) {
            }
        });
    }

    public void setAutoBTspeed(boolean flag) {
        // Sends no message; it writes the static field on the service class directly.
        LDDeviceOperatorServices.autoBTSpeed = flag;
    }

    public void setBTEvenCBFlag(boolean flag) {
        // The local static copy is updated first, then the same value is written to the service
        // through a MessageWriter.
        BTEventCBFlag = flag;
        MessageWriter<Boolean> writer = new MessageWriter<>(0x378, "bteventcbflag");
        writer.setValue(flag);
        executeCommand(writer);
    }

    public void setBTSpeed(byte speed) {
        SetBTSpeedCommand command = new SetBTSpeedCommand();
        command.setSpeed(speed);
        executeCommand(command);
    }

    /**
     * 设置金额提醒的方式
     */
    public void setBalanceRemind(byte[] remind) {
        SetBalanceRemindCommand command = new SetBalanceRemindCommand();
        command.setData(remind);
        executeCommand(command);
    }

    /**
     * 设置批次号
     */
    public void setBatchNum(String batchNum) {
        SetBatchNumCommand command = new SetBatchNumCommand();
        command.setBatchNum(batchNum);
        executeCommand(command);
    }

    /**
     * 设置来电提醒
     */
    public void setCallRemind(byte[] remind) {
        SetCallRemindCommand command = new SetCallRemindCommand();
        command.setData(remind);
        executeCommand(command);
    }

    /**
     * 将displayFlag 信息 发送设置给终端
     */
    public void setDisplayFlag(byte displayFlag) {
        // MessageWriter sends the value under the given request code and key. The method returns
        // nothing, so the caller learns no outcome.
        MessageWriter<Byte> writer = new MessageWriter<>(0x59, "KEY_SET_DISPLAYFLAG   ");
        writer.setValue(displayFlag);
        executeCommand(writer);
    }

    /**
     * 设置设备的抬腕信息
     */
    public void setHandUpCtrl(byte[] handUpCtrl) {
        MessageWriter<byte[]> writer = new MessageWriter<>(0x56, "KEY_SET_HANDUPCTRL    ");
        writer.setValue(handUpCtrl);
        executeCommand(writer);
    }

    public void setHandUpCtrlLightTime(int handUpCtrlLightTime) {
        MessageWriter<Integer> writer = new MessageWriter<>(0x5a, "KEY_SET_HANDUPCTRL_LIGHTTIME");
        writer.setValue(handUpCtrlLightTime);
        executeCommand(writer);
    }

    /**
     * 设置心率的提醒值
     *
     * @param value
     */
    public boolean setHeartRateWarningValue(byte value) {
        // The threshold is a Java byte, so only -128 to 127 can be passed without wrapping. The
        // returned flag is the command's result.
        SetHeartRateWarningValueCommand command = new SetHeartRateWarningValueCommand();
        command.setValue(value);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 设置健康数据改变监听器
     *
     * @param healthDataChangelistener
     */
    public void setHeathDataChangeListener(HeathDataChangeListener healthDataChangelistener) {
        // The listener goes into the shared static field, which a later call on any instance
        // replaces. The request with code 146 carries no data, and its reply is ignored.
        HealthDataChangelistener = healthDataChangelistener;
        executeCommand(new MessageCallback() {

            @Override
            public Message createRequest() {
                Message msg = Message.obtain();
                msg.what = 146;
                return msg;
            }

            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public void onResponse(Message response) {
            }
        });
    }

    /**
     * 设置终端商户名
     *
     * @param merchantName
     */
    public void setMerchantName(String merchantName) {
        SetMerchantNameCommand command = new SetMerchantNameCommand();
        command.setName(merchantName);
        executeCommand(command);
    }

    public void setNoonBreak(byte[] noonBreak) {
        MessageWriter<byte[]> writer = new MessageWriter<>(0x54, "KEY_SET_NOONBREAK     ");
        writer.setValue(noonBreak);
        executeCommand(writer);
    }

    public void setPersonalInfo(LDPersonalInfo personalInfo) {
        SetPersonalInfoCommand command = new SetPersonalInfoCommand();
        command.setInfo(personalInfo);
        executeCommand(command);
    }

    public void setReconnectFlag(boolean flag) {
        // Written through a MessageWriter under request code 999 and key reconnectFlag; nothing
        // comes back to the caller.
        MessageWriter<Boolean> writer = new MessageWriter<>(999, "reconnectFlag");
        writer.setValue(flag);
        executeCommand(writer);
    }

    /**
     * 设置提醒
     */
    @TargetApi(19)
    public void setRemind(byte[] remind) {
        // Read-modify-write: the current bitmask is fetched first, so reminders that remind does
        // not change keep their state on the band.
        GetRemindCommand getRemindCommand = new GetRemindCommand();
        executeCommand(getRemindCommand);
        byte[] response = getRemindCommand.getResult();
        // Without the current bitmask, nothing is written.
        if (response == null) {
            return;
        }
        byte[] bs = response;
        // Same bit order as getRemind, using the byte-array form of BitSet.valueOf: low bit first
        // within each byte.
        BitSet set = BitSet.valueOf(bs);
        int jump = bs.length * 8;
        for (LDRemindType type : LDRemindType.values()) {
            // Entries are skipped when `remind` is too short to hold their LKL tag, or when they
            // have no LD tag (negative) or one past the reply's bits.
            if (remind.length <= type.getLklTag() || type.getLDTag() < 0 || type.getLDTag() >= jump) {
                continue;
            }
            // Same index mapping as getRemind, so a value read there and written back lands on the
            // same bit.
            int index = jump - ((type.getLDTag() / 8 + 1) * 8) + type.getLDTag() % 8;
            byte b = remind[type.getLklTag()];
            // Only 0x00 and 0x01 change a bit; any other byte leaves the band's current setting as
            // it is.
            if (b == (byte) 0x00) {
                set.set(index, false);
            } else if (b == (byte) 0x01) {
                set.set(index, true);
            }
        }
        // toByteArray drops trailing zero bytes, so the array is padded back to the reply's
        // length. For example, a 2-byte reply whose only set bit is cleared gives an empty array,
        // which is restored to two zero bytes.
        bs = set.toByteArray();
        bs = Arrays.copyOf(bs, response.length);
        SetRemindCommand setRemindCommand = new SetRemindCommand();
        setRemindCommand.setData(bs);
        executeCommand(setRemindCommand);
    }

    public void setRunningDisplayFlag(byte runningDisplayFlag) {
        MessageWriter<Byte> writer = new MessageWriter<>(0x76, "KEY_RUNNING_DISPLAY_FLAG");
        writer.setValue(runningDisplayFlag);
        executeCommand(writer);
    }

    public void setSMSRemind(byte[] smsRemind) {
        SetSMSRemindCommand command = new SetSMSRemindCommand();
        command.setData(smsRemind);
        executeCommand(command);
    }

    public void setSelectApplicationAid(String aid) {
        // Resumes the selection that paused in onRequestSelectApplication, with the AID given as
        // hex text. It needs a trade started by icTransfer to exist.
        LDCandidateAID candidateAid = new LDCandidateAID();
        candidateAid.setAID(ByteUtils.hex2byte(aid));
        emvTradeOperator.getComplteSelectApplicationListener()
                .onCompleteSelectionApplication(candidateAid);
    }

    /**
     * 设置久坐提醒
     */
    public void setSittingRemind(byte[] remind) {
        SetSittingRemindCommand command = new SetSittingRemindCommand();
        command.setData(remind);
        executeCommand(command);
    }

    /**
     * 设置社交提醒
     */
    public void setSocialRemind(byte[] remind) {
        SetSocialRemindCommand command = new SetSocialRemindCommand();
        command.setData(remind);
        executeCommand(command);
    }

    /**
     * 设置运动目标
     *
     * @param sportGoals
     */
    public void setSportGoals(int sportGoals) {
        SetSportGoalsCommand command = new SetSportGoalsCommand();
        command.setGoals(sportGoals);
        executeCommand(command);
    }

    public void setSysDormantTime(int tag, int flag, int time) {
        // The three arguments travel as one int array, in the order tag, flag, time.
        int[] dormantInfo = new int[] {tag, flag, time};
        MessageWriter<int[]> writer = new MessageWriter<>(0x57, "KEY_SET_SYSDORMANTTIME");
        writer.setValue(dormantInfo);
        executeCommand(writer);
    }

    /**
     * 设置终端的系统时间
     */
    public void setSysTime(Date date) {
        SetSysTimeCommand command = new SetSysTimeCommand();
        command.setDate(date);
        executeCommand(command);
    }

    public void setTouchBackLightTime(int touchBackLightTime) {
        MessageWriter<Integer> writer = new MessageWriter<>(0x5c, "KEY_TOUCHBACK_LIGHTTIME");
        writer.setValue(touchBackLightTime);
        executeCommand(writer);
    }

    /**
     * 开始实时测量心率
     */
    public boolean startRealTimeHeartRate() {
        StartRealTimeHeartRateCommand command = new StartRealTimeHeartRateCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 停止实时测量心率
     */
    public boolean stopRealTimeHeartRate() {
        StopRealTimeHeartRateCommand command = new StopRealTimeHeartRateCommand();
        executeCommand(command);
        return command.getResult();
    }

    /**
     * 在线更新
     *
     * @param moduleFileId
     * @param mainVersion
     * @param listener
     */
    public void updateFirmware(String moduleFileId, String mainVersion, LDUpdateFirmwareListener listener) {
        // The listener and receiver are set up before the update command is sent, since a
        // broadcast sent before registration would not reach the receiver.
        this.updateListener = listener;
        firmwareReceiver = new FirmwareUpdateReceiver();
        // The same receiver is registered once per action. The single unregisterReceiver call at
        // the end of the update removes all four registrations.
        context.registerReceiver(firmwareReceiver,
                new IntentFilter("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareStartBroadCast"));
        context.registerReceiver(firmwareReceiver,
                new IntentFilter("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareProgress"));
        context.registerReceiver(firmwareReceiver,
                new IntentFilter("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess"));
        context.registerReceiver(firmwareReceiver,
                new IntentFilter("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareFailed"));
        // moduleFileId becomes the command's path and mainVersion its version.
        UpdateFirmwareCommand command = new UpdateFirmwareCommand();
        command.setVersion(mainVersion);
        command.setPath(moduleFileId);
        executeCommand(command);
    }

    public void writeBootLogoData(byte[] data) {
        WriteBootLogoDataCommand command = new WriteBootLogoDataCommand();
        command.setData(data);
        executeCommand(command);
    }

    /**
     * 写入开机动画
     */
    public void writeBootLogoFile(String path) {
        // Takes a file path, while writeBootLogoData takes the bytes themselves; neither reports
        // an outcome.
        WriteBootLogoFileCommand command = new WriteBootLogoFileCommand();
        command.setPath(path);
        executeCommand(command);

    }

    public void writeCardScriptData(byte[] data) {
        WriteCardScriptDataCommand command = new WriteCardScriptDataCommand();
        command.setData(data);
        executeCommand(command);
    }

    public void writeCardScriptFile(String path) {
        WriteCardScriptFileCommand command = new WriteCardScriptFileCommand();
        command.setPath(path);
        executeCommand(command);
    }

    /**
     * Counterpart of readSEL7816: the slot byte becomes the command type and file its data.
     * Returns the command's result.
     */
    public boolean writeSEL7816(byte slot, byte[] file) {
        WriteSEL7816Command command = new WriteSEL7816Command();
        command.setType(slot);
        command.setData(file);
        executeCommand(command);
        return command.getResult();
    }

    /**
     * Shared path for every command. If canExecute is false it returns false without sending
     * anything, leaving the command's result untouched. Callers here read results from the
     * command, not from this flag.
     */
    private boolean executeCommand(MessageCallback callback) {
        if (!callback.canExecute()) {
            return false;
        }
        Message response;
        Message request = callback.createRequest();
        response = deviceServices.sendMessage(request);
        // onResponse receives whatever sendMessage returned, with no null check at this level.
        callback.onResponse(response);
        return true;
    }

    private class FirmwareUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the actions registered by updateFirmware arrive here, and the start broadcast
            // needs no handling.
            String action = intent.getAction();
            switch (action) {
                case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareStartBroadCast":
                    break;
                case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareProgress":
                    if (updateListener != null) {
                        // Progress defaults to 0 when the extra is absent.
                        float step = intent.getFloatExtra("UPDATE_FIRMWARE_PROGRESS_KEY", 0);
                        updateListener.updateProgress(step);
                    }
                    break;
                case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess":
                case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareFailed":
                    if (updateListener != null) {
                        if (action.equals("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess")) {
                            updateListener.updateComplete();
                        } else {
                            // The error code defaults to 0xff when the broadcast has no error
                            // extra.
                            int errorCode = intent
                                    .getIntExtra("UPDATE_FIRMWARE_ERROR_RESULT_KEY", 0xff);
                            Log.e("LDLKLProxy", "Update Failed:" + errorCode);
                            updateListener.updateError(errorCode);
                        }
                    }
                    // 升级结束后注销广播接收器
                    updateListener = null;
                    // Unregistering through the outer class's application context, the same object
                    // the receiver was registered on, ends all four registrations. This runs after
                    // both success and failure, even when no listener was set.
                    LDBandControllerProxy.this.context.unregisterReceiver(this);
                    break;
            }
        }
    }

    private long calculateCalorie(boolean man, int height, int weight, int age, int runsteps, int walksteps) {
        // Returns energy in thousandths of the unit getCalorie reports. Steps are multiplied by
        // 40, weight and height, then divided by a reference height (170 for men, 160 for women)
        // and by 60. Running steps are weighted 1.3, and the female total is scaled by 0.9.
        double result;
        // These are the reference heights for the running term; the walking term repeats them as
        // literals.
        double world = 170;
        double lady = 160;

        if (man) {// Male
            // The walking term is computed in long arithmetic before it becomes a double, so each
            // division truncates. A man of height 170 and weight 60 walking 1000 steps gives
            // 1000*40*60*170/170/60 = 40000.
            result = walksteps * 40L * weight * height / 170L / 60L;
            // The running term uses doubles and counts each step 1.3 times, so 100 running steps
            // for the same man add 5200.
            result += runsteps * 1.3 * 40 * (weight) * (height) / world / 60;
        } else {// Female
            result = walksteps * 40L * weight * height / 160L / 60L;
            result += runsteps * 1.3 * 40 * (weight) * (height) / lady / 60;
            // For a woman with the same 1000 walking steps: 408000000/160/60 = 42500, times 0.9 is
            // 38250, which getCalorie turns into 38.
            result *= 0.9;
        }

        // The cast drops any fraction.
        return (long) result;
    }


    /**
     * Maps each low-level card operation the trade operators need onto one command sent through
     * this proxy. Data-returning calls append the command's bytes to the caller's stream and
     * return a status code.
     */
    private class EMVTradeInterfaceImpl implements EMVTradeInterface {

        @Override
        public int getReturnCode() {
            GetReturnCodeCommand command = new GetReturnCodeCommand();
            executeCommand(command);
            return command.getResult();
        }

        @Override
        public int transmitWithParams(int cla, int ins, byte[] data, int le,
                                      ByteArrayOutputStream output) {
            TransmitWithParamsCommand command = new TransmitWithParamsCommand();
            command.setCla(cla);
            command.setIns(ins);
            command.setData(data);
            command.setLe(le);
            executeCommand(command);
            try {
                // A null output gets a local stream so the write still runs; a caller that passes
                // null gets only the status code back.
                if (output == null) {
                    output = new ByteArrayOutputStream();
                }
                output.write(command.getOutput().toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // NOTE 直接返回命令码
            return command.getResult();
        }

        @Override
        public int readSegment(int length, ByteArrayOutputStream output) {
            // Unlike transmit and readData, the bytes here come from getResult and the status from
            // getReturnCode.
            ReadSegmentCommand command = new ReadSegmentCommand();
            command.setLength(length);
            executeCommand(command);

            try {
                output.write(command.getResult().toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return command.getReturnCode();
        }

        @Override
        public int readAll(ByteArrayOutputStream output) {
            // Same split as readSegment: bytes from getResult, status from getReturnCode. output
            // is written to directly, so it must not be null.
            ReadAllCommand command = new ReadAllCommand();
            executeCommand(command);
            try {
                output.write(command.getResult().toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return command.getReturnCode();
        }

        @Override
        public int sendBytes(byte[] data) {
            SendBytesCommand command = new SendBytesCommand();
            command.setData(data);
            executeCommand(command);
            return command.getResult();
        }

        @Override
        public int sendBytesWithIndex(byte[] data, int inIndex) {
            // inIndex is passed as the command's index along with the data.
            SendBytesWithIndexCommand command = new SendBytesWithIndexCommand();
            command.setData(data);
            command.setIndex(inIndex);
            executeCommand(command);
            return command.getResult();
        }


        @Override
        public int transmit(byte[] apdu, ByteArrayOutputStream output) {
            // Appends the reply bytes to output, after any bytes already in the stream.
            TransmitCommand command = new TransmitCommand();
            command.setData(apdu);
            executeCommand(command);
            try {
                output.write(command.getOutput().toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return command.getResult();
        }

        @Override
        public int getStatusCode() {

            GetStatusCodeCommand command = new GetStatusCodeCommand();
            executeCommand(command);
            return command.getResult();
        }

        @Override
        public int readData(int cmd, ByteArrayOutputStream output) {
            ReadDataCommand command = new ReadDataCommand();
            // The cmd argument is passed to the command as its length.
            command.setLength(cmd);
            executeCommand(command);
            try {
                output.write(command.getOutput().toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return command.getResult();
        }

        @Override
        public int sendBytesNoStream(byte[] data) {
            SendBytesNoStreamCommand command = new SendBytesNoStreamCommand();
            command.setData(data);
            executeCommand(command);
            return command.getResult();
        }

        @Override
        public int readDataWithInput(byte[] data, ByteArrayOutputStream output) {
            // Sends data as input and appends the returned bytes to output, returning the
            // command's result as the status.
            ReadDataWithInputCommand command = new ReadDataWithInputCommand();
            command.setData(data);
            executeCommand(command);
            try {
                output.write(command.getOutput().toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return command.getResult();
        }

        @Override
        public int getStateCode() {
            GetStateCodeCommand command = new GetStateCodeCommand();
            executeCommand(command);
            return command.getResult();
        }

        @Override
        public int getCount() {
            GetCountCommand command = new GetCountCommand();
            executeCommand(command);
            return command.getResult();
        }

    }

}
