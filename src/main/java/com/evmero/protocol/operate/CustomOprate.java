/*
 * Reads and writes the device's personalisation settings as a 20-byte packet starting with 0xB8,
 * each setting at a fixed byte index. buildSettingCommand encodes a CustomSetting into that packet
 * for changeCustomSetting, and readCustomSetting sends a fixed read command. Replies go through
 * the handler: parseSettingData decodes them into CustomSettingData, which is passed to the
 * listener if one was ever given and saved through SpHelper. The byte fields below hold the codes
 * that encoding and decoding share: 0 unsupported, 1 open, metric or 24-hour, 2 closed, imperial
 * or 12-hour.
 */
package com.evmero.protocol.operate;

import android.support.annotation.Nullable;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.CustomSettingListener;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.setting.CustomSetting;
import com.evmero.protocol.model.setting.CustomSettingData;
import com.evmero.protocol.sp.SpHelper;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

public class CustomOprate extends BaseOperate {

    //读取
    byte readCode = (byte) 0x02;
    //设置
    byte settingCode = (byte) 0x01;
    //不支持码值
    byte unsupportedValue = 0x00;
    //公制开值
    byte metricOpenValue = 0x01;
    //英制开值
    byte metricCloseValue = 0x02;
    //24小时制开值
    byte hour24Value = 0x01;
    //12小时制
    byte hour12Value = 0x02;
    //功能开值
    byte openValue = 0x01;
    //功能关闭
    byte closeValue = 0x02;


    /**
     * Kept across calls and replaced only when a non-null listener is passed in.
     */
    CustomSettingListener settingListener;

    /**
     * Encodes a status for the outgoing packet: open and plain supported give 1, closed gives 2,
     * unsupported gives 0, and anything else, including null, falls back to 1.
     */
    private byte toStatusByte(EFunctionStatus status) {
        //默认开
        if (status == EFunctionStatus.SUPPORT_OPEN || status == EFunctionStatus.SUPPORT) {
            return openValue;
        } else if (status == EFunctionStatus.SUPPORT_CLOSE) {
            return closeValue;
        } else if (status == EFunctionStatus.UNSUPPORT) {
            return unsupportedValue;
        } else {
            return openValue;//默认开
        }
    }

    /**
     * A reply needs 20 bytes; a shorter one yields data whose only field set is the UNKONW status.
     * Byte 1 tells a read reply (2) from a setting reply (1), and any other code leaves the status
     * unset.
     */
    @Nullable
    private CustomSettingData parseSettingData(byte[] value) {
        final CustomSettingData settingData = new CustomSettingData();
        if (value.length < 20) {
            settingData.setStatus(DCStatus.UNKONW);
            return settingData;
        }
        int[] realData = ByteUtils2.byte2HexToIntArr(value);
        byte code = value[1];//读取  B8 02  设置 B8 01
        byte metric = value[2];
        byte hour = value[3];
        byte autoHeart = value[4];
        byte autoBp = value[5];
        byte sportReminder = value[6];
        byte bpHeartVoice = value[7];
        byte findDeviceUI = value[8];
        byte stopWatch = value[9];
        byte spo2hRemin = value[10];
        byte wearDetect = value[11];
        byte autoHrv = value[12];
        byte autoInCall = value[13];
        byte disconnectRemind = value[14];

        if (code == readCode) {
            settingData.setStatus(DCStatus.READ_SUCCESS);
        } else if (code == settingCode) {
            settingData.setStatus(DCStatus.SETTING_SUCCESS);
        }

        // A metric byte of 0, 1 or 2 sets the support flag, the on flag and the status together;
        // any other value leaves all three unset.
        if (metric == unsupportedValue) {//不支持
            settingData.setHaveMetricSystem(false);
            settingData.setMetricSystemValue(false);
            settingData.setMetricSystem(EFunctionStatus.UNSUPPORT);
        } else if (metric == metricOpenValue) {
            settingData.setHaveMetricSystem(true);
            settingData.setMetricSystemValue(true);
            settingData.setMetricSystem(EFunctionStatus.SUPPORT_OPEN);
        } else if (metric == metricCloseValue) {
            settingData.setHaveMetricSystem(true);
            settingData.setMetricSystemValue(false);
            settingData.setMetricSystem(EFunctionStatus.SUPPORT_CLOSE);
        }
        // Any hour value other than 1 or 2 leaves is24Hour at its default.
        if (hour == hour12Value) {
            settingData.setIs24Hour(false);
        } else if (hour == hour24Value) {
            settingData.setIs24Hour(true);
        }


        // Auto heart and auto BP recognise only the open and closed codes, so an unsupported 0
        // sets nothing for them.
        if (autoHeart == openValue) {
            settingData.setOpenAutoHeartDetect(true);
            settingData.setAutoHeartDetect(EFunctionStatus.SUPPORT_OPEN);
        } else if (autoHeart == closeValue) {
            settingData.setOpenAutoHeartDetect(false);
            settingData.setAutoHeartDetect(EFunctionStatus.SUPPORT_CLOSE);
        }
        if (autoBp == openValue) {
            settingData.setOpenAutoBpDetect(true);
            settingData.setAutoBpDetect(EFunctionStatus.SUPPORT_OPEN);
        } else if (autoBp == closeValue) {
            settingData.setOpenAutoBpDetect(false);
            settingData.setAutoBpDetect(EFunctionStatus.SUPPORT_CLOSE);
        }
        //个性化设置B8扩展
        settingData.setSportOverRemain(toFunctionStatus(sportReminder));
        settingData.setVoiceBpHeart(toFunctionStatus(bpHeartVoice));
        settingData.setFindPhoneUi(toFunctionStatus(findDeviceUI));
        settingData.setSecondsWatch(toFunctionStatus(stopWatch));
        settingData.setLowSpo2hRemain(toFunctionStatus(spo2hRemin));
        // The skin level is read from the same byte 11 as the wear-detect status, taken as an int
        // from the converted array.
        settingData.setSkinLevel(realData[11]);//第12位,下标11
        settingData.setSkin(toFunctionStatus(wearDetect));
        settingData.setAutoHrv(toFunctionStatus(autoHrv));
        settingData.setAutoIncall(toFunctionStatus(autoInCall));
        settingData.setDisconnectRemind(toFunctionStatus(disconnectRemind));


        return settingData;
    }

