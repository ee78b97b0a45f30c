/*
 * Wraps a shared SleepDotClient as a single process-wide instance and turns its asynchronous
 * device callbacks into per-request ResultCallbacks. Each public request stores its callback in
 * pendingCallbacks under a fixed short code and drops any repeat while that code is still pending.
 * The client's reply, matched by its callback type, removes and fires that callback through
 * dispatchCallback, and outcomes detected locally go through dispatchStatus. login comes first: it
 * saves the account and asks the client to connect, and the CONNECTED state then sends the actual
 * login. Firmware upgrade buffers the whole image and streams it from a worker thread in 512-byte
 * packets, reporting progress along the way.
 */
package com.pelrerex.sdk.device;

import android.content.Context;

import com.pelrerex.sdk.core.sleepdot.SleepDotClient;
import com.pelrerex.sdk.core.sleepdot.SleepDotFrame;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.interfaces.ConnectionStateListener;
import com.pelrerex.sdk.interfaces.Device2;
import com.pelrerex.sdk.interfaces.DeviceCallback;
import com.pelrerex.sdk.interfaces.ResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.packet.DataPacket;
import com.pelrerex.sdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SleepDotManager {
	private static final String TAG = "a";
	private static volatile SleepDotManager instance;
	/**
	 * Zero-length array used only as the monitor for the double-checked creation in getInstance.
	 */
	private static final byte[] instanceLock = new byte[0];
	
	private SleepDotClient sleepDotClient;
	/**
	 * Maps request code to the caller's callback, and an entry means a request with that code is
	 * in flight; accessed under this instance's monitor, and removing the entry is what lets a new
	 * request with the same code through.
	 */
	private HashMap<Short, ResultCallback> pendingCallbacks = new HashMap<Short, ResultCallback>();
	private final ArrayList<ConnectionStateListener> connectionStateListeners=new ArrayList<ConnectionStateListener>();
	private String account;
	private int accountId;
	/**
	 * Set on disconnect and on a type-1000 reply, and cleared when CONNECTED sends the login, so
	 * each connection triggers one login.
	 */
	private boolean needLogin=true;
	
	private SleepDotManager(Context context) {
		this.sleepDotClient = SleepDotClient.getInstance(context);
		// From here on, every result and state change from the client passes through
		// deviceCallback.
		sleepDotClient.registCallBack(deviceCallback);
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static SleepDotManager getInstance(Context context){
		if(instance == null){
			synchronized (instanceLock) {
				if(instance == null){
					instance = new SleepDotManager(context);
				}
			}
		}
		return instance;
	}
	
	public void login(String account, String uuid,String deviceType, int userId ,int appId,
			ResultCallback<LoginBean> callback) {
		synchronized (this) {
			// A second login while one is pending returns at once, and its callback is never
			// called.
			if (pendingCallbacks.containsKey((short) 1000)) {
				return;
			}
			pendingCallbacks.put((short) 1000, callback);
		}
		// Saved for onStateChanged, which sends the login with these values once the client
		// reports CONNECTED.
		this.account = account;
		this.accountId=userId;
		DeviceType dType = DeviceType.getDeviceType(deviceType);
		if (dType == null) {
			// An unrecognised device type string ends the login at once with status 5, which also
			// removes the pending entry.
			dispatchStatus((short) 1000, 5, null);
			return;
		}
		// The result comes later, either as a client reply of type 1000 or as status 3 if the
		// connection drops first.
		this.sleepDotClient.connectDevice(uuid, dType, appId);
	}
	
	public void disconnect() {
		sleepDotClient.disconnect();
	}
	
	/**
	 * 设置自动采集
	 * @param callback 结果通过此回调返回
	 */
	public void setAutoCollection(int regionCode, int listenHeart, int startMode, int bcMode, ResultCallback callback){
		synchronized (this) {
			if(pendingCallbacks.containsKey((short) 2000)){
				return;
			}
		
			pendingCallbacks.put((short) 2000, callback);
		}
		sleepDotClient.setAutoStart(regionCode, listenHeart, startMode, bcMode);
	}
	
	/**
	 * 停止采集
	 * @param operation
	 * @param callback 结果通过此回调返回
	 */
	public void stopCollection(int operation, ResultCallback<Void> callback){
		synchronized (this) {
			if(pendingCallbacks.containsKey((short) 2004) ){
				return;
			}
			pendingCallbacks.put((short) 2004, callback);
		}
		sleepDotClient.collectStop(operation);
	}
	
	/**
	 * 获取电量
	 * @param operation
	 * @param callback 结果通过此回调返回
	 */
	public void getBattery(int operation, ResultCallback callback){
		synchronized (this) {
			if(pendingCallbacks.containsKey((short) 2008)  ){
				return;
			}
			pendingCallbacks.put((short) 2008, callback);
		}
		sleepDotClient.electrGet(operation);
	}
	
	/**
	 * 获取设备版本号
	 * @param operation
	 * @param callback 结果通过此回调返回
	 */
	public void getDeviceVersion(int operation,ResultCallback<String> callback){
		synchronized (this) {
			if(pendingCallbacks.containsKey((short) 1001)){
				return;
			}
			pendingCallbacks.put((short) 1001, callback);
		}
		sleepDotClient.getDeviceVersion(operation);
	}
	
	
	/**
	 * 获取睡眠状态
	 * @param operation
	 * @param callback 结果通过此回调返回
	 */
	public void getSleepStatus(int operation,ResultCallback<SleepStatus> callback){
		synchronized (this) {
			if(pendingCallbacks.containsKey((short) 2001)){
				return;
			}
			pendingCallbacks.put((short) 2001, callback);
		}
		sleepDotClient.sleepStatusGet(operation);
	}
	
	
	public void getCollectionStatus(int operation,ResultCallback<Byte> callback) {
		synchronized (this) {
			if (pendingCallbacks.containsKey((short) 2002)) {
				return;
			}
			pendingCallbacks.put((short) 2002, callback);
		}
		sleepDotClient.collectStatusGet(operation);
	}
	
	
	
	public void historyDownload(int operation, int month, ResultCallback<List<HistoryData>> callback){
		synchronized (this) {
			if (pendingCallbacks.containsKey((short) 2013)) {
				return;
			}
			pendingCallbacks.put((short) 2013, callback);
		}
		sleepDotClient.downHistory(operation, month);
	}
	
	
	
	/**
	 * 升级固件
	 * @param type
	 * @param version
	 * @param file
	 * @param callback
	 */
	public void upgradeDevice(long type, long version, File file, ResultCallback<Integer> callback)
	{
		// Only checks for a pending upgrade here; the callback is registered by the InputStream
		// overload or by the failure path below.
		synchronized (this) {
			if (pendingCallbacks.containsKey((short) 1003)) {
				return;
			}
		} 
		try {
			if(file != null && file.exists()){
				// The opened stream is passed on, and the overload closes it on the paths shown.
				InputStream fileStream = new FileInputStream(file);
				upgradeDevice(type, version, fileStream, callback);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A null, missing or unopenable file still gets a reply: the callback is registered, then
		// failed with status 1.
		synchronized (this) {
			pendingCallbacks.put((short) 1003, callback);
		}
		dispatchStatus((short) 1003, 1, null);
	}
	
	public void upgradeDevice(long type, long version, final InputStream input, ResultCallback<Integer> callback){
		synchronized (this) {
		if (pendingCallbacks.containsKey((short) 1003)) {
			return;
		} 
		pendingCallbacks.put((short) 1003, callback);
		}
		
		if(input == null){
			dispatchStatus((short) 1003, 1, null);
			return;
		}
		
		boolean blueState = sleepDotClient.checkBluetoothState((short) 1003);
		if(!blueState){
			closeQuietly(input);
			return;
		}
		
		int len=0;
		// The whole image is buffered in memory so its length is known before the summary record
		// is sent.
		final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int count;
			while((count = input.read(buf)) != -1){
				firmware.write(buf, 0, count);
			}
			len = firmware.size();//获取文件大小
		} catch (IOException e) {
			// If reading throws, firmware.size() is skipped, len stays 0 and the upgrade fails
			// with status 1 below.
			e.printStackTrace();
		}
		final InputStream data = new ByteArrayInputStream(firmware.toByteArray());
		Logger.log(TAG +" upgradeDevice len:"+len);
		if(len <=0){
			closeQuietly(input);
			dispatchStatus((short) 1003, 1, null);
			return;
		}else{
			// Type and version keep only their low 32 bits before narrowing to int; the record
			// also carries the image length.
			final SleepDotFrame.TripleIntRecord record = new SleepDotFrame.TripleIntRecord((short) 0, len,
					(int) (type & 0xffffffffL), (int) (version & 0xffffffffL));
			new Thread(){
				public void run() {
					// Blocking send with a 2000 ms timeout, run off the caller's thread; a false
					// result fails the upgrade with status 1.
					boolean res = sleepDotClient.sendUpdateSummarySync(record, 2000);
					Logger.log(TAG +" upgradeDevice sendSummary res:"+res);
					if(res){
						int len = record.length;
						int totalLen=record.length;
						int offset = 0;
						int progress=-1;
						try {
							while(len > 0){
								// Packets are at most 512 bytes, so a 1300-byte image goes out as
								// 512, 512 and 276.
								int bufLen = len >512 ? 512 : len;
								byte[] byteBuf = new byte[bufLen];
								int filled = 0;
								// read may return fewer bytes than asked, so this loops until the
								// packet is full; an early end of stream throws and is reported as
								// status 1.
								while(filled < bufLen){
									int count = data.read(byteBuf, filled, bufLen - filled);
									if(count < 0){
										throw new IOException("unexpected end of stream");
									}
									filled += count;
								}
								
								DataPacket.UpdateDetailPacket p = new DataPacket.UpdateDetailPacket(offset, (short)(byteBuf.length), byteBuf);
								boolean ret = false;
								//最后一包使用较长的超时
								if(len > 512){
									//传输报文
									ret = sleepDotClient.sendUpdateDetailSync(p, 2000);
								}else{
									// The last packet, with 512 bytes or fewer left, gets a 6000
									// ms timeout instead of 2000 ms.
									ret = sleepDotClient.sendUpdateDetailSync(p, 6000);
								}
								if(!ret){
									// Breaking leaves len above zero, which the check after the
									// loop reports as status 1.
									break;
								}
								
								offset += byteBuf.length;	//数据偏移索引
								len -= byteBuf.length;		//剩余长度
								// Computed in float so integer division does not give 0; for 1300
								// bytes, after the first packet len is 788, so 512/1300*100 =
								// 39.38 becomes 39.
								int temp =(int)( (float)(totalLen-len)/totalLen*100);
								// Progress is reported only when the whole percent rises, with
								// status 0 and the entry left in the map for later reports.
								if(temp > progress){
									progress=temp;
									ResultCallback cb;
									synchronized (SleepDotManager.this) {
										cb = pendingCallbacks.get((short) 1003);
									}
									if(cb != null){
										CallbackData<Integer> callbackData=new CallbackData<Integer>();
										callbackData.setStatus(0);
										callbackData.setResult(progress);
										cb.onResultCallback(callbackData);
									}
								}
								// At 100 percent the entry is removed, so the final dispatchStatus
								// finds nothing and a new upgrade is accepted.
								if(progress == 100){
									synchronized (SleepDotManager.this) {
										pendingCallbacks.remove((short) 1003);
									}
								}
							}
							input.close();
							Logger.log(TAG +" upgradeDevice remain:"+len);
							// Remaining bytes mean the loop stopped on a failed packet send.
							if(len > 0){
								dispatchStatus((short) 1003, 1, null);
							}
						}catch(Exception e){
							e.printStackTrace();
							Logger.log(TAG +" upgradeDevice exception:"+e.getMessage());
							closeQuietly(input);
							dispatchStatus((short) 1003, 1, null);
						}
					}else{
						closeQuietly(input);
						dispatchStatus((short) 1003, 1, null);
					}
				};
			}.start();
		}
	}
	
	
	
	/**
	 * 添加连接状态监听
     * @param connectionStateCallback 连接状态监听器
     */
	public void addConnectionStateCallback(ConnectionStateListener connectionStateCallback) {
		// Null and already-registered listeners are ignored, so each listener is notified once per
		// state change.
		if (connectionStateCallback != null && !connectionStateListeners.contains(connectionStateCallback)) {
			connectionStateListeners.add(connectionStateCallback);
		}

	}

    /**
     * 移除连接状态监听
     * @param connectionStateCallback 连接状态监听器
     */
	public void removeConnectionStateCallback(ConnectionStateListener connectionStateCallback) {
		connectionStateListeners.remove(connectionStateCallback);
	}
	
	private DeviceCallback deviceCallback = new DeviceCallback(){
		@Override
		public void onResultCallback(CallbackData callbackData) {
			Logger.log(TAG+" onDataCallback "+callbackData);
			// A login reply resets needLogin, so the next CONNECTED state sends the login again.
			if(callbackData.getCallbackType() == 1000){
				needLogin=true;
			}
			dispatchCallback(callbackData);
		}

		@Override
		public void onStateChanged(Device2 device, CONNECTION_STATE state) {
			Logger.log(TAG+" onStateChange state:"+state);
			for(ConnectionStateListener listener : connectionStateListeners){
				if(listener != null){
					listener.onStateChanged(device, state);
				}
			}
			
			// A disconnect while a login is pending ends that login with status 3.
			if(state == CONNECTION_STATE.DISCONNECT){
				needLogin=true;
				synchronized (SleepDotManager.this) {
					if(pendingCallbacks.containsKey((short) 1000)){
						dispatchStatus((short) 1000, 3,null);
					}
				}
			}else if(state==CONNECTION_STATE.CONNECTED){
				// Sends the login only once per connection, using the account and id saved by
				// login.
				if(needLogin){
					needLogin=false;
					sleepDotClient.login(account, accountId);
				}
			}
		}
	};

	private void dispatchCallback(CallbackData callbackData) {
		synchronized (this) {
			// Removing before invoking means each callback fires at most once; it runs while this
			// instance's monitor is held.
			ResultCallback cb = pendingCallbacks.remove(callbackData.getCallbackType());
			if(cb != null){
				cb.onResultCallback(callbackData);
			}
		}
	}
	
	/**
	 * Used for outcomes decided locally: it builds a CallbackData holding only a status and a
	 * result.
	 */
	private void dispatchStatus(short code, int error, Object result) {
		synchronized (this) {
			ResultCallback cb = pendingCallbacks.remove(code);
			if (cb != null) {
				CallbackData callbackData = new CallbackData();
				callbackData.setStatus(error);
				callbackData.setResult(result);
				cb.onResultCallback(callbackData);
			}
		}
	}
	
	/**
	 * A close error is printed rather than thrown, so failure paths can still dispatch their
	 * status.
	 */
	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isConnected() {
		return sleepDotClient.isConnected();
	}
}
