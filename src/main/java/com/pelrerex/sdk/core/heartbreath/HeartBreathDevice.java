/*
 * Runs a Bluetooth heart and breath sensor over a framed request and reply protocol, kept as one
 * shared instance per process. Most public calls check the Bluetooth state, then do their work on
 * the executor through requestDevice or postDevice, turn the reply into a domain object and report
 * it through dataCallback under a numeric callback type. Incoming bytes arrive in handleData,
 * which searches for an 8-byte header, builds the whole frame, and either sends type 1 frames
 * straight to listeners or queues other frames by sequence for the request waiting on them.
 * History download chains querySummaries, readDetail and AnalysisUtil. The frame-assembly fields
 * keep their state between handleData calls.
 */
package com.pelrerex.sdk.core.heartbreath;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.AutoStart;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.Battery;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.CollectAction;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.CollectStatus;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.DetailQuery;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.DetailResult;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.Header;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.HistoryQuery;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.HistoryResult;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.Login;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.ProductInfo;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.Range;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.RawData;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.RawDataSwitch;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.RealTimeResult;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.SummaryItem;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.TypeList;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.UpdateRequest;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.UpdateResult;
import com.pelrerex.sdk.core.heartbreath.HeartBreathPacket.VersionInfo;
import com.pelrerex.sdk.core.heartbreath.analysis.AnalysisUtil;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.LoginBean;
import com.pelrerex.sdk.core.heartbreath.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.interfaces.BreathDeviceApi;
import com.pelrerex.sdk.interfaces.ResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.RingBuffer;
import com.pelrerex.sdk.manager.ble.BaseDeviceManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.EnvironmentInfo;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateDetailPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateSummaryPacket;
import com.pelrerex.sdk.util.DeviceCodeUtil;
import com.pelrerex.sdk.util.Logger;
import com.pelrerex.sdk.util.TimeZoneUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class HeartBreathDevice extends BaseDeviceManager implements BreathDeviceApi {
    /**
     * The single shared instance, created by getInstance and set back to null by release.
     */
    private static HeartBreathDevice instance;
    /**
     * Set when the native filter is first initialised for a raw-data frame and never reset by this
     * class, so filterInit runs at most once per instance.
     */
    private boolean algorithmInit = false;
    
    private static final int HEADER_LEN = 8;
    /**
     * Receives the most recent matched header; handleData parses it into the new packet and writes
     * it as the first bytes of the frame.
     */
    private byte[] headerBytes = new byte[HEADER_LEN];
    /**
     * Sliding window used to find a frame header in the byte stream, one byte at a time.
     */
    private RingBuffer ringBuffer = new RingBuffer(HEADER_LEN);
    /**
     * Parsed form of the matched header; its length field sets the size of frameBuffer.
     */
    private Header frameHeader = new Header();

    /**
     * receivingFrame, currentPacket and frameBuffer carry assembly state from one handleData call
     * to the next, so a frame split across several Bluetooth chunks is rebuilt across those calls.
     */
    private boolean receivingFrame = false;
    private HeartBreathPacket currentPacket;
    private ByteBuffer frameBuffer;

    
    private HeartBreathDevice(Context context) {
    	super(context);
	}

	/**
	 * Sends function 9 with kind 1 over the given index range and returns the count from the
	 * reply, or -1 when the request fails or returns no result.
	 */
	private int queryHistoryRange(int startIndex, int endIndex) {
		Range range = new Range(startIndex, endIndex);
		HistoryQuery query = new HistoryQuery((byte)1, range);
		CallbackData<HistoryResult> cd = requestDevice((byte) 9, query);
		Logger.log(logTag + " queryHistoryRange cd:" + cd);
		HistoryResult result = null;
		if(cd.isSuccess()){
			result = cd.getResult();
		}
		if(result!=null){
			return result.count;
		}
		return -1;
	}

    /**
     * Creates the instance lazily under the class lock; later calls return it and ignore their
     * context until release clears it.
     */
    public static synchronized HeartBreathDevice getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBreathDevice(context);
        }
        return instance;
    }

    @Override
    protected void onConnectionStateChanged(CONNECTION_STATE state) {
        super.onConnectionStateChanged(state);
    }

    @Override
    public BaseDeviceManager getMaster() {
        return this;
    }

    @Override
    public DataPacket buildDataPacket(byte packetType, byte funCode, DataPacket.Payload payload) {
        // Takes the next frame sequence and the next body sequence from their shared counters, so
        // each built packet gets new numbers; handleData later queues replies under the frame
        // sequence.
        byte senquence = DataPacket.Sequence.getSenquence();
        short packSenquence = HeartBreathPacket.Body.getPackSenquence();
        HeartBreathPacket packet = new HeartBreathPacket();
        packet.body = new HeartBreathPacket.Body(funCode, packSenquence, payload);
        packet.fill(packetType, senquence);
        return packet;
    }
	
	
	public void closeLowPowerWarnning(final int timeout){
		// Sends raw-data switch setting 16 with status 1 through postRealDataCommand and reports
		// the reply under callback type 2012.
		if (!checkBluetoothState((short) 2012)) {
            return;
        }
		final byte battery = 0x01;
		postRealDataCommand((byte) 16, battery, (short) 2012, timeout);
	}
	
	@Override
	public void getDeviceVersion(int timeout){
		if (!checkBluetoothState((short) 1001)) {
            return;
        }
		final int version_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Function 20 with no payload; on success the VersionInfo reply is replaced by its
				// version field, so listeners receive only that value.
				CallbackData<Object> cd = requestDevice((byte) 20, false, version_timeout);
				cd.setCallbackType((short) 1001);
				if(cd.isSuccess()){
					cd.setResult(((VersionInfo) cd.getResult()).version);
				}
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public void sendUpdateSummary(final UpdateSummaryPacket summary, final int timeout){
		if (!checkBluetoothState((short) 1004)) {
            return;
        }
		final UpdateSummaryPacket sum = summary;
		final int update_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// The synchronous upload blocks this executor thread; its outcome is reported as
				// status 0 for success and 1 for failure, with no result.
				boolean isOk = sendUpdateSummarySync(sum, update_timeout);
				CallbackData<String> cd = new CallbackData<String>();
				cd.setCallbackType((short) 1004);
				cd.setStatus(isOk ? 0 : 1);
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public boolean sendUpdateSummarySync(UpdateSummaryPacket summary, int timeout){
		if(isConnected()){
			UpdateRequest packet = new UpdateRequest((byte)0, summary);
			CallbackData<UpdateResult> cd;
			int i = 0;
			// Up to six attempts, and success needs a reply whose result byte is exactly 1. Each
			// failed attempt, including the last, is followed by a 500 ms pause, so a device that
			// never answers costs six timeouts plus 3 s of sleep.
			while(i < 6){
				cd = requestDevice((byte) 21, packet, timeout);
				UpdateResult result = cd.getResult();
				if(cd.isSuccess() && result != null && result.result == 0x01){
					return true;
				}
				i++;
				SystemClock.sleep(500);
			}
		}
		return false;
	}
	
	@Override
	public void sendUpdateDetail(final UpdateDetailPacket detail, final int timeout){
		if (!checkBluetoothState((short) 1005)) {
            return;
        }
		final UpdateDetailPacket sum = detail;
		// The callback object is created here and filled in by the task once the synchronous
		// upload returns.
		final CallbackData<String> cd = new CallbackData<String>();
		final int send_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				boolean isOk = sendUpdateDetailSync(sum, send_timeout);
				cd.setCallbackType((short) 1005);
				cd.setStatus(isOk ? 0 : 1);
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public boolean sendUpdateDetailSync(UpdateDetailPacket detail, int timeout){
		if(isConnected()){
			// Same retry pattern as the summary upload, but with kind 1, and any result above 0
			// counts as success.
			UpdateRequest packet = new UpdateRequest((byte)1, detail);
			CallbackData<UpdateResult> cd;
			int i = 0;
			while(i < 6){
				cd = requestDevice((byte) 21, packet, timeout);
				UpdateResult result = cd.getResult();
				Logger.log(logTag + " sendUpdateDetail i:"+i+",data:"+cd);
				if(cd.isSuccess() && result.result > 0){
					return true;
				}
				i++;
				SystemClock.sleep(500);
			}
		}
		return false;
	}
	
	@Override
	public void collectStart(int timeout) {
		if (!checkBluetoothState((short) 2003)) {
            return;
        }
		final int start_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Sends collect command 1; the reply is reported as it came back, with only the
				// callback type set to 2003.
				CallbackData<?> cd = sendCollectCommand((byte) 1, start_timeout);
				cd.setCallbackType((short) 2003);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean collectStartSyn() {
		if(isConnected()){
			// Runs on the calling thread with a fixed 3-second timeout instead of a
			// caller-supplied one.
			return sendCollectCommand((byte) 1, 3*1000).isSuccess();
		}
		return false;
	}

	@Override
	public void collectStop(int timeout) {
		if (!checkBluetoothState((short) 2004)) {
            return;
        }
		final int stop_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData<?> cd = sendCollectCommand((byte) 0, stop_timeout);
				cd.setCallbackType((short) 2004);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean collectStopSyn() {
		if(isConnected()){
			return sendCollectCommand((byte) 0, 3*1000).isSuccess();
		}
		return false;
	}
	
    private CallbackData<?> sendCollectCommand(byte command, int timeout) {
    	// Seconds since the epoch; the int cast below keeps only the low 32 bits.
    	long timestamp = 0xffffffff & (System.currentTimeMillis()/1000);
		CollectAction action = new CollectAction((int)timestamp, command);
		return requestDevice((byte) 25, action, timeout);
	}

	@Override
	public void collectStatusGet(int timeout) {
		if (!checkBluetoothState((short) 2002)) {
            return;
        }
		final int status_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Function 26; on success the CollectStatus reply is replaced by its status field
				// before it is reported under 2002.
				CallbackData<Object> cd = requestDevice((byte) 26, status_timeout);
				if(cd.isSuccess()){
					CollectStatus collect = (CollectStatus) cd.getResult();
					cd.setResult(collect.status);
				}
				cd.setCallbackType((short) 2002);
				dataCallback(cd);
			}
		});
	}

	@Override
	public void getDeviceInfo(int timeotu, ResultCallback callback) {
		
	}
	
	/**只查询设备信息*/
	private ProductInfo queryProductInfo(){
		// Returns the ProductInfo only when connected and the reply passes
		// checkCallbackDataStatus; otherwise it returns null, which login counts as a failed
		// query.
		if(isConnected()){
			CallbackData<ProductInfo> cd = requestDevice((byte) 27, new ProductInfo(), false);
			if(checkCallbackDataStatus(cd)){
				return cd.getResult();
			}
		}
		return null;
	}
	
	@Override
	public void login(final String mac, final int userId) {
		// Bad input is rejected with status 1 under type 1000 before the Bluetooth state is
		// checked, so no request is sent.
		if(TextUtils.isEmpty(mac) || userId <= 0){
			CallbackData<String> cd = new CallbackData<String>();
			cd.setCallbackType((short) 1000);
			cd.setStatus(1);
			dataCallback(cd);
			return;
		}
		if (!checkBluetoothState((short) 1000)) {
            return;
        }
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Waits one second on the executor thread before the first login request.
				SystemClock.sleep(1000);
				int timeZone = TimeZoneUtils.getTimeZoneSecond();
	            // The all-ones mask leaves the value unchanged, and the cast keeps the low 32 bits
	            // of the epoch seconds.
	            int timestamp = (int)(~0L & (System.currentTimeMillis()/1000));
	            Logger.log(logTag + " login deviceId:" + mac + ",memId:" + userId + ",timezone:" + timeZone + ",timestamp:" + timestamp+",date:"+DeviceCodeUtil.getDate(timestamp));
	            
				// The values array is filled by walking these items in order, so item type 2 gets
				// the user id and type 3 gets the time zone offset; an item type with no case
				// below would leave its value null.
				TypeList params = new TypeList(new TypeList.Item[]{new TypeList.Item((byte)2, (byte)4),new TypeList.Item((byte)3, (byte)4)});
				Object[] values = new Object[params.items.length];
				for(int i = 0; i < values.length; i++){
					switch(params.items[i].type){
					case 2:
						values[i] = userId;
						break;
					case 3:
						values[i] = timeZone;
						break;
					}
				}
				// The MAC text goes into a fixed 13-byte field. Longer strings are cut to their
				// first 13 bytes, and shorter ones are padded with zero bytes, so a 17-byte
				// "AA:BB:CC:DD:EE:FF" keeps only "AA:BB:CC:DD:E".
				byte macByte[] = new byte[13];
				byte[] macStr = mac.getBytes();
				System.arraycopy(macStr, 0, macByte, 0, macStr.length>13?13:macStr.length);
				Login login = new Login(macByte, timestamp, params, values);
				// Up to six login attempts, each accepted login followed by up to six product
				// queries, so there are at most 36 queries. If every query after an accepted login
				// fails, the outer loop sends the login again.
				for(int i = 0; i < 6; i++){
					CallbackData<Object> cd = requestDevice((byte) 0, login, false);
					cd.setCallbackType((short) 1000);
					Logger.log(logTag + " login i:"+i+",res:"+cd);
					if(cd.isSuccess()){
						for(int j = 0; j < 6; j++){
							ProductInfo info = queryProductInfo();
							Logger.log(logTag + " login getProductInfo j:"+j+",info:" +info);
							if(info != null){
								LoginBean loginBean = new LoginBean();
								loginBean.setDeviceId(info.deviceId);
								// The hardware string is the prefix byte read as a character
								// followed by the decimal version, so prefix 65 and version 12
								// give "A12".
								loginBean.setHardwareVersion((char)info.hardwarePrefix+String.valueOf(info.hardwareVersion));
								cd.setResult(loginBean);
								dataCallback(cd);
								return;
							}
						}
					}
				}
				// Reached only when no attempt produced product info; the failure is reported with
				// status 1 and then the link is dropped.
				CallbackData<String> cd1 = new CallbackData<String>();
				cd1.setCallbackType((short) 1000);
				cd1.setStatus(1);
				dataCallback(cd1);
				disconnect(false);
			}
		});	
	}
    
	/**
	 * Returns null when not connected or when the query ends in a non-zero status. Otherwise it
	 * returns a list, which may be empty, of summaries copied from the history reply.
	 */
	private List<Summary> querySummaries(int startFlag, int endFlag){
		if(isConnected()){
			Range range = new Range(startFlag, endFlag);
			List<Summary> list = new ArrayList<Summary>();
			byte fun = (byte) 9;
			HistoryQuery action = new HistoryQuery((byte)0, range);
			CallbackData<HistoryResult> cd = null;
			// Up to six tries of function 9 with kind 0, with a 500 ms pause after each failure.
			for(int i = 0; i < 6; i++){
				cd = requestDevice(fun, action);
				if(cd.isSuccess()){
					break;
				}
				SystemClock.sleep(500);
			}
			// Only the last reply is checked: if all six tries failed, its status is non-zero and
			// the method returns null, which downHistory reports as status 1.
			if(cd.getStatus() == 0){
				HistoryResult result = cd.getResult();
				if(result == null){
					return list;
				}
				// Each item becomes a Summary holding its start time, record count and stop mode;
				// a null item array gives an empty list.
				SummaryItem[] items = (SummaryItem[])result.items;
				int cound = items == null ? 0 : items.length;
				for(int i = 0; i < cound; i++){
					Summary s = new Summary();
					s.setStartTime(items[i].startTime);
					s.setRecordCount(items[i].recordCount);
					s.setStopMode(items[i].stopMode);
					list.add(s);
				}
				return list;
			}
		}
		return null;
	}
	
	/**
	 * Fills six arrays of count entries, one per record field, page by page from startIndex. It
	 * returns null if not connected, if any page cannot be fetched, or if a page comes back empty.
	 */
	private Detail readDetail(int startTime, int startIndex, int count){
		if(!isConnected()){
			return null;
		}
    	int realLen = count;
    	int offset = startIndex;
    	
    	int[] breathRate = new int[realLen];
    	int[] heartRate = new int[realLen];
    	int[] status = new int[realLen];
    	int[] statusValue = new int[realLen];
    	int[] eTemp = new int[realLen];
    	int[] eHumidity = new int[realLen];
    	
    	DetailResult retDetailTemp = null;
    	
    	while(true){
    		retDetailTemp = null;
    		for(int i = 0; i < 6; i++){
	        	// Each page request passes the full count again, not the number of records still
	        	// missing.
	        	CallbackData<DetailResult> cd = requestDetailPage( startTime, offset, count);
	        	if(cd.isSuccess()){
	        		retDetailTemp = cd.getResult();
	        		break;
	        	}
	        	SystemClock.sleep(500);
	        }
	    	// A page that fails all six tries throws away every page read so far, and the method
	    	// returns null.
	    	if(retDetailTemp == null){
	    		return null;
	    	}
	    	
	    	DetailResult retDetail = retDetailTemp;
	        int recordCnt = retDetail.count;
	        int[][] recordArr = retDetail.records;
	        if(recordCnt <= 0 || recordArr == null){
	        	return null;
	        }
	        int typeCnt = retDetail.types == null || retDetail.types.items == null ? 0 : retDetail.types.items.length;
	        // Row h is stored at index offset + h, and the last bound drops rows that would run
	        // past the arrays. Columns are matched to fields by the type list in this reply, not
	        // by their position.
	        for(int h = 0; h < recordCnt && h < recordArr.length && h + offset < realLen; h++){
	        	int[] record = recordArr[h];
	        	if(record == null){
	        		continue;
	        	}
	        	for(int j = 0; j < record.length && j < typeCnt; j++){
	        		byte type = retDetail.types.items[j].type;
	        		switch(type){
		        		case 16:
		        			// Type 16 values are stored times 100, so a record value of 23 is kept
		        			// as 2300.
		        			eTemp[h + offset] = record[j] * 100;
		        			break;
		        		case 17:
		        			eHumidity[h + offset] = record[j];
		        			break;
		        		case 0:
		        			breathRate[h + offset] = record[j];
		        			break;
		        		case 1:
		        			heartRate[h + offset] = record[j];
		        			break;
		        		case 2:
		        			status[h + offset] = record[j];
		        			break;
		        		case 3:
		        			statusValue[h + offset] = record[j];
		        			break;
	        		}
	        	}
	        }
	        
	        // For example, with startIndex 0 and count 100, a first page of 40 records moves
	        // offset to 40 and the next request starts at index 40; a second page of 60 brings
	        // offset to 100, and the Detail is returned.
	        offset = offset + retDetail.count;
	        if(offset < count){
	        	SystemClock.sleep(100);
	        }else{
	        	Detail detail = new Detail();
	        	detail.setBreathRate(breathRate);
	        	detail.setHeartRate(heartRate);
	        	detail.setStatus(status);
	        	detail.setStatusValue(statusValue);
	        	detail.seteTemp(eTemp);
	        	detail.seteHumidity(eHumidity);
	        	return detail;
	        }
    	}
	}
	
	private CallbackData<DetailResult> requestDetailPage(int startTime, int startIndex, int count) {
        byte[] requestDatas = {0, 1, 2, 3};
        // Devices with material 3 ask for two more columns, types 16 and 17, which readDetail
        // stores as temperature and humidity; all other devices ask only for types 0 to 3.
        if(deviceType.getMaterial() == 3){
        	requestDatas = new byte[]{0, 1, 2, 3, 16, 17};
        }
        TypeList.Item values[] = new TypeList.Item[requestDatas.length];
        for(int i = 0; i < values.length; i++){
        	// Each requested column is built as a TypeList item with its type and a second field
        	// of 1.
        	values[i] = new TypeList.Item(requestDatas[i], (byte)1);
        }
        TypeList packet = new TypeList(values);
        DetailQuery action = new DetailQuery(startTime, startIndex, (short)count, packet);
        CallbackData<DetailResult> cd = requestDevice((byte) 11, action);
        return cd;
    }
	
	/**
	 * Sends function 6 with a single RawDataSwitch setting through postDevice on the executor; a
	 * cbType of 0 leaves the reply's callback type as it came back.
	 */
	private void postRealDataCommand(final byte type, final byte status, final short cbType, final int timeout){
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				RawDataSwitch.Setting setting = new RawDataSwitch.Setting(type, status);
				RawDataSwitch packet = new RawDataSwitch(setting);
				CallbackData<?> cd = postDevice((byte) 6, packet, timeout);
				if(cbType != 0){
					cd.setCallbackType(cbType);
				}
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public void startSeeRawData(int timeout){
		if(!checkBluetoothState((short) 2009)){
			return;
		}
		// The switch settings used in this class are 2 here, 3 in stopSeeRawData, 0 in
		// realDataView, 1 in realDataStopView and 16 in closeLowPowerWarnning.
		postRealDataCommand((byte) 2, (byte) 0, (short) 2009, timeout);
		
	}
	
	@Override
	public void stopSeeRawData(int timeout){
		if(!checkBluetoothState((short) 2010)){
			return;
		}
		postRealDataCommand((byte) 3, (byte) 0, (short) 2010, timeout);
	}
	
	@Override
	public void realDataView(int timeout){
		if (!checkBluetoothState((short) 2005)) {
            return;
        }
		postRealDataCommand((byte) 0, (byte) 0, (short) 2005, timeout);

	}
	
	@Override
	public boolean realDataViewSyn(){
		if(isConnected()){
			RawDataSwitch.Setting setting = new RawDataSwitch.Setting((byte) 0, (byte) 0);
			// Same setting as realDataView, but sent on the calling thread with no timeout
			// argument and no listener callback.
			CallbackData<?> cd = postDevice((byte) 6, new RawDataSwitch(setting));
			return cd.isSuccess();
		}
		return false;
	}
	
	
	@Override
	public void realDataStopView(int timeout){
		if (!checkBluetoothState((short) 2006)) {
            return;
        }
		postRealDataCommand((byte) 1, (byte) 0, (short) 2006, timeout);
	}
	
	@Override
	public boolean realDataStopViewSyn(){
		if(isConnected()){
			RawDataSwitch.Setting setting = new RawDataSwitch.Setting((byte) 1, (byte) 0);
			CallbackData<?> cd = postDevice((byte) 6, new RawDataSwitch(setting));
			return cd.isSuccess();
		}
		return false;
	}
	

	public void downHistory(final int startTime, final int endTime, final int pType) {
		if(!checkBluetoothState((short) 2013)){
			return;
		}
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// A null list means the summary query could not run or failed; an empty list is
				// still a successful download.
				List<Summary> summaryList = querySummaries(startTime, endTime);
				int len = summaryList == null ? -1 : summaryList.size();
				Logger.log(logTag + " downHistory querySummarySync size:"+len +",dType:"+getDeviceType());
				
				CallbackData<List<HistoryData>> cd = new CallbackData<List<HistoryData>>();
				cd.setCallbackType((short) 2013);
				// Status 1 carries no result, while status 0 always carries a list, even an empty
				// one.
				if(len == -1){
					cd.setStatus(1);
				}else{
					cd.setStatus(0);
					List<HistoryData> list = new ArrayList<HistoryData>();
					if(len > 0){
						for(int i = 0; i < len; i++){
							Summary s = summaryList.get(i);
							
							// Each summary's records are read from index 0 for its record count. A
							// summary whose detail cannot be read is left out of the result and
							// does not fail the whole download.
							Detail d = readDetail(s.getStartTime(), 0, s.getRecordCount());
							if(d != null){
								// The caller's pType and the current device type go to the
								// analysis together with the summary and its detail.
								Analysis a = AnalysisUtil.analysData(s, d, pType, getDeviceType());
								HistoryData hd = new HistoryData();
								hd.setSummary(s);
								hd.setDetail(d);
								hd.setAnaly(a);
								list.add(hd);
							}
						}
					}
					cd.setResult(list);
				}
				dataCallback(cd);
			}
		});
	}

	
	@Override
	public void electrGet(int timeout) {
		if(!checkBluetoothState((short) 2008)){
			return;
		}
		final int get_timeout = timeout;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Function 28 reply is turned into a BatteryBean. An unsolicited code 28 frame in
				// handleData reports only the bare quantity under the same type 2008, so listeners
				// may receive either form.
				CallbackData<Object> cd = requestDevice((byte) 28, get_timeout);
				cd.setCallbackType((short) 2008);
				if(cd.isSuccess()){
					Battery quantity = (Battery) cd.getResult();
					BatteryBean bb = new BatteryBean();
					bb.setChargingState(quantity.chargingState);
					bb.setQuantity(quantity.quantity);
					cd.setResult(bb);
				}
				dataCallback(cd);
			}
		});
	}
	
	public void setAutoStart(final boolean enable, final int startTime, final int endTime, 
			final int alarmTime, final int timeout){
		if(!checkBluetoothState((short) 2000)){
			return;
		}
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Function 30 carries the enable flag and the three times; the reply is reported
				// as it came back under 2000.
				AutoStart a = new AutoStart(enable, startTime, endTime, alarmTime);
				CallbackData<?> cd = requestDevice((byte) 30, a, timeout);
				cd.setCallbackType((short) 2000);
				dataCallback(cd);
			}
		});
	}
	
	@Override
	public void release(){
		// The base class releases first; clearing the instance then makes the next getInstance
		// build a new device.
		super.release();
		instance = null;
	}

    /**
     * Feeds one byte into the header window; returns true once a valid frame header
     * has been copied into {@code header} and parsed into {@code frame}.
     */
    private boolean feedFrameByte(RingBuffer buffer, byte[] header, byte value, Header frame) {
        // The window holds HEADER_LEN bytes and is only examined once full. Bytes 0, 1 and 4
        // act as the frame marker; on a mismatch one byte leaves the window, so the search slides
        // one byte at a time through noise.
        buffer.write(value);
        if (buffer.full()) {
            if (buffer.get(0) == 18 && buffer.get(1) == -17 && buffer.get(4) == 0) {
                // The full window holds size() - 1 bytes, all of which are copied as the header.
                for (int i = 0; i < buffer.size() - 1; i++) {
                    header[i] = buffer.get(i);
                }
                if (frame.parse(header)) {
                    // Emptying the window makes the search for the next header start fresh after
                    // this frame.
                    buffer.clear();
                    return true;
                }
                // When the marker matches but parsing fails, this read and the one below together
                // drop two bytes before the next check.
                buffer.read();
            }
            buffer.read();
        }
        return false;
    }

    @Override
    public void handleData(byte[] data) {
        boolean completeFrame;
        for (byte b : data) {
            // Header-search phase: each byte moves the window until a full header is parsed.
            if (!receivingFrame) {

                completeFrame = feedFrameByte(ringBuffer, headerBytes, b, frameHeader);
                // A parsed header whose length is below 8 is ignored, and the search goes on with
                // the next byte.
                if (completeFrame && frameHeader.length >= HEADER_LEN) {
                    receivingFrame = true;
                    currentPacket = new HeartBreathPacket();
                    // The buffer holds the whole frame, header included: a length of 20 leaves
                    // room for the 8 header bytes plus 12 more.
                    frameBuffer = ByteBuffer.allocate(frameHeader.length).order(ByteOrder.BIG_ENDIAN);
                    ((Buffer) frameBuffer).limit(frameHeader.length);
                    ((Buffer) frameBuffer).position(0);
                    ((Header) currentPacket.header).parse(headerBytes);
                    frameBuffer.put(headerBytes);
                }
            } else {
                // Writing only below the limit keeps the put from overflowing the buffer.
                if (frameBuffer.position() < frameBuffer.limit()) {
                    frameBuffer.put(b);
                }

                if (frameBuffer.position() == frameBuffer.limit()) {
                    receivingFrame = false;
                    ((Buffer) frameBuffer).position(0);

                    boolean checkdata = currentPacket.check(frameBuffer);
                    boolean parsePacket = currentPacket.parse(frameBuffer);
                    // A frame that fails its check or parse is dropped; receivingFrame is already
                    // false, so the next byte goes back to the header search.
                    if (!checkdata || !parsePacket) {
                        continue;
                    }
                    int packetType = currentPacket.header.type;
                    // Type 1 frames go straight to listeners through dataCallback. Every other
                    // type is offered to responseQueue under its header sequence, where a pending
                    // request can collect it.
                    if (packetType == 1) {
                        CallbackData<Object> callbackData = new CallbackData<Object>();
                        callbackData.setStatus(0);
                        if (currentPacket.body.code == 28) {
                            Battery quantity = (Battery) currentPacket.body.content;
                            callbackData.setCallbackType((short) 2008);
                            callbackData.setResult(quantity.quantity);
                        }
                        else if (currentPacket.body.code == 26) {
                            CollectStatus collect = (CollectStatus) currentPacket.body.content;
                            callbackData.setCallbackType((short) 2002);
                            // Any status other than 1 is reported as 0.
                            callbackData.setResult((byte) (collect.status == 1 ? 1 : 0));
                        }
                        else if (currentPacket.body.code == 7) {
                            RealTimeResult sharp = (RealTimeResult) currentPacket.body.content;
                            if (sharp != null) {
                                RealTimeData realTimeData = new RealTimeData();

                                // Only the first record row is used; a missing row gives an empty
                                // array, so no field is set.
                                int[] real = sharp.records != null && sharp.records.length > 0 && sharp.records[0] != null ? sharp.records[0] : new int[0];
                                int typeCount = sharp.types == null || sharp.types.items == null ? 0 : sharp.types.items.length;
                                for (int i = 0; i < real.length && i < typeCount; i++) {
                                    byte type = sharp.types.items[i].type;

                                    switch (type) {
                                        case 0:
                                            // Masking keeps the low 16 bits for the rates and the
                                            // flags, and the low 8 bits for the status.
                                            realTimeData.setBreathRate((short) (real[i] & 0xFFFF));
                                            break;
                                        case 1:
                                            realTimeData.setHeartRate((short) (real[i] & 0xFFFF));
                                            break;
                                        case 2:
                                            realTimeData.setStatus((byte) (real[i] & 0xFF));
                                            break;
                                        case 3:
                                            realTimeData.setStatusValue(real[i]);
                                            break;
                                        case 5:
                                            realTimeData.setSleepFlag(real[i] & 0xffff);
                                            break;
                                        case 6:
                                            realTimeData.setWakeFlag(real[i] & 0xffff);
                                            break;
                                    }
                                }

                                // A sleep or wake flag equal to 1 sends an extra 2001 callback
                                // before the 2007 one sent below.
                                if(realTimeData.getWakeFlag() == 1 || realTimeData.getSleepFlag() == 1){
                                    CallbackData<RealTimeData> action = new CallbackData<RealTimeData>();
                                    action.setCallbackType((short) 2001);
                                    action.setStatus(0);
                                    action.setResult(realTimeData);
                                    dataCallback(action);
                                }

                                callbackData.setCallbackType((short) 2007);
                                callbackData.setResult(realTimeData);
                            }
                        }
                        else if (currentPacket.body.code == 29) {
                            RawData sharp = (RawData) currentPacket.body.content;
                            int left = sharp == null ? 0 : (sharp.data == null ? 0 : sharp.data.length);
                            OriginalData rawData = new OriginalData();
                            rawData.setRawData(sharp == null ? null : sharp.data);
                            if(left > 0){
                                if(!isAlgorithmInit()){
                                    AlgorithmUtils.filterInit();
                                    setAlgorithmInit(true);
                                }
                            	// The filter output is read in groups of four floats per sample,
                            	// with the first going to breath and the second to heart. For
                            	// example, 10 floats give a count of 2, so indices 0, 1, 4 and 5
                            	// are used and the last two floats are ignored.
                            	float[] arr = AlgorithmUtils.filterParse(sharp.data, 0);
                            	int count = arr == null ? 0 : arr.length;
                            	count /= 4;
                            	float[] bArr = new float[count];
                            	float[] hArr = new float[count];
                            	for (int j = 0; j < count; j++) {
                        			bArr[j] = arr[j * 4 + 0];
                        			hArr[j] = arr[j * 4 + 1];
                        		}
                            	rawData.setBreathRate(bArr);
                            	rawData.setHeartRate(hArr);
                            }
                            callbackData.setCallbackType((short) 2011);
                            callbackData.setResult(rawData);
                        }
                        else {
                            // Any other code is sent on with the body code as its callback type
                            // and the parsed content left as it is.
                            callbackData.setCallbackType(currentPacket.body.code);
                            callbackData.setResult(currentPacket.body.content);
                        }

                        dataCallback(callbackData);
                    }else{
                        responseQueue.offer(currentPacket, currentPacket.header.sequence);
                    }

                }
            }
        }
    }

    public boolean isAlgorithmInit() {
        return algorithmInit;
    }

    public void setAlgorithmInit(boolean algorithmInit) {
        this.algorithmInit = algorithmInit;
    }
    
    
    public void getEnvironmentData(final int timeout){
		// Only a Z4 device with material 3 is served. Any other device gets status 5 under 2016
		// right away, before the Bluetooth state is checked.
		if(deviceType == null || deviceType != DeviceType.DEVICE_TYPE_Z4 || deviceType.getMaterial() != 3){
			CallbackData<String> cd = new CallbackData<String>();
			cd.setCallbackType((short) 2016);
			cd.setStatus(5);
			dataCallback(cd);
			return;
		}
		if (!checkBluetoothState((short) 2016)) {
            return;
        }
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Function 34; on success the EnvironmentInfo reply is copied into an
				// EnvironmentData carrying its temperature and humidity.
				CallbackData<Object> cd = requestDevice((byte) 34, true, timeout);
				cd.setCallbackType((short) 2016);
				if(cd.isSuccess()){
					EnvironmentInfo temper = (EnvironmentInfo) cd.getResult();
					EnvironmentData data = new EnvironmentData();
					data.setTemperature(temper.temperature);
					data.setHumidity(temper.humidity);
					cd.setResult(data);
				}
				dataCallback(cd);
			}
		});
	}

}