    /**
     * Decodes one extension byte: 0 unsupported, 1 open, 2 closed, anything else UNKONW.
     */
    private EFunctionStatus toFunctionStatus(byte b) {
        if (b == unsupportedValue) {
            return EFunctionStatus.UNSUPPORT;
        } else if (b == openValue) {
            return EFunctionStatus.SUPPORT_OPEN;
        } else if (b == closeValue) {
            return EFunctionStatus.SUPPORT_CLOSE;
        } else {
            return EFunctionStatus.UNKONW;
        }
    }

    /**
     * Starts with metric, 24-hour and both auto detections on and fills bytes 6 to 14 from the
     * extension statuses. It then switches any of the four base bytes to its off code where the
     * setting's flag is false; bytes 15 to 19 stay 0. Example: metric false and 24-hour true give
     * byte 2 = 2 and byte 3 = 1.
     */
    private byte[] buildSettingCommand(CustomSetting customSetting) {
        byte[] settingCommand = new byte[20];
        settingCommand[0] = (byte) 0xB8;
        settingCommand[1] = settingCode;
        settingCommand[2] = metricOpenValue;
        settingCommand[3] = hour24Value;
        settingCommand[4] = openValue;//心率
        settingCommand[5] = openValue;//血压
        //个性化设置B8扩展
        settingCommand[6] = toStatusByte(customSetting.getIsOpenSportRemain());
        settingCommand[7] = toStatusByte(customSetting.getIsOpenVoiceBpHeart());
        settingCommand[8] = toStatusByte(customSetting.getIsOpenFindPhoneUI());
        settingCommand[9] = toStatusByte(customSetting.getIsOpenStopWatch());
        settingCommand[10] = toStatusByte(customSetting.getIsOpenSpo2hLowRemind());
        settingCommand[11] = toStatusByte(customSetting.getIsOpenWearDetectSkin());
        settingCommand[12] = toStatusByte(customSetting.getIsOpenAutoHRV());
        settingCommand[13] = toStatusByte(customSetting.getIsOpenAutoInCall());
        settingCommand[14] = toStatusByte(customSetting.getIsOpenDisconnectRemind());


        if (!customSetting.isMetricSystem()) {
            settingCommand[2] = metricCloseValue;
        }
        if (!customSetting.is24Hour()) {
            settingCommand[3] = hour12Value;
        }
        if (!customSetting.isOpenAutoHeartDetect()) {
            settingCommand[4] = closeValue;
        }
        if (!customSetting.isOpenAutoBpDetect()) {
            settingCommand[5] = closeValue;
        }
        return settingCommand;
    }


    /**
     * The decoded data is saved through SpHelper even with no listener registered, and even when a
     * short reply produced only the UNKONW status.
     */
    @Override
    public void handler(byte[] value) {
        super.handler(value);
        CustomSettingData customSettingData = parseSettingData(value);
        if (settingListener != null) {
            settingListener.OnSettingDataChange(customSettingData);
        }
        SpHelper.getVpSpVariInstance(context).saveDeviceFuctionB8(customSettingData);
    }

    /**
     * Outcome stored in CustomSettingData; parseSettingData sets READ_SUCCESS, SETTING_SUCCESS or
     * UNKONW.
     */
    public enum DCStatus {
        FAIL,
        SETTING_SUCCESS,
        READ_SUCCESS,
        UNKONW
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        // A null listener keeps the previously stored one, so such replies still reach the last
        // listener given.
        if (listener != null)
            settingListener = (CustomSettingListener) listener;
        handler(value);
    }


    /**
     * The packet sent always carries the setting code 1 at byte 1.
     */
    @Override
    public void changeCustomSetting(a_2 mClient, String mac, i response, final CustomSetting customSetting) {
        EvmeroLog.info("\u4e2a\u6027\u5316\u8bbe\u7f6e-\u516c\u82f1\u5236/\u65f6\u5236(12/24)/5\u5206\u949f\u6d4b\u91cf\u5f00\u5173(\u5fc3\u7387/\u8840\u538b)-\u8bbe\u7f6e");
        super.send(buildSettingCommand(customSetting), mClient, mac, response);
    }


    @Override
    public void readCustomSetting(a_2 mClient, String mac, i response) {
        EvmeroLog.info("\u4e2a\u6027\u5316\u8bbe\u7f6e-\u516c\u82f1\u5236/\u65f6\u5236(12/24)/5\u5206\u949f\u6d4b\u91cf\u5f00\u5173(\u5fc3\u7387/\u8840\u538b)-\u8bfb\u53d6");
        super.send(CommandCode.CUSTOM_SETTING_READ, mClient, mac, response);
    }
}
