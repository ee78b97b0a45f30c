/*
 * Turns the shared HeartBreathDevice into a client with one callback per request, keyed by a short
 * command code. Most request methods store their ResultCallback under a code and send the device
 * command. The registered DeviceCallback later routes each reply by its callback type to the
 * stored entry and removes it, so the callback fires once. Real-time and raw-data replies keep
 * their entries until the matching stop reply arrives. Connection state changes go to every
 * listener and, after login starts a connection, trigger the account login. Firmware upgrade
 * buffers the whole image and sends it in chunks on a worker thread.
 */
package com.pelrerex.sdk;

import android.content.Context;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.api.ConnectionStateListener;
import com.pelrerex.sdk.api.Device2;
import com.pelrerex.sdk.api.ResultCallback;
import com.pelrerex.sdk.api.DeviceCallback;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevice;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.packet.UpgradeRequest;
import com.pelrerex.sdk.core.heartbreath.packet.Version;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.protocol.packet.UpdateDetailPacket;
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

public class DeviceClient {
	protected final String tag = getClass().getSimpleName();

	private HeartBreathDevice heartBreath;

	/**
	 * Saved by login and sent to the device on CONNECTED; upgradeDevice also reads its first two
	 * characters.
	 */
	private String account;
	private int accountType;

	/**
	 * Pending callbacks keyed by command code, at most one per code. A one-shot request whose code
	 * is already pending is ignored, and its callback is never called.
	 */
	private HashMap<Short, ResultCallback> callbacks = new HashMap<>();

	private final ArrayList<ConnectionStateListener> connectionStateCallbacks = new ArrayList<>();

	/**
	 * True when the next CONNECTED event should send the login. It is cleared as the login is sent
	 * and set again on disconnect or when the login reply (1000) arrives.
	 */
	private boolean loginPending = true;

	/**
	 * Field initializers, sdkCallback included, run before this body, so the callback registered
	 * here is non-null.
	 */
	protected DeviceClient(Context context) {
		heartBreath = HeartBreathDevice.getInstance(context);
		heartBreath.registCallBack(sdkCallback);
	}

	/**
	 * Answers the callback waiting on the reply's type and drops that entry; a reply with no
	 * waiting callback is discarded.
	 */
	private synchronized void dispatchResult(CallbackData result) {
		ResultCallback callback = callbacks.remove(result.getCallbackType());
		if (callback != null) {
			callback.onResultCallback(result);
		}
	}

	/**
	 * Answers a pending request with a status built here, for cases with no device reply: bad
	 * device type, disconnect during login and upgrade failures.
	 */
	private synchronized void dispatchStatus(short cmd, int status, Object obj) {
		ResultCallback callback = callbacks.remove(cmd);
		if (callback != null) {
			CallbackData res = new CallbackData<>();
			res.setStatus(status);
			res.setResult(obj);
			callback.onResultCallback(res);
		}
	}

