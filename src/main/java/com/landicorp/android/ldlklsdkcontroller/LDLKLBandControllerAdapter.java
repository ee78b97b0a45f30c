/*
 * Adapts a band controller proxy for callers, forwarding most calls and converting between the
 * caller's forms and the byte layouts the proxy reads and writes. Display flags travel as
 * eight-character binary strings, and hour windows as four-digit decimal fields packed into hex
 * bytes by formatIntToTimeStr. Sitting-remind buffers gain or lose two pad bytes, and the getters
 * reverse the matching setters' packing. Calls that name a card slot use ICCardSlot.IC_SLOT_SLE,
 * and fetchPbocLog and getPBOCAccountInfo power it on before reading. setConnectParams must run
 * before connectBLEBlueTooth, because it supplies the Bluetooth address.
 */
package com.landicorp.android.ldlklsdkcontroller;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.LDBandControllerProxy;
import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPBOCAccountInfo;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDRestoreType;
import com.landicorp.android.landibandb3sdk.bean.LDRunningRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.emv.LDEMVTradeOperator;
import com.landicorp.android.landibandb3sdk.emv.LDGetEMVLogOperator;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDLKLEMVFlowListener;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.utils.LDFileUtils;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.util.ByteUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 此类为<code>LDBandControllerProxy</code>的适配类。
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue"})
public class LDLKLBandControllerAdapter {
    private String TAG = getClass().getSimpleName();
    // Created once in the constructor; every forwarding method relies on it, and only getAppData
    // checks it for null.
    private LDBandControllerProxy mController;
    private HashMap<String, String> mParams;
    // Null until setConnectParams reads the "btaddr" entry; connectBLEBlueTooth passes it on
    // without checking.
    private String mBlueAddress;
    private LDEMVTradeOperator mEMVTradeOperator;
    private LDPBOCAccountInfo info;

    // The proxy gets the application-wide context rather than the one passed in, so it does not
    // keep a shorter-lived component such as an activity.
    public LDLKLBandControllerAdapter(Context context) {
        mController = new LDBandControllerProxy(context.getApplicationContext());
    }

    /**
     * 把每个整数左补零到4位后依次拼接
     *
     * @param date
     * @return 拼接后的字符串
     */
    private String formatIntToTimeStr(int... date) {

        // formatIntToTimeStr(8, 22) pads to "0008" and "0022" and returns "00080022". Values
        // already four or more characters long are appended unchanged, so 12345 adds five
        // characters, and -5 becomes "00-5".
        StringBuilder dateStr = new StringBuilder();
        for (int i : date) {
            String str = String.valueOf(i);
            while (str.length() < 4) {
                str = "0" + str;
            }
            dateStr.append(str);
        }
        return dateStr.toString();
    }

    public void cancelCommand() {
        mController.cancelCommand();
    }

    public void changeOTAMode(byte i) {
    }

    public boolean clearHeartRateRecords() {
        return mController.clearHeartRateRecord();
    }

    public void clearHistorySleepRecord(int index) {
        mController.clearHistorySleepRecord(index);
    }

    public void clearHistorySportRecord(int index) {
        mController.clearHistorySportRecord(index);
    }

    public void clearLocalConsumeRecords() {
        mController.deleteLocalConsumeRecords();
    }

    public boolean clearRunningRecords() {
        return mController.clearRunningRecord();
    }

    public void closeChannel(String channelId) {

    }

    public void connectBLEBlueTooth(BluetoothConnectListener listener) {
        // Uses the address captured by setConnectParams, which is null if that method was never
        // called.
        mController.connectDevice(mBlueAddress, listener);
    }

    public boolean deviceBinding(String mk) {
        return mController.bindingDevice(mk);
    }

    public void disConnect() {
        mController.disconnectDevice();
    }

    /**
     * 进二次发卡模式
     *
     * @param linkMode  连接方式
     * @param name      连接设备的名称
     */
    public void doSecondIssuance(String linkMode, String name) {
        mController.doSecondIssuance(linkMode, name);
    }

    public byte[] effectiveSleepTaglist() {
        return mController.getEffectiveSleepTagIndexs();
    }

    public byte[] effectiveSprotTaglist() {
        return mController.getEffectiveSportTagIndexs();
    }

    public void emvFinish(boolean card) {
        mController.emvFinish(card);
    }

