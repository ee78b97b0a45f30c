/*
 * Wraps one band handle, obtained in the constructor, and exposes its device operations as plain
 * methods: connecting and binding, card power and APDU exchange, settings getters and setters, and
 * reads of stored records. Record reads fetch raw bytes from the band and hand them to a bean
 * parser, and most of them return null when parsing throws, so callers must check for null. EMV
 * trade calls go through a nested adapter that forwards to static library methods. Firmware
 * updates use a separate updater that reports back through the caller's listener. Card power-on
 * and power-off share a lock that also guards a counter of power-ons.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDRunningRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.utils.ArraysUtils;
import com.landicorp.android.landibandb3sdk.utils.ByteUtils;
import com.landicorp.band.EmvTradeApi;
import com.landicorp.firmware.FirmwareUpdater;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.FileType;
import com.landicorp.lklB3.GetDeviceInfo;
import com.landicorp.lklB3.HeathDataChangeListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;
import com.landicorp.lklB3.StepLenght;
import com.landicorp.params.PersonalParams;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.update.core.UpdateCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BandDeviceController  {

    /**
     * The log tag is the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getSimpleName();

    private Context context;

    private LakalaBand band;

    /**
     * Only powerOnCard and powerOffCard take this lock; communicateWithCard and all other band
     * calls run without it.
     */
    private Object lock = new Object();

    /**
     * Holds the number of powerOnCard calls minus the number of powerOffCard calls, and goes
     * negative if power-off is called more often.
     */
    private int powerOnCount = 0;

    /**
     * Set once in the constructor to an EmvTradeApiAdapter instance, and getEmvApi returns that
     * same instance every time.
     */
    private EMVTradeInterface emvApi;

    /*
    *
    * EmvTradeApi 实现 EMVTradeInterface 接口
    *
    */

    public class EmvTradeApiAdapter implements EMVTradeInterface {

        /**
         * Each adapter method forwards its arguments to the matching static EmvTradeApi call and
         * returns that call's int result unchanged, with any output stream passed through as
         * given.
         */
        @Override
        public int emvInit() {
            return EmvTradeApi.emvInit();
        }

        @Override
        public int startTrade(int merchantIndex, int transType, byte[] timeStamp, int bizType, ByteArrayOutputStream pboc_data) {
            return EmvTradeApi.emvStartTrade(merchantIndex,transType,timeStamp,bizType,pboc_data);
        }

        @Override
        public int getKernelVersion(int id, ByteArrayOutputStream errMsg) {
            return EmvTradeApi.emvGetKernelVersion(id,errMsg);
        }

        @Override
        public int getTradeLog(ByteArrayOutputStream outLog) {
            return EmvTradeApi.emvGetTradeLog(outLog);
        }

        @Override
        public int addAid(byte[] aidItem) {
            // The plain variant always registers with index 0, while addAidWithIndex passes the
            // caller's index instead.
            return EmvTradeApi.emvAddAidItem(aidItem,0);
        }

        @Override
        public int addAidWithIndex(byte[] aidItem, int id) {
            return EmvTradeApi.emvAddAidItem(aidItem,id);
        }

        @Override
        public int secondIssuance(byte[] script, ByteArrayOutputStream outData) {
            return EmvTradeApi.emvSecondIssuance(script,outData);
        }

        @Override
        public int clearAids() {
            return EmvTradeApi.emvClearAids();
        }

        @Override
        public int continueTrade(int id, ByteArrayOutputStream pboc_data) {
            return EmvTradeApi.emvContinueTrade(id,pboc_data);
        }

        @Override
        public int addPuk(byte[] pukItem) {
            return EmvTradeApi.emvAddPuk(pukItem);
        }

        @Override
        public int getDolData(byte[] dol, ByteArrayOutputStream res) {
            return EmvTradeApi.emvGetDolData(dol,res);
        }

        @Override
        public int clearPuks() {
            return EmvTradeApi.emvClearPuks();
        }

        @Override
        public int stopTrade() {
            return EmvTradeApi.emvStop();
        }
    }



    /**
     * Holds the callback of the latest firmware update, and that callback sets this field back to
     * null when the update reports success or error.
     */
    private UpdateCallback updateListener;

    public BandDeviceController(Context context) {

        this.context = context;

        // The handle comes from a static getInstance factory for this context, and every device
        // method below calls through it.
        this.band = LakalaBand.getInstance(this.context);

        this.emvApi = new EmvTradeApiAdapter();
    }

    public LDCardScriptFile getCardScriptFile(){

        byte[] callback = band.readFilesOrRecords(FileType.CARD_SCIRPT,null);

        LDCardScriptFile cardScriptFile = new LDCardScriptFile();

        try{

            cardScriptFile.generateFromLandiBytes(callback);

        }catch (Exception err){

            // Any exception from parsing turns the result into null, so callers see null rather
            // than an exception.
            cardScriptFile=null;

        }

        return cardScriptFile;
    }

    public void clearTradeRecords() {

        this.band.delFilesOrRecords(FileType.TRADE_RECORD);
    }

    public List<LDConsumeRecord> getConsumeRecords() {

        List<LDConsumeRecord> records = null;

        byte[] goodsFile = this.band.readFilesOrRecords(FileType.TRADE_RECORD,null);

        try{

            // If parsing throws, records stays null and null is returned, and the exception is
            // dropped without logging.
            records = LDConsumeRecord.generateRecordsFromLandiBytes(goodsFile);

        }catch (Exception e){

        }

        return records;
    }


    public boolean clearRunningRecords(){

        return this.band.delFilesOrRecords(FileType.RUNNING_RECORD);
    }


    public ArrayList<LDRunningRecord> getRunningRecords() {

        byte[] objsbytes = this.band.readFilesOrRecords(FileType.RUNNING_RECORD,null);

        // There is no try block here, so an exception from parseRecordList reaches the caller,
        // unlike the other record reads.
        return LDRunningRecord.parseRecordList(objsbytes);
    }


    public boolean clearHeartRateRecords() {

        return this.band.delFilesOrRecords(FileType.HEART_RECORD);

    }

    public ArrayList<LDHeartRateRecord> getHeartRateRecords(){

        ArrayList<LDHeartRateRecord> callback = null;

        byte[] plainBytes = band.readFilesOrRecords(FileType.HEART_RECORD,null);

        try{

            // If parsing throws, the method returns null and the exception is not logged.
            callback = LDHeartRateRecord.generateRecordsFromLandiBytes(plainBytes);

        }catch (Exception err){

        }

        return callback;
    }


    public void clearBalance() {

        // Passes null as the data, whereas setAidEntries passes its merged entry bytes to this
        // same call.
        this.band.flushBalance(null);
    }

    public String getBatchNum() {

        return band.getBatchNum();
    }

    public byte[] getNoonBreak() {

        return band.getNoonBreak();

    }

    public byte[] getHandUpCtrl(){

        return band.getHandUpCtrl();

    }


    public int getHandUpBackLightTime() {

        return band.getHandUpBackLightTime();

    }

    public int getTouchBackLightTime() {

        return band.getTouchBackLightTime();
    }


    public byte getDisplayFlag() {

        return band.getDisplayFlag();

    }

    public int getHeartRate() {

        return band.getHearRate();

    }


    public void cancelCommand() {

        if (band!=null){
            band.cancelCommand();
        }
    }


    public int calculateCalorie(LDCalCalorieParameter parameter){

        int calculatedCalorie = (int)LakalaBand.getCalorie(parameter.isFemale(),parameter.getHeight(), parameter.getWeight(),parameter.getAge(),parameter.getRunsteps(), parameter.getWalksteps());

        return calculatedCalorie;
    }


    public EMVTradeInterface getEmvApi(){
        return this.emvApi;
    }

    public void setSportTarget(int val)  {

        // The value is narrowed to short before conversion, so targets above 32767 wrap: 40000
        // becomes -25536, and only those 16 bits are converted.
        byte[] intBytes = ByteUtils.shortToByteArray((short) val);

        this.band.setCurrentSportTarget(intBytes);

    }


    public void setDormantTime(int always , int day , int night) {

        band.setSysDormantTime(always , day , night);

    }

    /**
     *
     * 添加/编辑闹钟
     *
     */

    public void setAlarmClock(int index ,LDAlarmClockRecord clock)  {

        // The clock bean is serialized first, and the index is passed alongside the bytes
        // unchanged.
        byte[] plaineBytes = clock.toLandiBytes();

        band.setAlarmClock(index,plaineBytes);
    }



    public void setPersonalInfo(LDPersonalInfo personalInfo){

        PersonalParams personalParams = new PersonalParams();

        personalParams.height = personalInfo.getHeight();

        personalParams.weight = personalInfo.getWeight();

        // Male maps to 0 and every other value maps to 1; getPersonalInfo reverses this, reading 0
        // as male and anything else as female.
        personalParams.sex = personalInfo.getSex() == LDPersonalInfo.SEX.SEX_MALE ? 0 : 1;

        String codeInString = personalInfo.getBirthday();

        // A missing birthday is sent as an empty string, so this method never puts a null birthday
        // into PersonalParams.
        if (codeInString == null){
            codeInString = "";
        }

        personalParams.birthday = codeInString;

        band.setPersonalParams(personalParams);
    }

    public void setHeartDataListener(HeathDataChangeListener listener){

        // With no band handle the listener is dropped without any error.
        if (this.band == null){
            return;
        }

        band.setHeathDataChangeListener(listener);
    }

    public void connectDeviceWithRetry(String address , int waitSeconds ,int retryCount ,  BluetoothConnectListener listener){

        Log.e(logTag , "connect" + address + "timeout:" + waitSeconds + "retryTimes+" + retryCount);

        // The outcome of the connection is reported through the listener, and this method returns
        // nothing.
        band.connectDevice(address,waitSeconds ,retryCount,listener);

    }

    public void connectDevice(String address, BluetoothConnectListener listener){

        Log.e(logTag , "connect" + address);

        band.connectDevice(address,listener);
    }


    public void updateFirmware( String address, String firmwarePath, final LDUpdateFirmwareListener listener) {

        // The update uses its own updater and a DeviceInfo keyed by the same address over the BLE
        // raw channel, instead of the band handle.
        FirmwareUpdater updater = FirmwareUpdater.getDefault();

        DeviceInfo info = new DeviceInfo();

        info.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);

        info.setIdentifier(address);

        // The new callback replaces any earlier one in the field. Success and error both clear the
        // field before notifying the caller's listener, while progress only forwards the value.
        updateListener = new UpdateCallback() {
            @Override
            public void onSuccess() {

                Log.e(logTag, "Update Success:");

                updateListener = null;

                listener.updateComplete();

            }

            @Override
            public void onProgress(float v) {

                Log.e(logTag, "Update Progress:" + v);

                listener.updateProgress(v);
            }

            @Override
            public void onError(int i) {

                Log.e(logTag, "Update Error:" + i);

                updateListener = null;

                listener.updateError(i);
            }
        };

        updater.connect(context,firmwarePath,info,updateListener,true,true,null, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);

    }

    public void setSysTime(Date date) {

        band.setSysTime(date);
    }



    public void setAidEntries(List<LDAIDEntry> entryList)  {

        // Stays null for an empty list, so the flush call then receives null, just as clearBalance
        // passes.
        byte[] allAids = null;

        for (LDAIDEntry singleAid : entryList){

            // Each entry is serialized and merged into the accumulated array, and the first
            // entry's bytes start that array.
            byte[] singleAidBytes = singleAid.toLandiBytes();

            if (allAids!=null){

                allAids = ArraysUtils.mergeByteArray(allAids,singleAidBytes);

            }else{

                allAids = singleAidBytes;
            }
        }

        band.flushBalance(allAids);
    }

    /**
     *  寻找手环
     */

    public void findBracelet(byte[] bindKey)  {

        band.findBracelet(bindKey);

    }


    public void restoreFactorySettings(int[] keyAt) {

        int bindKey = 0;

        //计算key所有元素的总和 将其作为bindkey

        for (int i = 0;i<keyAt.length;i++){

            bindKey+=keyAt[i];
        }

        // The key is a plain int sum: {1, 2, 3} gives 6, an empty array gives 0, and a sum past
        // Integer.MAX_VALUE wraps around to a negative value.
        byte[] bindKeyBytes = ByteUtils.intToByteArray(bindKey);

        band.restoreFactory(bindKeyBytes);
    }

    /**
     *
     * 设置心率报警阈值
     *
     */

    public boolean setHeartRateWarning(byte value){

        // Defaults to false, so a missing band handle reads as a failed write.
        boolean callback = false;

        if (band!=null){

            callback = band.setHeartRateWarningValue(value);

        }

        return callback;
    }


    public boolean writeSel78(byte level, byte[] data) {

        return this.band.sel78Write(level , data);
    }

    public boolean connectDeviceSync(String address){
        // Returns the connection result directly, whereas connectDevice reports it through a
        // listener.
        boolean connected =band.connectDeviceSync(address);
        return connected;
    }

    public boolean connectDeviceSyncWithRetry(String address , int timeout , int retryCount) {

        boolean connected =band.connectDeviceSync(address, timeout , retryCount);

        return connected;
    }


    public byte[] powerOnCard(ICCardSlot slot) {

        // The counter update and the power-on run under the same lock as power-off, so powerOn and
        // poweroff calls made through this controller never overlap.
        synchronized(lock){
            powerOnCount++;
            return band.powerOn(slot);
        }
    }


    public byte[] communicateWithCard(ICCardSlot slot, byte[] request) {

        // A null response is only logged and is returned to the caller as null.
        byte[] response = band.communication(slot, request);

        if (response==null){
            Log.e(logTag ,"response apdu is null");
        }

        return response;
    }


    /**
     *
     * 得到详细的运动数据
     *
     */

    public LDSportRecord getSportRecord(int fileNo){

        // Fetches TLV data for the caller's file number; getLatestSportRecord passes a fixed
        // number through the same parser.
        byte[] callback = band.getTLVData(fileNo);

        LDSportRecord sportRecord = new LDSportRecord();

        try{

            sportRecord.generateFromLandiBytes(callback);

        }catch (Exception e){

            // A parse exception turns the result into null.
            sportRecord = null;
        }

        return sportRecord;

    }

    public void disconnect() {

        band.disconnectLink();

    }

    /*
    运动界面显示标识
     */

    public void setRunningDisplayFlag(byte parmByte) {

        // Logging happens before the null check, so the flag is logged even when no band call is
        // made.
        Log.e("setRunningDisplayFlag", com.landicorp.utils.ByteUtils.byteArray2HexString(new byte[]{ parmByte }));

        if (band!=null){

            band.setRunningDisplayFlag(parmByte);
        }

    }

    public void powerOffCard(ICCardSlot slot) {

        synchronized(lock){
            powerOnCount--;
            band.poweroff(slot);
        }
    }


    public void setSittingRemind(byte[] bytes){

        band.setSittingRemind(bytes);
    }

    public boolean bindDevice(String sBindKey){

        // The bind key arrives as a hex string and is converted to raw bytes before binding, and
        // the boolean returned is the band's result.
        byte[] bindKeyBytes = StringUtil.hexStr2Bytes(sBindKey);

        return band.deviceBinding(bindKeyBytes);
    }


    public void setHistorySportRecord(int date){

        band.setHistorySportRecord(date);
    }

    public void setAppData(String data){

        band.setAppData(data);

    }

    public void setRemind(byte[] bytes) {

        band.setRemind(bytes);
    }

    public boolean isConnected() {

        return band.isConnected();

    }

    public byte[] readSel78(byte level){

        return band.sel78Read(level);

    }

    /*
    * 获取手环电量
    * */

    public int getBattery(){

        return band.getBattery();

    }


    /**
     * Retrieve sleep record based on the passed-in file number.
     * @param fileNo      The file number.
     */

    public LDSleepRecord getSleepRecord(int fileNo) {

        byte[] callback = band.getTLVData(fileNo);

        LDSleepRecord sleepRecord = new LDSleepRecord();

        try{

            sleepRecord.generateFromLandiBytes(callback);

        }catch (Exception e){

            // A parse exception turns the result into null.
            sleepRecord = null;

        }

        return sleepRecord;
    }



    public void setBlueToothSpeed(byte level){

        band.setBlueToothSpeed(level);
    }

    /**
     *
     * 根据路径设置
     *
     * @param localFilePath
     */

    public void writePowerUpLogo(String localFilePath){

        // Uses the same file type as writePowerUpLogoBytes, but passes a local file path instead
        // of bytes.
        band.writeFile(FileType.POWERUP_LOGO,localFilePath);
    }

    public void setBalanceRemind(byte[] bytes){

        band.setBalanceRemind(bytes);

    }


    /**
     * 获取设备信息
     */
    public LDDeviceInfo getDeviceInfo() {

        GetDeviceInfo bandInfo = band.getDeviceInfo();

        // When the band returns null, the method returns null instead of an empty bean.
        if (bandInfo == null) {

            return null;

        } else {

            LDDeviceInfo returnValue = new LDDeviceInfo();

            returnValue.setSn(bandInfo.sn);

            returnValue.setAppVersion(bandInfo.appVersion);

            returnValue.setProdAllocation(bandInfo.prodAllocation);

            returnValue.setFirmwareVersion(bandInfo.firmwareVersion);

            returnValue.setKsn(bandInfo.ksn);

            returnValue.setCsn(bandInfo.lakalasn);

            returnValue.setBandAllocation(bandInfo.bandAllocation);

            returnValue.setBandType(bandInfo.bandType);

            returnValue.setCardScriptVersion(bandInfo.cardScirptVer);

            // Capabilities are copied only when the band reports them; otherwise this method
            // leaves the bean's capability unset.
            if (bandInfo.bandCap != null) {

                LDDeviceInfo.LDDeviceCapability bandCapability = new LDDeviceInfo.LDDeviceCapability();

                bandCapability.setSupportBlueTooth(bandInfo.bandCap.supportBlueTooth);

                bandCapability.setSupportUSB(bandInfo.bandCap.supportUSB);

                bandCapability.setSupportSE(bandInfo.bandCap.supportSE);

                bandCapability.setSupportLCD(bandInfo.bandCap.supportLCD);

                bandCapability.setSupportGsensor(bandInfo.bandCap.supportGsensor);

                bandCapability.setSupportHeart(bandInfo.bandCap.supportHeart);

                bandCapability.setSupportLongSitRemind(bandInfo.bandCap.supportLongSitRemind);

                bandCapability.setSupportCallInRemind(bandInfo.bandCap.supportCallInRemind);

                bandCapability.setSupportMsgInRemind(bandInfo.bandCap.supportMsgInRemind);

                bandCapability.setSupportHandUpRemind(bandInfo.bandCap.supportHandUpRemind);

                bandCapability.setSupportLostRemind(bandInfo.bandCap.supportLostRemind);

                bandCapability.setSupportWeChatSport(bandInfo.bandCap.supportWeChatSport);

                bandCapability.setSupportDoubleNums(bandInfo.bandCap.supportDoubleNums);

                bandCapability.setSupportRunningMode(bandInfo.bandCap.supportRunningMode);

                returnValue.setDeviceCapability(bandCapability);
            }

            return returnValue;
        }
    }

    public void setDisplayFlag(byte disFlag){

        band.setDisplayFlag(disFlag);

    }

    public void setHistorySleepRecord(int date){

        band.setHistorySleepRecord(date);
    }


    public void writeCardScript(String localFilePath) {

        band.writeFile(FileType.CARD_SCIRPT,localFilePath);

    }

    public void setCallRemind(byte[] bytes){

        band.setCallRemind(bytes);
    }

    public int getSportTarget()  {

        // 10000 is returned when the band gives no target bytes; otherwise the bytes are decoded
        // as an int.
        int sportTarget = 10000;

        byte[] callback = this.band.getCurrentSportTarget();

        if (callback == null){

        }else{

            sportTarget = ByteUtils.bytesToInt(callback);
        }

        return sportTarget;
    }

    public LDAlarmClockRecord getAlarmClock(int index)  {

        byte[] callback = band.getAlarmClock(index);

        LDAlarmClockRecord alarmClock = new LDAlarmClockRecord();

        try{

            alarmClock.generateFromLandiBytes(callback);

        }catch (Exception e){

            // A parse exception turns the result into null.
            alarmClock = null;

        }

        return alarmClock;
    }

    public void setMerchantName(String val){

        band.setMerchantName(val);
    }
    public void setShortMsgRemind(byte[] bytes){

        band.setShortMsgRemind(bytes);

    }

    public void setHandUpBackLightTime(int time) {

        band.setHandUpBackLightTime(time);
    }

    public void setBatchNum(String val){

        band.setBatchNum(val);

    }

    public void setSocialRemind(byte[] bytes){

        band.setSocialRemind(bytes);

    }

    public byte[] getSittingRemind(){

        return band.getSittingRemind();
    }

    public void setTouchBackLightTime(int time){

        band.setTouchBackLightTime(time);

    }


    public void writePowerUpLogoBytes(byte[] plaineBytes){

        band.writeFile(FileType.POWERUP_LOGO,plaineBytes);

    }


    public byte[] getRawRecord57151(){

        // Returns the raw TLV bytes for the fixed file number 57151, with no parser applied.
        return band.getTLVData(57151);

    }

    public LDSportRecord getLatestSportRecord()  {

        // The fixed file number 57120 takes the place of the caller's number used in
        // getSportRecord, with the same parsing and the same null-on-exception rule.
        byte[] callback = band.getTLVData(57120);

        LDSportRecord sportRecord = new LDSportRecord();

        try{

            sportRecord.generateFromLandiBytes(callback);

        }catch (Exception e){

            sportRecord = null;
        }

        return sportRecord;
    }



    /**
     *
     * 写入卡片脚本文件
     *
     */

    public void writeCardScriptBytes(byte[] plaineBytes){

        band.writeFile(FileType.CARD_SCIRPT,plaineBytes);
    }

    /**
     *
     * 得到跑步步幅和走路步幅
     *
     */

    public LDStepSize getStepSize() {

        // A null StepLenght gives null; otherwise the walk and run lengths are copied one field at
        // a time.
        StepLenght stepLenght = band.getStepLenght();

        if (stepLenght == null) {

            return null;

        } else {

            LDStepSize landiStepSize = new LDStepSize();

            landiStepSize.setWalkStep(stepLenght.walk);

            landiStepSize.setRunStep(stepLenght.run);

            return landiStepSize;
        }
    }

    public void setNoonBreak(byte [] bytes)  {

        band.setNoonBreak(bytes);

    }




    public void setHandUpCtrl(byte[] bytes){

        band.setHandUpCtrl(bytes);

    }

    public boolean startRealTimeHeartRate(){

        return band.startRealTimeHeartRate();

    }


    public boolean stopRealTimeHeartRate(){

        return band.stopRealTimeHeartRate();
    }

    public String getAppData(){

        String callback = null;

        // A null band handle leaves the result null.
        if (band==null){

        }else{

            callback = band.getAppData();

        }

        return callback;
    }


    public int getHeartRateWarningValue(){

        // Zero is returned when there is no band handle.
        int callback = 0;

        if (band!=null){

            callback = band.getHeartRateWarningValue();

        }

        return callback;
    }

    /*
    * 运动界面显示标识
    * */

    public byte getRunningDisplayFlag(){

        // Zero is returned when there is no band handle.
        byte runningFlag = 0;

        if (band!=null){

            runningFlag = band.getRunningDisplayFlag();

        }

        return runningFlag;

    }

    public byte[] getRawRecord57183(){

        // Returns the raw TLV bytes for the fixed file number 57183, unparsed.
        return band.getTLVData(57183);
    }


    public LDSleepRecord getLatestSleepRecord(){

        // Works like getSleepRecord but uses the fixed file number 57152.
        byte[] callback = band.getTLVData(57152);

        LDSleepRecord sleepRecord = new LDSleepRecord();

        try{

            sleepRecord.generateFromLandiBytes(callback);

        }catch (Exception e){

            sleepRecord = null;

        }

        return sleepRecord;
    }


    public byte[] getRemind(){

        return band.getRemind();

    }

    public byte[] getBalanceRemind(){

        return band.getBalanceRemind();

    }


    public LDPersonalInfo getPersonalInfo(){

        // The bean is created before the null check, so when PersonalParams is null the method
        // returns null and the bean is discarded.
        LDPersonalInfo personalInfo = new LDPersonalInfo();

        PersonalParams personalParams = band.getPersonalParams();

        if (personalParams == null) {

            return null;
        }

        personalInfo.setHeight((personalParams.height));

        personalInfo.setWeight(personalParams.weight);

        personalInfo.setSex(personalParams.sex == 0? LDPersonalInfo.SEX.SEX_MALE : LDPersonalInfo.SEX.SEX_FEMALE);

        personalInfo.setBirthday(personalParams.birthday);

        return personalInfo;
    }

}