	private DeviceCallback sdkCallback = new DeviceCallback() {
			@Override
			public void onResultCallback(CallbackData res) {

				// Streaming types return early so their entry stays registered; stop types drop
				// the streaming entry before dispatchResult answers the stop request itself.
				switch (res.getCallbackType()) {
				case 1000:
					// The login reply re-arms loginPending so a later CONNECTED logs in again; the
					// reply still reaches the login callback below.
					loginPending = true;
					break;
				// 实时数据，回调保持注册
				case 2001:
				case 2005:
				case 2007: {
					// All three real-time reply types go to the callback that startRealTimeData
					// stored under 2005, fetched with get so it stays registered.
					ResultCallback callback = callbacks.get((short) 2005);
					if (callback != null) {
						callback.onResultCallback(res);
					}
					return;
				}
				case 2006:
					// Removes the streaming callback, then dispatchResult below answers the 2006
					// stop request.
					callbacks.remove((short) 2005);
					break;
				// 原始数据，回调保持注册
				case 2009:
				case 2011: {
					ResultCallback callback = callbacks.get((short) 2009);
					if (callback != null) {
						callback.onResultCallback(res);
					}
					return;
				}
				case 2010://停止原始数据返回
					// Clearing the flag and ending the filter makes the next startOriginalData
					// call filterInit again.
					heartBreath.setAlgorithmInit(false);
					AlgorithmUtils.filterEnd();
					callbacks.remove((short) 2009);
					break;

				default:
					break;
				}
				dispatchResult(res);
			}


		@Override
		public void onStateChanged(Device2 device, CONNECTION_STATE state) {
			// Iterates over a copy, so a listener may add or remove listeners during its callback
			// without disturbing this loop.
			for(ConnectionStateListener listener : new ArrayList<ConnectionStateListener>(connectionStateCallbacks)) {
			    if(listener != null) {
			        listener.onStateChanged(device, state);
                }
            }
			if (state == CONNECTION_STATE.DISCONNECT) {
				loginPending = true;
				// A disconnect while login is still waiting fails the login with status 3 and
				// removes its callback.
				if (callbacks.containsKey((short) 1000)) {// 连接失败
					dispatchStatus((short) 1000, 3, null);
				}
			} else if (state == CONNECTION_STATE.CONNECTED && loginPending) {
				// Clearing the flag before the login call keeps a repeated CONNECTED event from
				// sending a second login.
				loginPending = false;
				heartBreath.login(account, accountType);
			}
		}

	};

	public void getBattery(int outTime, ResultCallback<BatteryBean> callback) {
		// Same pattern for every one-shot request below: while this code is pending, a new call
		// does nothing.
		if (!callbacks.containsKey((short) 2008)) {
			callbacks.put((short) 2008, callback);
			heartBreath.electrGet(outTime);
		}
	}

	public void getCollectionStatus(int outTime, ResultCallback<Byte> callback) {
		if (!callbacks.containsKey((short) 2002)) {
			callbacks.put((short) 2002, callback);
			heartBreath.collectStatusGet(outTime);
		}
	}

	public void getDeviceVersion(int outTime, ResultCallback<String> callback) {
		if (!callbacks.containsKey((short) 1001)) {
			callbacks.put((short) 1001, callback);
			heartBreath.getDeviceVersion(outTime);
		}
	}

	public void getEnvironmentalData(int timeout, ResultCallback<EnvironmentData> callback) {
		if (!callbacks.containsKey((short) 2016)) {
			callbacks.put((short) 2016, callback);
			heartBreath.getEnvironmentData(timeout);
		}
	}

//	获取历史数据
	public void historyDownload(int startTime, int endTime, int pType, ResultCallback<List<HistoryData>> callback) {
		if (!callbacks.containsKey((short) 2013)) {
			callbacks.put((short) 2013, callback);
			heartBreath.downHistory(startTime, endTime, pType);
		}
	}

	public boolean isConnected() {
		return heartBreath.isConnected();
	}

	/**
	 * Only registers the callback and starts the connection; onStateChanged sends the login on
	 * CONNECTED, and the device's 1000 reply completes the callback.
	 */
	public void login(String account, String mac, String deviceType, int accountType, int timeout, ResultCallback callback) {
        if (!callbacks.containsKey((short) 1000)) {
            callbacks.put((short) 1000, callback);
            this.account = account;
            this.accountType = accountType;
            DeviceType type = DeviceType.getDeviceType(deviceType);
            // An unknown deviceType string answers at once with status 5, and no connection is
            // attempted.
            if (type == null)
                dispatchStatus((short) 1000, 5, null);
            else
                heartBreath.connectDevice(mac, type, timeout);
        }
	}

	public void removeConnectionStateCallback(ConnectionStateListener callback) {
		connectionStateCallbacks.remove(callback);
	}

	public void addConnectionStateCallback(ConnectionStateListener callback) {
	    // Null and duplicate listeners are skipped, so each listener hears each state change once.
	    if(callback != null && !connectionStateCallbacks.contains(callback)) {
            connectionStateCallbacks.add(callback);
        }
	}