    public byte[] execAPDU(byte[] apdu) {
        // Unlike fetchPbocLog and getPBOCAccountInfo, this does not power on the slot before
        // sending.
        return mController.execApdu(ICCardSlot.IC_SLOT_SLE, apdu);
    }

    /**
     * 读取历史消费记录<br>
     *
     * @return 历史消费记录
     */
    public List<LDConsumeRecord> fetchLocalConsumeRecords() {
        return mController.getLocalConsumeRecords();
    }

    public List<LDEMVTradeRecord> fetchPbocLog(String mk) {
        // The slot is powered on first; the log operator then reads through the proxy's EMV trade
        // interface, and start returns the record list.
        mController.powerOn(ICCardSlot.IC_SLOT_SLE);
        return new LDGetEMVLogOperator(mController.getEMVTradeInterface()).start();
    }

    /**
     * 读取脚本文件
     */
    public LDCardScriptFile fetchProfile(int type) {
        LDCardScriptFile profile = null;
        // Only type 1 reads the card script configuration; any other type returns null.
        if (type == 1) {
            profile = mController.readCardScriptConfigFile();
            if (profile == null) {
                return null;
            }
        }
        return profile;
    }

    public void flushBalance() {
        mController.flushBalance();
    }

    public void flushBalance(List<LDAIDEntry> aidList) {
        mController.flushBalance(aidList);
    }

    public LDAlarmClockRecord getAlarmClock(int index) {
        LDAlarmClockRecord clock = mController.getAlarmClock(index);
        return clock;
    }

    public String getAppData() {
        String appdata = null;
        // If mController is null, this returns null instead of forwarding.
        if (mController != null) {
            appdata = mController.getAppData();
        }
        return appdata;
    }

    public byte[] getBalanceRemind() {
        byte[] balanceRe = mController.getBalanceRemind();
        return balanceRe;
    }

    public String getBatchNum() {
        return mController.getBatchNum();
    }

    public int getBattery() {
        int battery = mController.getBattery();
        return battery;
    }

    /**
     * 获取卡路里消耗
     *
     * @param sex        性别，非0为女性
     * @param height     身高
     * @param weight     体重
     * @param age        年龄
     * @param runTime    跑的步数
     * @param walkeTimes 走的步数
     * @return 卡路里消耗
     */
    public int getCalorie(int sex, int height, int weight, int age, int runTime, int walkeTimes) {
        // Any nonzero sex selects female, so 2 also counts as female; runTime and walkeTimes go to
        // the run and walk step setters.
        boolean isFemale = sex == 0 ? false : true;
        LDCalCalorieParameter localCalorieParams = new LDCalCalorieParameter();
        localCalorieParams.setFemale(isFemale);
        localCalorieParams.setHeight(height);
        localCalorieParams.setWeight(weight);
        localCalorieParams.setAge(age);
        localCalorieParams.setRunsteps(runTime);
        localCalorieParams.setWalksteps(walkeTimes);
        int i = mController.getCalorie(localCalorieParams);
        return i;
    }

    public LDSleepRecord getCurrentSleepRecord() {
        LDSleepRecord record = mController.getCurrentSleepReocrd();
        return record;
    }

    public LDSportRecord getCurrentSportRecord() {
        LDSportRecord record = mController.getCurrentSportRecord();
        return record;
    }

    public int getCurrentSportTarget() {
        int tar = mController.getSportGoals();
        return tar;
    }


    public LDDeviceInfo getDeviceInfo() {
        LDDeviceInfo devInfo = mController.getDeviceInfo();
        return devInfo;
    }

    public String getDeviceSeId() {
        String serialNumber = null;
        LDDeviceInfo devInfo = mController.getDeviceInfo();
        if (devInfo == null)
            return null;
        // The KSN from the device info is what this returns as the SE id; missing device info
        // gives null.
        serialNumber = devInfo.getKsn();
        return serialNumber;
    }