	public void stopOriginalData(int outTime, ResultCallback<Void> callback) {
		if (!callbacks.containsKey((short) 2010)) {
			callbacks.put((short) 2010, callback);
			heartBreath.stopSeeRawData(outTime);
		}
	}

	public void stopRealTimeData(int outTime, ResultCallback<Void> callback) {
		if (!callbacks.containsKey((short) 2006)) {
			callbacks.put((short) 2006, callback);
			heartBreath.realDataStopView(outTime);
		}
	}

//	获取原始数据
	public void startOriginalData(int outTime, ResultCallback<OriginalData> callback) {
		// Unlike the one-shot requests, this replaces any existing 2009 callback instead of
		// ignoring the call.
		callbacks.put((short) 2009, callback);
		// The filter is set up once per start/stop cycle, guarded by the device's flag, which the
		// 2010 reply resets.
		if (!heartBreath.isAlgorithmInit()) {
			AlgorithmUtils.filterInit();
			heartBreath.setAlgorithmInit(true);
		}
		heartBreath.startSeeRawData(outTime);
		
	}

//	开始获取实时数据
	public void startRealTimeData(int outTime, ResultCallback<RealTimeData> callback) {
		// Overwrites any earlier 2005 callback, so only the latest caller receives real-time
		// frames.
		callbacks.put((short) 2005, callback);
		heartBreath.realDataView(outTime);
	}

//	停止采集数据
	public void stopCollection(int outTime, ResultCallback<Void> callback) {
		if(!callbacks.containsKey((short) 2004)) {
			callbacks.put((short) 2004, callback);
			heartBreath.collectStop(outTime);
		}
	}

//	开始采集数据
	public void startCollection(int outTime, ResultCallback<Void> callback) {
		if(!callbacks.containsKey((short) 2003)) {
			callbacks.put((short) 2003, callback);
			heartBreath.collectStart(outTime);
		}
	}

	
//	自动采集
	public void setAutoCollection(boolean enable, int startTime, int endTime, int duration, int week,
			ResultCallback<Void> callback) {
		if (!callbacks.containsKey((short) 2000)) {
			callbacks.put((short) 2000, callback);
			heartBreath.setAutoStart(enable, startTime, endTime, duration, week);
		}
	}

//	断开连接
	public void disconnect() {
		heartBreath.disconnect();
	}

	/**
	 * Expects a non-null stream; a close failure is only printed.
	 */
	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

//	通过输入流升级设备
	public void upgradeDevice(long appInput, long appOutput, InputStream is,
			ResultCallback callback) {
		// Claims the upgrade slot first so each failure path below can answer through
		// dispatchStatus.
		if (callbacks.containsKey((short) 1003)) {
			return;
		} else {
			callbacks.put((short) 1003, callback);
		}
		if (is == null) {// 出错
			dispatchStatus((short) 1003, 1, null);
			return;
		}
		// If this returns false, the stream is closed and nothing more is sent from here.
		if (!heartBreath.checkBluetoothState((short) 1003)) {
			closeQuietly(is);
			return;
		}
		int len = 0;
		final ByteArrayOutputStream image = new ByteArrayOutputStream();
		try {
			// The whole stream is read first, its length being the total image length. On
			// IOException len stays 0 and status 1 is reported.
			byte buf[] = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				image.write(buf, 0, n);
			}
			len = image.size();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The worker thread reads from this in-memory copy; the caller's stream is closed after
		// the transfer.
		final InputStream imageStream = new ByteArrayInputStream(image.toByteArray());
		Logger.log(tag + " upgradeDevice len:" + len);
		if (len <= 0) {
			closeQuietly(is);
			dispatchStatus((short) 1003, 1, null);
			return;
		}
		// 准备升级
		Version oldVersion = new Version((byte) account.charAt(0),
				(byte) account.charAt(1));
		// oldVersion takes the first two characters of account, so login must have set an account
		// at least two characters long or charAt throws.
		Version newVersion = new Version((byte) 0, (byte) 0);
		// The int casts keep the low 32 bits of appInput and appOutput; len is the buffered image
		// size.
		final UpgradeRequest upgradeDevice = new UpgradeRequest(oldVersion,
				newVersion, len, (int) (appInput & 0xFFFFFFFF),
				(int) (appOutput & 0xFFFFFFFF));
		// Runs on its own thread because each send waits for the device, up to 2000 or 6000 ms per
		// packet.
		new Thread() {
			@Override
			public void run() {
				boolean res = heartBreath.sendUpdateSummarySync(upgradeDevice,
						2000);
				Logger.log(tag + " upgradeDevice res:" + res);
				if (res) {
					int index = 0;
					int total = upgradeDevice.totalLength;
					int percent = 0;
					int preShow = -1;
					int remainLen = total;
					// Chunks are at most 512 bytes; a 1300-byte image goes as 512, 512 and 276
					// bytes at offsets 0, 512 and 1024.
					final int maxDataLen = 1024 / 2;
					try {
						while (remainLen > 0) {
							int dataLen = remainLen > maxDataLen ? maxDataLen
									: remainLen;
							byte data[] = new byte[dataLen];
							int readLen = 0;
							// Fills the chunk fully; a stream that ends early leaves remainLen
							// above 0, reported as status 1 after the loop.
							while (readLen < dataLen) {
								int n = imageStream.read(data, readLen, dataLen - readLen);
								if (n < 0) {
									break;
								}
								readLen += n;
							}
							if (readLen < dataLen) {
								break;
							}
							// index is the chunk's byte offset in the image, not a packet count.
							UpdateDetailPacket detail = new UpdateDetailPacket(
									index, (short) (data.length & 0x0000FFFF),
									data);
							// The final chunk gets a 6000 ms timeout, the others 2000 ms.
							if (remainLen <= maxDataLen) {
								res = heartBreath.sendUpdateDetailSync(detail,
										3000 * 2);
							} else {
								res = heartBreath.sendUpdateDetailSync(detail,
										2000);
							}
							if (!res) {
								break;
							}

							index += data.length;
							remainLen -= data.length;
							// For 1300 bytes this gives 39, 78 and 100; progress is sent only when
							// the value rises, with status 0 and the percent as result.
							percent = (int) ((total - remainLen) / (float) total * 100);
							if (percent > preShow) {
								preShow = percent;
								ResultCallback callback;
								// The callback is fetched under the lock but invoked outside it.
								synchronized (DeviceClient.this) {
									callback = callbacks.get((short) 1003);
								}
								if (callback != null) {
									CallbackData progress = new CallbackData<>();
									progress.setStatus(0);
									progress.setResult(percent);
									callback.onResultCallback(progress);
								}
							}
							// At 100 the entry is removed, so that last progress report marks
							// completion.
							if (preShow == 100) {
								synchronized (DeviceClient.this) {
									callbacks.remove((short) 1003);
								}
							}
						}
						// Closes the caller's original stream; its data was already buffered.
						is.close();
						Logger.log(tag + " upgradeDevice remain:" + remainLen);
						// A break from a failed send or short read leaves bytes unsent, and status
						// 1 is reported.
						if(remainLen > 0) {
							dispatchStatus((short) 1003, 1, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log(tag + " upgradeDevice exception:"+e.getMessage());
						closeQuietly(is);
						dispatchStatus((short) 1003, 1, null);
					}
				} else {
					// If the summary packet is not accepted, no chunk is sent and the request
					// fails with status 1.
					closeQuietly(is);
					dispatchStatus((short) 1003, 1, null);
				}
			}
		}.start();

	}

//	上传应用文件 
	public void upgradeDevice(long appInput, long appOutput, File app,
			ResultCallback<Integer> callback) {
		// Returning here avoids opening the file; the delegated overload repeats the check and
		// claims the slot.
		if (callbacks.containsKey((short) 1003)) {
			return;
		}
		try {
			if (app != null && app.exists()) {
				upgradeDevice(appInput, appOutput, new FileInputStream(app),
						callback);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A null, missing or unopenable file still registers the callback, so status 1 can be
		// delivered at once.
		callbacks.put((short) 1003, callback);
		dispatchStatus((short) 1003, 1, null);
	}
}