    /**
     * @return 显示标志的8位二进制字符串，高位在前
     */
    public String getDisplayOptions() {
        byte flag = mController.getDisplayFlag();
        // BitSet.valueOf maps bit i of the byte to index i, so the loop writes bit 0 first and the
        // reversal puts bit 7 first. Flag 0x05 builds "10100000", which reverses to "00000101".
        BitSet flagBit = BitSet.valueOf(new byte[]{flag});;
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0; i < 8; i++){
            strBuilder.append(flagBit.get(i) ? "1" : "0");
        }
        return strBuilder.reverse().toString();
    }

    public List<LDHeartRateRecord> getHearRateHistoryRecord() {
        List<LDHeartRateRecord> records = mController.getLocalHeartRateRecord();
        return records;
    }

    public int getHeartRate() {
        int heartRate = mController.getHeartRate();
        return heartRate;
    }

    public int getHeartRateWarningValue() {
        int warning = mController.getHeartRateWarningValue();
        return warning;
    }

    public LDSleepRecord getHistorySleepRecord(int index) {

        LDSleepRecord record = mController.getHistorySleepRecord(index);
        return record;
    }

    public LDSportRecord getHistorySportRecord(int index) {

        LDSportRecord record = mController.getHistorySportRecord(index);
        return record;
    }

    public int getLightScreenTime() {
        int lightTime = mController.getTouchBackLightTime();
        return lightTime;
    }

    public ArrayList<LDRunningRecord> getLocalRunningRecords() {
        ArrayList<LDRunningRecord> records = mController.getLocalRunningRecord();
        return records;
    }

    public String getOSVersion() {
        // Like getDeviceSeId, this returns null when device info is unavailable.
        LDDeviceInfo devInfo = mController.getDeviceInfo();
        if (devInfo == null)
            return null;
        String version = devInfo.getFirmwareVersion();
        return version;
    }

    /**
     * 读取卡片的交易参数
     *
     * @param mk
     */
    public LDEMVAccountInfo getPBOCAccountInfo(String mk) {
        // 读卡片参数前先上电
        mController.powerOn(ICCardSlot.IC_SLOT_SLE);

        LDEMVAccountInfo accountInfo = mController.getPBOCAccountInfo(mk);

        if (accountInfo == null) {
            return null;
        }
        return accountInfo;
    }


    public LDPersonalInfo getPersonalParams() {
        LDPersonalInfo personalParams = null;
        personalParams = mController.getPersonalInfo();
        return personalParams;
    }

    /**
     * 读取 抬腕亮屏参数
     *
     * @return 亮屏参数
     */
    public int[] getRaise2WakeOptions() {
        byte[] handUpCtrl = mController.getHandUpCtrl();
        int handUpCtrlLightTime = mController.getHandUpCtrlLightTime();
        // The control block needs at least five bytes. Byte 0, where setRaise2WakeOptions writes a
        // fixed 01, is not read here.
        if (handUpCtrl == null || handUpCtrl.length < 5)
            return null;
        int[] options = new int[3];
        // Each two-byte pair becomes hex text that is parsed as decimal, reversing
        // setRaise2WakeOptions: bytes 00 22 become "0022" and then 22. A pair containing a hex
        // digit A-F makes parseInt throw NumberFormatException.
        options[0] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(handUpCtrl, 1, 3)));
        options[1] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(handUpCtrl, 3, 5)));
        options[2] = handUpCtrlLightTime;
        return options;
    }

    public byte[] getRemind() {
        byte remind[] = mController.getRemind();
        return remind;
    }

    /**
     * 获取跑步界面显示选项
     * @return 显示标志的8位二进制字符串，高位在前
     */
    public String getRunningDisplauFlag() {
        // Same bit-to-string conversion as getDisplayOptions, with the result also logged at error
        // level.
        byte flag = mController.getRunningDisplayFlag();
        BitSet flagBit = BitSet.valueOf(new byte[]{flag});;
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0; i < 8; i++){
            strBuilder.append(flagBit.get(i) ? "1" : "0");
        }
        String flagStr = strBuilder.reverse().toString();
        Log.e(TAG, "getRunningDisplauFlag:" + flagStr);
        return flagStr;
    }

    /**
     * @return 久坐提醒信息
     */
    public byte[] getSittingRemind() {
        byte[] remind = mController.getSittingRemind();
        // Drops bytes 1 and 3, the pad bytes setSittingRemind inserts, so device bytes [a, 0, b,
        // 0, c, d] come back as [a, b, c, d]. Four bytes or fewer give null.
        if(remind != null && remind.length > 4){
            ByteBuffer buffer = ByteBuffer.allocate(remind.length - 2);
            buffer.put(remind[0]);
            buffer.put(remind[2]);
            buffer.put(remind, 4, remind.length - 4);
            return buffer.array();
        }
        return null;
    }

    /**
     * 读取 久坐提醒参数
     *
     * @return 久坐提醒参数
     */
    public int[] getSittingRemindOptions() {
        byte[] noonBreak = mController.getNoonBreak();
        byte[] sittingRemind = mController.getSittingRemind();
        // Needs five noon-break bytes and six sitting-remind bytes; a null or shorter array yields
        // null.
        if (noonBreak == null || noonBreak.length < 5 || sittingRemind == null || sittingRemind.length < 6)
            return null;
        int[] options = new int[6];
        // The order is start hour, end hour, cycle, noon begin, noon end, noon status. After
        // setSittingRemindOptions(9, 18, 30, 12, 14, 1), the device holds 00 09 00 18 FF 1E and 01
        // 00 12 00 14. The pairs parse as decimal 9, 18, 12 and 14, byte 5 parses as hex 1E = 30,
        // byte 4 (FF) is skipped, and noon byte 0 gives status 1.
        options[0] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(sittingRemind, 0, 2)));
        options[1] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(sittingRemind, 2, 4)));
        options[2] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(sittingRemind, 5, 6)), 16);
        options[3] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(noonBreak, 1, 3)));
        options[4] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(noonBreak, 3, 5)));
        options[5] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(noonBreak, 0, 1)));
        return options;
    }

    public LDStepSize getStepSize() {
        LDStepSize stepSize = mController.getStepLength();
        return stepSize;
    }

    public void icTransfer(String mk, int type, String money, LDLKLEMVFlowListener listener) {
        mController.icTransfer(mk, type, money, listener);
    }

    public boolean isChannelOpen(String channelId) {
        return false;
    }

    public void openChannel(String channelId, boolean flag) {

    }

    public void powerOff() {
        mController.powerOff(ICCardSlot.IC_SLOT_SLE);
    }

    public void powerOn() {
        mController.powerOn(ICCardSlot.IC_SLOT_SLE);
    }

    public byte[] readSEL78(byte[] parameter, int mode) {
        // Reads blocks 0 to 3, each of which must be exactly four bytes, into a 16-byte result;
        // the first null or wrong-sized block returns null.
        ByteBuffer buffer = ByteBuffer.allocate(16);
        byte[] readbuffer = null;
        for (byte i = 0; i < 4; i++) {
            readbuffer = mController.readSEL7816(i);
            if (readbuffer == null || readbuffer.length != 4) {
                return null;
            } else {
                buffer.put(readbuffer);
            }
        }
        return buffer.array();
    }

    public void restoreFactory(LDRestoreType[] resetTypes) {

        // Each restore type becomes its tag in the given order; a null array throws
        // NullPointerException at the length read.
        int[] type = new int[resetTypes.length];
        for (int i = 0; i < resetTypes.length; i++) {
            type[i] = resetTypes[i].getTag();
        }
        mController.restoreFactory(type);
    }

    public void setAlarmClock(int index, LDAlarmClockRecord rec) {
        mController.setAlarmClock(index, rec);
    }

    public void setAppData(String data) {
        mController.setAppData(data);
    }

    public void setAutoBtSpeed(boolean speed) {
        mController.setAutoBTspeed(speed);
    }

    public void setBTEvenCBFlag(boolean flag) {
        mController.setBTEvenCBFlag(flag);
    }

    public void setBalanceRemind(byte[] setBalanceRemind) {
        mController.setBalanceRemind(setBalanceRemind);
    }

    public void setBatchNum(String mk) {
        mController.setBatchNum(mk);
    }

    public void setBtSpeed(byte speed) {
        mController.setBTSpeed(speed);
    }

    public void setCallRemind(byte[] set) {
        mController.setCallRemind(set);
    }

    /**
     * @throws NullPointerException mParams为null
     */
    public void setConnectParams(HashMap<String, String> params) {
        mParams = params;
        // Only the "btaddr" entry is used; a map without it leaves the address null.
        mBlueAddress = mParams.get("btaddr");
    }

    public void setCurrentSportTarget(int target) {
        mController.setSportGoals(target);
    }

    /**
     * @param idx0      由'0'和'1'组成的字符串，末位对应 bit0，其他字符对应的位保持不变
     */
    public void setDisplayOptions(String idx0) {
        // Reads the current flag first, so bits the string does not reach keep their values.
        BitSet flagBit = BitSet.valueOf(new byte[]{mController.getDisplayFlag()});;
        char[] flags = idx0.toCharArray();
        int i = 0;
        // Walks the string from its end while i counts bit positions from 0. Characters other than
        // '0' and '1' are skipped but still use up a position: from flag 0x00, "1x1" sets bits 0
        // and 2 and leaves bit 1 alone, giving 0x05. Positions 8 and up fall outside the byte that
        // is sent.
        for(int length = flags.length; length > 0;){
            char flag = flags[length-1];
            if(flag == '0' || flag == '1'){
                flagBit.set(i, flag == '1');
            }
            i ++;
            length --;
        }
        // toByteArray drops trailing zero bytes, so an all-clear BitSet gives an empty array and
        // the else branch sends 0.
        if(flagBit != null && flagBit.toByteArray() != null && flagBit.toByteArray().length > 0){
            mController.setDisplayFlag(flagBit.toByteArray()[0]);
        } else {
            mController.setDisplayFlag((byte) 0);
        }
    }

    public boolean setHeartRateWarningValue(int value) {
        // Only bs[3] of the converted array reaches the proxy, so a single byte of value is sent.
        byte[] bs = ByteUtils.intToByteArray(value);
        return mController.setHeartRateWarningValue(bs[3]);
    }

    public void setLightScreenTime(int lightScreenTime) {
        mController.setTouchBackLightTime(lightScreenTime);
    }

    public void setMerchantName(String mk) {
        mController.setMerchantName(mk);
    }

    public void setPersonalParams(LDPersonalInfo info) {
        if (info == null) {
            return;
        }
        mController.setPersonalInfo(info);
    }

    /**
     * 设置 抬腕亮屏参数
     *
     * @param startHour   开始时
     * @param endHour     结束时
     * @param touchTime   亮屏时间
     */
    public void setRaise2WakeOptions(int startHour, int endHour, int touchTime) {
        // Each hour becomes four decimal digits that are then read as hex, so (8, 22) gives
        // "0100080022", sent as bytes 01 00 08 00 22; the light-up time goes through a separate
        // call.
        byte[] stateArray =  ByteUtils.hexString2ByteArray("01" + formatIntToTimeStr(startHour, endHour));
        mController.setHandUpCtrl(stateArray);
        mController.setHandUpCtrlLightTime(touchTime);
    }

    public void setReconnectFlag(boolean flag) {
        mController.setReconnectFlag(flag);
    }

    public void setRemind(byte[] remind) {
        mController.setRemind(remind);
    }

    /**
     * 设置跑步界面显示参数
     * @param idx0 由'0'和'1'组成的字符串，末位对应 bit0，其他字符对应的位保持不变
     */
    public void setRunningDisplayFlag(String idx0) {
        Log.e(TAG, "setRunningDisplayFlag:" + idx0);
        // Merges the binary string into the current running display flag in the same way as
        // setDisplayOptions, after logging the input at error level.
        BitSet flagBit = BitSet.valueOf(new byte[]{mController.getRunningDisplayFlag()});
        char[] flags = idx0.toCharArray();
        int i = 0;
        for (int length = flags.length; length > 0;) {
            char flag = flags[length - 1];
            if (flag == '0' || flag == '1') {
                flagBit.set(i, flag == '1');
            }
            i++;
            length--;
        }
        if (flagBit != null && flagBit.toByteArray() != null && flagBit.toByteArray().length > 0) {
            mController.setRunningDisplayFlag(flagBit.toByteArray()[0]);
        } else {
            mController.setRunningDisplayFlag((byte) 0);
        }
    }

    public void setSelectApplicationAid(String parameter) {
        mController.setSelectApplicationAid(parameter);
    }

    public void setShortMsgRemind(byte[] set) {
        mController.setSMSRemind(set);
    }

    /**
     * @param param 久坐提醒参数，第0、1字节后各补一个0再下发
     */
    public void setSittingRemind(byte[] param) {
        // param must hold at least two bytes or indexing throws; [a, b, c, d] is sent as [a, 0, b,
        // 0, c, d], the layout getSittingRemind strips back.
        ByteBuffer buffer = ByteBuffer.allocate(param.length + 2);
        buffer.put(param[0]);
        buffer.put((byte)0);
        buffer.put(param[1]);
        buffer.put((byte)0);
        buffer.put(param, 2, param.length - 2);
        mController.setSittingRemind(buffer.array());
    }

    /**
     * @param startHour   久坐提醒开始时
     * @param endHour     久坐提醒结束时
     * @param circle      周期
     * @param noonStatus  午休状态
     * @param noonBegin   午休开始时
     * @param noonEnd     午休结束时
     */
    public void setSittingRemindOptions(int startHour, int endHour, int circle, int noonBegin, int noonEnd, int noonStatus) {
        // Lowercase hex, padded to two digits only when one digit results: 30 gives "1e" and 5
        // gives "05".
        String circleStr = Integer.toHexString(circle);
        if(circleStr.length() == 1){
            circleStr = "0" + circleStr;
        }
        String circleStrHex = circleStr;
        // Start and end hours take four decimal digits each, then a fixed FF byte and the cycle
        // byte; (9, 18, 30) gives 00 09 00 18 FF 1E.
        byte[] sittingRemindArray = ByteUtils.hexString2ByteArray(formatIntToTimeStr(startHour, endHour) + "ff" + circleStrHex);
        mController.setSittingRemind(sittingRemindArray);
        String noonStr = "00";
        // Only noonStatus 1 writes 01; any other value writes 00.
        if (noonStatus == 1) {
            noonStr = "01";
        }
        byte[] noonArray = ByteUtils.hexString2ByteArray(noonStr + formatIntToTimeStr(noonBegin, noonEnd));
        mController.setNoonBreak(noonArray);
    }

    public void setSysTime(Date date) {
        mController.setSysTime(date);
    }

    public boolean startRealTimeHearRate() {
        return mController.startRealTimeHeartRate();
    }

    public void stopOTAUpdate() {

    }

    public boolean stopRealTimeHearRate() {
        return mController.stopRealTimeHeartRate();
    }

    /**
     * 未实现，始终返回 null
     */
    public byte[] transmit(byte[] apdu) {
        return null;
    }

    public void updateInOTAMode(String path, String upgrade, LDUpdateFirmwareListener listener) {
        mController.updateFirmware(path, upgrade, listener);
    }

    public void vibrate(byte[] vibrate) {
        mController.findDevice(vibrate);
    }

    public void writeProfile(InputStream stream, String mk, int msg) {
        // msg 1 writes the card script bytes only when the script's main name equals mk, ignoring
        // case. msg 0 writes boot logo bytes, and any other value does nothing. Exceptions are
        // printed, not rethrown, so callers get no failure signal.
        if (msg == 1) {
            try {
                byte[] inputStreamToBytes = LDFileUtils.readInputStream2Bytes(stream);
                LDCardScriptFile card = new LDCardScriptFile();
                card.generateFromLandiBytes(inputStreamToBytes);
                if (card.getMainName().equalsIgnoreCase(mk)) {
                    mController.writeCardScriptData(inputStreamToBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg == 0) {
            try {
                byte[] inputStreamToBytes = LDFileUtils.readInputStream2Bytes(stream);
                mController.writeBootLogoData(inputStreamToBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void writeProfile(String array, int msg) {
        if (msg == 1) {
            // The file name without extension must match the script's main name, ignoring case.
            // The proxy receives the path rather than the bytes, and unlike the stream variant,
            // nothing here catches exceptions.
            String fileName = LDFileUtils.getFileNameWithNOExt(array);
            byte[] data = LDFileUtils.readFile2Bytes(array);
            LDCardScriptFile card = new LDCardScriptFile();
            card.generateFromLandiBytes(data);
            if (card.getMainName().equalsIgnoreCase(fileName)) {
                mController.writeCardScriptFile(array);
            }
        } else if (msg == 0) {
            mController.writeBootLogoFile(array);
        }
    }

    public byte[] writeSEL78(byte[] dataStr) {
        if (dataStr == null || dataStr.length < 6) {
            return null;
        }
        // Byte 1 divided by 8 picks the block, so values 16 to 23 all select block 2; bytes 2 to 5
        // are the four data bytes, and anything after byte 5 is ignored.
        byte block = (byte) (dataStr[1] / 8);
        byte[] data = new byte[4];
        System.arraycopy(dataStr, 2, data, 0, data.length);
        mController.writeSEL7816(block, data);
        return null;
    }
}
