/*
 * Drives a BLE link to one peripheral: it scans for devices, connects and enables notifications,
 * then exchanges framed packets over one write characteristic and one notify characteristic.
 * openDevice blocks on connectLock while BleGattCallback runs service discovery and the descriptor
 * write, then starts a send HandlerThread, a receive thread and a callback HandlerThread. Outgoing
 * frames go from sendPacket to queueFrame to SendHandler, which writes them in 20-byte chunks
 * through writeData and waits on notifyQueue for the answer that ReceiveThread posts. Incoming
 * notifications go from onCharacteristicChanged to recvQueue, then ReceiveThread, then
 * dispatchData or dispatchRecvData, then CallbackHandler; connectState and the backlogs decide
 * whether data is delivered now or later. closeResource stops the threads and the GATT link, and
 * openDevice calls it itself when a different address is requested.
 */
package com.landicorp.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.link.CommPackage;
import com.landicorp.robert.comm.link.IToolPack;
import com.landicorp.robert.comm.link.IToolPackContext;
import com.landicorp.robert.comm.link.IToolUnPack;
import com.landicorp.robert.comm.link.PackageTool;
import com.landicorp.robert.comm.link.SyncQueue;
import com.landicorp.robert.comm.setting.BleCommParam;
import com.landicorp.robert.comm.setting.CommParamLoader;
import com.landicorp.robert.comm.util.StringUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙通信管理类
 * 
 */
@SuppressLint("NewApi")
public class BleCommManager extends CommunicationManagerBase { 
	
	/**
	 * Static and shared by the singleton; the constructor overwrites them, so they describe the
	 * one instance that getInstance creates.
	 */
	protected static Context context = null;
	private static BleCommManager instance = null;
	protected static BluetoothManager bluetoothManager;
	protected static BluetoothAdapter bluetoothAdapter = null;
		
	
	/**
	 * Incoming frames arrive as notifications on NOTIFY_CHARACTERISTIC_UUID and outgoing chunks
	 * are written to WRITE_CHARACTERISTIC_UUID; both are looked up inside SERVICE_UUID after
	 * service discovery.
	 */
	protected static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	protected static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	/**
	 * Client configuration descriptor on the notify characteristic; onServicesDiscovered writes
	 * ENABLE_NOTIFICATION_VALUE to it, and the write callback for that descriptor marks the link
	 * ready. Evaluates to 00002902-0000-1000-8000-00805f9b34fb.
	 */
	protected static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = uuidFromShort("2902");		
	protected static final UUID SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
	
	
	protected static final UUID ALT_SERVICE_UUID = UUID.fromString("444E414C-4933-4543-AE2E-F30CB91BB70D");
	protected static final UUID ALT_CHARACTERISTIC_UUID = UUID.fromString("444E414C-4971-4B7B-BEC9-59537EC3FB9C");    
	
	/** BLE configuration manager*/
	protected BleCommParam commParam=null;
	/**
	 * Notified by stateReceiver when the adapter turns on or off, which wakes searchDevices while
	 * it waits for the adapter to be enabled.
	 */
	protected final Object stateLock = new Object();
	/**
	 * Handshake monitor: openDevice and closeResource wait on it, and the GATT callbacks set the
	 * connection flags and notify it.
	 */
	protected final Object connectLock = new Object();
	/**
	 * Per-chunk write monitor: writeData waits on it after each writeCharacteristic, and
	 * onCharacteristicWrite or releaseWriteLock wakes it.
	 */
	protected final Object writeLock = new Object();
	/**
	 * Held around a whole writeData call, so the send thread and the receive thread (which writes
	 * ACK/NACK frames) never interleave chunks of different frames.
	 */
	private final Object writeSerialLock = new Object();
	/**
	 * Result of the last chunk write; it is reset to false before each write, so a wait that times
	 * out reads as failure.
	 */
	protected boolean writeSuccess = false;
	/**
	 * Set only by a successful descriptor write; openDevice needs it true to finish opening.
	 */
	protected boolean servicesReady = false;
	/**
	 * True while the connect attempt has not yet succeeded; openDevice keeps retrying while it
	 * stays true, and a successful onDescriptorWrite clears it.
	 */
	protected boolean reconnecting = false;
	protected boolean gattConnected = false;
	/**
	 * Set by the timeout/retry openDevice overload so the main openDevice keeps those values;
	 * every return path of the main openDevice clears it, so the values apply to one call only.
	 */
	protected boolean customParams = false;
	/**
	 * Number of connect attempts and the seconds to wait for each; the defaults are 5 and 6, and
	 * they are replaced from commParam unless customParams is set.
	 */
	protected int reconnectNum = 5;
	protected int connectTimeout = 6;
	/**
	 * Volatile because the delayed stop runnable on the main looper reads it while searchDevices
	 * and stopSearch change it.
	 */
	protected volatile boolean scanning = false;
	protected Handler scanHandler=null;
	protected Runnable stopScanRunnable=null;
	protected CommunicationMode communicationMode=CommunicationMode.MODE_DUPLEX;
	/**
	 * Held weakly, so a collected callback yields null, and CallbackHandler then drops the
	 * message.
	 */
	protected volatile WeakReference<CommunicationCallBack> callBack = new WeakReference<CommunicationCallBack> (null);
	/**
	 * True only from a successful openDevice until closeResource starts; every dispatch and error
	 * path checks it first.
	 */
	protected volatile boolean opened = false;
    protected volatile BluetoothGatt gatt = null;
	protected volatile BluetoothDevice device = null;
	protected volatile BluetoothGattService gattService = null;
	protected volatile BluetoothGattService secondService = null;
	protected volatile BluetoothGattCharacteristic notifyCharacteristic = null;
	protected volatile BluetoothGattCharacteristic altCharacteristic = null;
	protected volatile BluetoothGattDescriptor notifyDescriptor = null;
	protected volatile BluetoothGattDescriptor altDescriptor = null;
	protected volatile BluetoothGattCharacteristic writeCharacteristic = null;
	protected Map<String, String> scannedDevices = new HashMap<String, String>();
	protected HandlerThread callBackThread = null;
	protected HandlerThread sendThread = null;
	protected CallbackHandler callBackHandler = null;
	protected SendHandler sendHandler=null;
	protected ReceiveThread recvThread=null;
	/**
	 * Hand-off from ReceiveThread to SendHandler: kind 0 items carry received ACK, NACK or CANCEL
	 * frames, and kind 3 items tell the sender to stop waiting.
	 */
	protected SyncQueue<NotifyItem> notifyQueue = new SyncQueue<NotifyItem>();
	/**
	 * Raw notification values pushed by onCharacteristicChanged and consumed by ReceiveThread,
	 * which reassembles them into frames.
	 */
	protected SyncQueue<byte[]> recvQueue = new SyncQueue<byte[]>();
	protected SyncQueue<byte[]> pendingQueue = new SyncQueue<byte[]>();
	/**
	 * Type 77 payloads received while an exchange is still SENDING in a non-duplex mode;
	 * handleSendComplete replays all of them as progress.
	 */
	protected List<byte[]> sendBacklog = new ArrayList<byte[]>();
	/**
	 * Data frames received while still SENDING; it holds at most the latest one, which
	 * handleSendComplete delivers as the reply.
	 */
	protected List<byte[]> recvBacklog = new ArrayList<byte[]>();
	protected Timer timeoutTimer = null;
	/**
	 * The chunk most recently handed to writeCharacteristic, compared in onCharacteristicWrite.
	 */
	protected byte[] lastWriteValue = new byte[0];
	/**
	 * Set by the disconnect callbacks; closeResource skips its disconnect wait when it is already
	 * true, and the logs after each wait report it.
	 */
	protected boolean connectionLost = false;
	protected WeakReference<DeviceSearchListener> searchListener = new WeakReference<DeviceSearchListener>(null);
	/**
	 * Exchange state that, together with communicationMode, decides whether received data,
	 * timeouts and errors are delivered; it starts CLOSED and becomes IDLE when openDevice
	 * succeeds.
	 */
	private volatile ConnectState connectState = ConnectState.STATE_CLOSED;
	
	/**
	 * 通信状态
	 * 
	 */
	private enum ConnectState{
		STATE_CLOSED, 
		STATE_OPENING, 
		STATE_IDLE, 
		STATE_SENDING,
		STATE_RECVING,  
		STATE_CANCELING, 
		STATE_CLOSING
	}
	
	/**
	 * 接收线程交给发送线程的通知项
	 * 
	 */
	protected class NotifyItem{
		// int kind, int type, int number, byte[] data
		private int number = 0;
		private int type = 0;
		/**
		 * Kind 0 marks a received frame and kind 3 an exit request; SendHandler treats any other
		 * kind as a failure and retries.
		 */
		private int kind = 3;
		private byte[] data = null;
		
		public NotifyItem(int kind, int type, int number, byte[] data){
			this.kind = kind;
			this.type = type;
			this.number = number;
			this.data = data;
		}
		
		public int getNumber(){
			return number;
		}
		
		public int getKind(){
			return kind;
		}
		
		public int getType(){
			return type;
		}
		
	}
	
	/**
	 * 在回调线程中分发通信回调
	 * 
	 */
	protected class CallbackHandler extends Handler{
		
		/**
		 * Each sender wraps the callback captured now in a CallbackMessage and posts it with a
		 * what code that handleMessage maps back: 1 send OK, 2 progress, 3 receive, 4 timeout, 5
		 * error, 6 health data.
		 */
		public void sendError(int code, String msg, CommunicationCallBack cb) {
			CallbackMessage cm = new CallbackMessage(cb);
			cm.errorCode = code;
			cm.errorMessage = msg;
			Message m = this.obtainMessage(5, cm);
			m.sendToTarget();
		}
		
		public void sendSendOk(CommunicationCallBack cb) {
			CallbackMessage cm = new CallbackMessage(cb);
			Message m = this.obtainMessage(1, cm);
			m.sendToTarget();
		}

		public void sendHealthData(byte[] data, CommunicationCallBack cb) {
			CallbackMessage cm = new CallbackMessage(cb);
			cm.data = data;
			Message m = this.obtainMessage(6, cm);
			m.sendToTarget();
		}
				
		public void sendTimeout(CommunicationCallBack cb) {
			CallbackMessage cm = new CallbackMessage(cb);
			Message m = this.obtainMessage(4, cm);
			m.sendToTarget();
		}
		
		public void sendProgress(byte[] data, CommunicationCallBack cb) {
			CallbackMessage cm = new CallbackMessage(cb);
			cm.data = data;
			Message m = this.obtainMessage(2, cm);
			m.sendToTarget();
		}
		
		public void sendReceived(byte[] data, CommunicationCallBack cb) {
			CallbackMessage cm = new CallbackMessage(cb);
			cm.data = data;
			Message m = this.obtainMessage(3, cm);
			m.sendToTarget();
		}
		
		public class CallbackMessage{
			public CommunicationCallBack callback = null;
			public byte[] data = null;
			public int errorCode = 0;
			public String errorMessage = null;
			public CallbackMessage(CommunicationCallBack cb){
				callback = cb;
			}
		}
		
		public CallbackHandler(Looper l){
			super(l);
		}
		
		/**
		 * Runs on callBackThread, so user callbacks never run on the GATT, send or receive
		 * threads; a message without a callback is dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("LEBluetoothManager", "handleMessage:" + msg.what);
			CallbackMessage cm = (CallbackMessage)msg.obj;
			if(cm == null){
				return;
			}
			CommunicationCallBack cb = cm.callback;
			if(cb == null){
				return;
			}
			switch (msg.what) {
			case 5:
				cb.onError(cm.errorCode, cm.errorMessage);
				break;
			case 1:
				cb.onSendOK();
				break;
			case 2:
				cb.onProgress(cm.data);
				break;
			case 3:
				cb.onReceive(cm.data);
				break;
			case 4:
				cb.onTimeout();
				break;
			case 6:
				cb.onHealthDataChange(cm.data);
			default:
				break;
			}
		}
	}

	/**
	 * 由4位短UUID生成完整的蓝牙基础UUID，格式不符时返回null
	 * 
	 * @param shortName
	 *          4位短UUID
	 * @return
	 */
	public static UUID uuidFromShort(String shortName)
	{
			// Accepts any four characters, not only hex digits, and returns null otherwise; "2902"
			// gives 00002902-0000-1000-8000-00805f9b34fb. A null shortName throws
			// NullPointerException from matches.
			if (!shortName.matches(".{4}"))
					return null;
		
	        return UUID
	                        .fromString("0000" + shortName + "-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * 发送数据帧并等待应答的Handler
	 * 
	 */
	protected class SendHandler extends Handler{
		
		/**
		 * Set by requestExit; once it is true, every queued message is dropped and a waiting loop
		 * returns.
		 */
		protected boolean exiting = false;
		protected Random random = new Random(32767L);
		/**
		 * Seeded with a fixed value, so the first frame number is the same on every run.
		 */
		protected short packNumber = (short) (random.nextInt() % 32767);
		protected PackageTool packageTool = new PackageTool();
		protected IToolPack packer = packageTool;
		protected IToolPackContext packContext = packageTool;
		
		
		public SendHandler(Looper l){
			super(l);			
		}
		
		/**
		 * Interrupts the looper thread and pushes a kind 3 item, so a handleMessage blocked in
		 * notifyQueue.decrease wakes and returns instead of waiting out its 3-second timeout.
		 */
		public void requestExit(){
			exiting = true;
			Thread _thread = getLooper().getThread();
			_thread.interrupt();
			notifyQueue.increase(new NotifyItem(3, -1, -1, null));
			Log.i("LEBluetoothManager", "curThreadID = " + _thread.getId() + " name:" + _thread.getName());
		}
		
		
		/**
		 * Packs one DATA (68) or CANCEL (67) frame and sends it up to three times, each time
		 * waiting for the receive thread to report the peer's answer; any other what is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(exiting){
				Log.i("LEBluetoothManager", "SendHandler - mExit is true,return and loss all msgs");
				return;
			}
			
			byte[] packData = (byte[]) msg.obj;
			switch (msg.what) {
			case 67: //CANCEL
			case 68: //DATA
			{
				byte packType = (byte)msg.what;
				// Resets the packing context for each message and sets the frame number from
				// packNumber, so this handler, not the caller, numbers the frames.
				packContext.ResetContext();
				packContext.SetPackSize(32767);
				packContext.SetPackNum(packNumber);
				packer.PackData(packType, packData);
				// Moves the next frame number 8 past the one the packer ended on; the cast wraps
				// at the short range, so 32765 + 8 becomes -32763.
				packNumber = (short)(packContext.GetPackNum() + 8);

				// A failed or missing answer resends the same packed frame with the same number; a
				// write error stops at once without resending.
				for(int sendCnt = 0; sendCnt < 3; ++sendCnt){
					// Drops answers left over from an earlier attempt, so only a reply to this
					// write is matched.
					notifyQueue.clear();
					Log.i("LEBluetoothManager", "SendHandler - send frame data :" + StringUtil.byte2HexStr(packer.GetPackByIndex(0).getPackData(),true));
					int ret = writeData(packer.GetPackByIndex(0).getPackData());
					// Each recognised negative code becomes error 9 with its own message; any
					// other nonzero code returns without reporting anything.
					if(ret != 0){
						//写数据错误，不重发
						String errorMsg;
						if(ret == -1){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. Param error!");
							errorMsg = "Write Data error. Param error!";
						} else if(ret == -2){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
							errorMsg = "Write Data error. BluetoothGattWriteCharacteristic error!";
						} else if(ret == -3){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. WriteCharacteristic method error!");
							errorMsg = "Write Data error. WriteCharacteristic method error!";
						} else if(ret == -4){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. WriteCharacteristic exception!");
							errorMsg = "Write Data error. WriteCharacteristic exception!";
						} else if(ret == -5){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure.");
							errorMsg = "Write Data error.";
						} else if(ret == -6){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. BeginReliableWrite error!");
							errorMsg = "Write Data error. BeginReliableWrite error!";
						} else if(ret == -7){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. ExecuteReliableWrite error!");
							errorMsg = "Write Data error. ExecuteReliableWrite error!";
						} else if(ret == -8){
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. Creadit zero timeout!");
							errorMsg = "Write Data error. Creadit zero timeout!";
						} else {
							return;
						}
						reportError(9, errorMsg);
						return;
					}
					Log.e("LEBluetoothManager", "SendHandler - packtype: " + packType);
					Log.e("LEBluetoothManager", "SendHandler - data frame.");
					// Waits up to 3 seconds for the receive thread's answer; null means the wait
					// timed out and, unless exiting, leads to another try.
					NotifyItem hrd = notifyQueue.decrease(3000L);
					if(exiting){
						Log.w("LEBluetoothManager", "SendHandler - mExit is true,return");
						return;
					}
					
					if(hrd != null){
						Log.w("LEBluetoothManager", "SendHandler - hrd is not null");
						// Kind 3 comes from requestExit or from a finished ReceiveThread; the
						// message is abandoned without reporting.
						if(hrd.getKind() == 3){
							Log.w("LEBluetoothManager", "SendHandler - HanoutNotify.REQ_EXIT");
							return;
						}
						if(hrd.getKind() != 0) {
							Log.e("LEBluetoothManager", "SendHandler - HanoutNotify.FAIL");
							continue;
						}
						Log.w("LEBluetoothManager", "SendHandler - HanoutNotify.REQ_SUCC");
						// A data frame is confirmed only by an ACK whose number is this frame's
						// number plus one as a short, the same pack_no + 1 rule ReceiveThread uses
						// when acknowledging; frame 99 needs ACK 100. handleSendComplete then
						// moves the exchange to RECVING.
						if((packType == 68) && (hrd.getType() == 65) 
							&& (hrd.getNumber() == (short)(packer.GetPackByIndex(0).getFrameNumber()+1))) {
							Log.i("LEBluetoothManager", "SendHandler - HanoutNotify.REQ_SUCC recv ACK");
							handleSendComplete();
							return;
						}
						// A cancel is confirmed when the peer answers with a CANCEL frame; it is
						// reported as error 12 through reportError, which also returns the state
						// to IDLE.
						if(packType == 67 && packType == hrd.getType()){
							Log.i("LEBluetoothManager", "SendHandler - HanoutNotify.REQ_SUCC recv " + packType);
							reportError(12, "cancel successs.");
							return;
						}
						// A NACK, a mismatched number or an unexpected type falls through to the
						// next attempt.
						Log.i("LEBluetoothManager", "SendHandler - HanoutNotify error ");
					} else {
						Log.w("LEBluetoothManager", "SendHandler - hrd is null! No:" + packer.GetPackByIndex(0).getFrameNumber());
						if(exiting) {
							Log.i("LEBluetoothManager", "SendHandler - mHandoutNotifyQueue.decrease null but mExit = true");
							return;
						}else{
							Log.i("LEBluetoothManager", "SendHandler - mHandoutNotifyQueue.decrease null but mExit = false");
						}
					}
				}				
				// Reached after three attempts without a matching answer.
				Log.e("LEBluetoothManager", "[XXX]write data failure...");
				reportError(9, "Write Data error. No ack returns.");
				return;
			}
			default:
				break;
			}
		}
	}
			
	/**
	 * 接受蓝牙数据的接受线程
	 * 
	 */
	protected class ReceiveThread extends Thread{

		/**
		 * Checked after each pass of run, so the loop ends only once the current queue read has
		 * returned.
		 */
		protected boolean exitRequested = false;
		/**
		 * Until the first frame is accepted, the unpacker's expected number is primed from the
		 * last seen frame number minus one.
		 */
		protected boolean firstPack = true;
		protected PackageTool recvTool = new PackageTool();
		protected PackageTool sendTool = new PackageTool();
		protected IToolUnPack unpacker = recvTool;
		protected IToolPackContext unpackContext  = recvTool;
		// use to uplink
		protected IToolPack packer = sendTool;
		protected IToolPackContext packContext = sendTool;
		
		/**解析*/
		private int bufferSize = 1024 * 8; 
		/**
		 * Holds one frame being assembled, up to 8192 bytes; bufferLen is the fill level and
		 * packSize is the body length read from the header.
		 */
		private byte[] buffer = new byte[bufferSize];
		 
		private int bufferLen = 0; //缓冲区长度
		private int packSize = 0;
		private Date lastParseTime = new Date();
		/**
		 * Milliseconds of silence after which the next parse discards a half-built frame.
		 */
		private final int parseTimeout = 2000;
		/**
		 * Bytes that followed a completed frame in the same notification; run parses them before
		 * reading the queue again.
		 */
		private byte[] pendingChunk = null;
		
		protected ReceiveThread(){
		}
		
		public void requestExit(){
			exitRequested = true;
			this.interrupt();
		}
		
		/**
		 * Packs and writes an ACK or NACK directly from the receive thread with the given number,
		 * without going through SendHandler or waiting for a reply; write failures are only
		 * logged.
		 */
		protected void sendFrameWithoutAck(byte packType, short pack_no, byte[] data){
			Log.i("LEBluetoothManager", "RecvThread SendDataWithoutACK [" + packType + "][" + pack_no + "]");
			packContext.ResetContext();
			packContext.SetPackSize(32767);
			packContext.SetPackNum(pack_no);
			packer.PackData(packType, data);
			int ret = writeData(packer.GetPackByIndex(0).getPackData());
			
			if(ret != 0){
				Log.e("LEBluetoothManager", "[XXX]SendDataWithoutACK WriteData Failure.");
			}
		}
		
		// parse data to data frame
		protected byte[] parseFrame(byte[] datain){			
			// The gap is measured from the previous parseFrame call, including calls that carry
			// leftover bytes, because isParseTimeout stamps the time on every call.
			if(isParseTimeout())
			{
				Log.d("LEBluetoothManager", "parseDataTimeout...");
				resetParser();				
			}
			byte[] resultByte = null;
			// Null or empty input returns null, and only the timeout check touches the parser
			// state.
			if(datain != null && datain.length != 0){
				byte b;
				for (int i = 0, e = datain.length; i < e;) {
					// With an empty buffer, bytes are skipped until an STX starts a frame.
					if (bufferLen == 0) {
						b = datain[i++];
						if (2 == b) { //STX
							Log.d("LEBluetoothManager", "Parse pack begin...");
							buffer[bufferLen++] = b;
						}
					}
					else {
						// A frame longer than the buffer is dropped; the loop continues at the
						// same input index, now hunting for a new STX.
						if (bufferLen >= buffer.length)
						{
							Log.e("LEBluetoothManager", "data parse error??? data is too long.");							
							resetParser();
							continue;
						}
						
						b = datain[i++];
						// When the sixth byte arrives, bytes 4 and 5 give the big-endian body
						// length; 0x01 0x02 gives packSize 258, so the frame is complete at 266
						// bytes. Before this point packSize is 0 and bufferLen is below 8, so no
						// frame can complete early.
						if (bufferLen == 5) {
							buffer[bufferLen++] = b;
							packSize = 0;
							packSize = (buffer[4] << 8) & 0xFF00; // high
							packSize |= buffer[5] & 0x00FF; // low
							Log.d("LEBluetoothManager", "Pack size:" + packSize);
						}
						else
							buffer[bufferLen++] = b;
						
						// A frame is complete at packSize + 8 bytes. It is returned only if its
						// last byte is ETX (3); otherwise it is dropped. Only one frame is taken
						// per call, and bytes after it in the same chunk are kept for the next call.
						if ((packSize + 8) == bufferLen) {
							if (buffer[bufferLen - 1] == 3) { //ETX
								resultByte = new byte[bufferLen];
								System.arraycopy(buffer, 0, resultByte, 0, resultByte.length);
								Log.d("LEBluetoothManager", "Parse pack end...");
							}
							
							resetParser();
							if (i < e) {
								pendingChunk = new byte[e - i];
								System.arraycopy(datain, i, pendingChunk, 0, pendingChunk.length);
							}
							break;
						}
					}
				}
			}
			return resultByte;
		}
		
		/**
		 * Returns true when more than parseTimeout milliseconds have passed since the previous
		 * call, and always restamps the time, so one long gap discards a partial frame once.
		 */
		protected boolean isParseTimeout()
		{
			Date currentTime = new Date();  
			long t = currentTime.getTime() - lastParseTime.getTime();  
			lastParseTime = new Date();
				
			return t > parseTimeout ? true : false;
		}
		
		protected void resetParser()
		{
			packSize = 0;			
			bufferLen = 0;
		}
		
		/**
		 * Loops until exit is requested: it takes leftover bytes first, else blocks on recvQueue,
		 * parses at most one frame per pass and routes it by type; on exit it pushes a kind 3 item
		 * so SendHandler stops waiting.
		 */
		@Override
		public void run() {
			super.run();
			
			CommPackage packet = null;
			byte[] packData = null;
			byte packType;
			short pack_no = 0;
			int ret;
						
			while (true) {	
			
				Log.d("LEBluetoothManager", "begin decrease");
				// Leftover bytes from the previous notification are parsed before blocking, so
				// every frame packed into one notification gets handled.
				byte[] recv = pendingChunk;
				pendingChunk = null;
				if (recv == null) {
					recv = recvQueue.decrease();
				}
				
				packData = parseFrame(recv);
				
				if (packData != null) {
					packet = new CommPackage(packData);
					Log.d("LEBluetoothManager", "SetPackNum");
					// On the first pass pack_no is 0, so the expected number becomes -1; after a
					// rejected frame it becomes that frame's number minus one.
					if(firstPack) {
						unpackContext.SetPackNum((short)(pack_no - 1));
					}
					Log.d("LEBluetoothManager", "Begin Add Pack");
					ret = unpacker.AddPack(packet);
					packType = packet.getFrameType();
					pack_no = packet.getFrameNumber();
					packet.getFrameData();
					packet.getFrameLength();
					Log.d("LEBluetoothManager", "Add Pack result:" + ret);
					// AddPack returns 0 for a complete, accepted frame; -10 and -11 mean
					// incomplete or repeated, as the later branch notes.
					if (0 == ret) {
						firstPack = false;
						byte[] data = unpacker.UnPackData();
						Log.i("LEBluetoothManager", "RecvThread - FRAME_SUCCESS - " + packType);
						// Answer frames go to SendHandler, which waits for them on notifyQueue.
						if(packType == 65 //ACK
						   || packType == 78 //NACK
						   || packType == 67){ //CANCEL
							notifyQueue.increase(new NotifyItem(0, packType, pack_no, data));
						}
						
                        
						// Type 77 is delivered as progress without an ACK; a DATA frame is
						// acknowledged with its number plus one before its payload is dispatched.
						if (packType == 77)	{
							dispatchRecvData(data);
						} else if (packType == 68){
							sendFrameWithoutAck((byte) 65, (short)(pack_no + 1), null); //ACK							
							dispatchData(data);
						}else {
							Log.i("LEBluetoothManager", "RecvThread - FRAME_SUCCESS - ??? " + packType);
						}
					} else if(-10 != ret && -11 != ret) {  //帧未完整或重复以外的失败
				   			int nakNo = pack_no + 1;
				   			Log.i("LEBluetoothManager", "RecvThread - FRAME_FAIL " + ret + " and SEND NAK " + nakNo);
							// Only DATA frames are answered with a NACK; frames of other types get
							// no reply.
							if(packet.getFrameType() == 68){
								sendFrameWithoutAck((byte) 78, (short)nakNo, null); //NACK
							}
					} else {			
							Log.i("LEBluetoothManager", "RecvThread - FRAME_NOT_OVER or REPEAT " + ret);
							// A repeated or partial DATA frame is still acknowledged with its
							// number plus one.
							if(packet.getFrameType() == 68){
								sendFrameWithoutAck((byte) 65, (short)(pack_no + 1), null); //ACK
						}
					}
				}
				// 请求退出时结束接收线程
				if(exitRequested){
					break;
				}
			}
			notifyQueue.increase(new NotifyItem(3, -1, -1, null));
		}
		
	}
	
	/**
	 * 用于搜索蓝牙设备的广播.
	 */
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		// Handles classic discovery broadcasts: on API 18 and above only devices typed LE are
		// reported, each address once while it stays in scannedDevices, and discovery-finished
		// reports discoverComplete to the listener.
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DeviceSearchListener dsl = searchListener.get(); 
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.w("LEBluetoothManager", "find Device:" + device.getName() + ",address:" + device.getAddress());
                int type = 0; 
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    Log.w("LEBluetoothManager", " api level>=18,level=:" + android.os.Build.VERSION.SDK_INT);
                    type = device.getType();
                    Log.w("LEBluetoothManager", " device type:" + type);
                    if (type == BluetoothDevice.DEVICE_TYPE_LE) {
                		if (!scannedDevices.containsKey(device.getAddress()) 
                    		&& dsl != null) {
                			DeviceInfo dev = new DeviceInfo();
                			dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
                			dev.setName(device.getName());
                			dev.setIdentifier(device.getAddress());
                			dsl.discoverOneDevice(dev);
                			scannedDevices.put(device.getAddress(), device.getName());
                    	}
                    }
                }           	
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                //开始查找
            	Log.w("LEBluetoothManager", "start search!");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	Log.w("LEBluetoothManager", "BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
            	if (dsl != null) {
            		Log.w("LEBluetoothManager", "complete search!");
            		dsl.discoverComplete();
            	}
            }
		}
	};
	
	
	/**
	 * 搜索到设备的回调
	 * 
	 */
	protected BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Runs for every advertisement; scannedDevices, which each searchDevices clears, makes
		// each address get reported once per search, together with its RSSI and raw scan record.
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {	
			if (scannedDevices == null)
				return;
			
			if (scannedDevices.containsKey(device.getAddress()))  	
				return;
			
			scannedDevices.put(device.getAddress(), device.getName());
			
			DeviceInfo dev = new DeviceInfo();
			dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
			dev.setName(device.getName());
			dev.setIdentifier(device.getAddress());  
			dev.setRSSI(rssi);
			dev.setScanRecord(scanRecord);
			
			DeviceSearchListener dsl = searchListener.get(); 
    		if (dsl != null) {
    			Log.i("LEBluetoothManager", "Name = " + device.getName() + " address = "
    					+ device.getAddress() + " rssi = " + rssi + " scanRecord = " + StringUtil.byte2HexStr(scanRecord));
    			dsl.discoverOneDevice(dev);
    		}
		}
	};
	
	/**
	 * One callback object shared by every connectGatt call, so its handlers act on the current
	 * flags rather than on one connection.
	 */
	protected final BluetoothGattCallback gattCallback = new BleGattCallback();
	
	protected class BleGattCallback extends BluetoothGattCallback{
		
		/**
		 * Walks from the service to the notify characteristic to its config descriptor; on success
		 * it only starts the descriptor write, and onDescriptorWrite finishes the handshake. Every
		 * failure sets reconnecting and notifies connectLock, so openDevice stops waiting early
		 * and retries.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized(connectLock) {
				Log.i("LEBluetoothManager", "onServicesDiscovered.");			
				if(status == BluetoothGatt.GATT_SUCCESS) {					
					gattService = gatt.getService(SERVICE_UUID);
					if(gattService == null) {
						Log.e("LEBluetoothManager", "[XXX] no this server UUID." + SERVICE_UUID);
						servicesReady = false;
						reconnecting = true;
						connectLock.notify();
					} else {
						Log.i("LEBluetoothManager", "getService success.");
						notifyCharacteristic = gattService.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
						if(notifyCharacteristic == null) {
							Log.e("LEBluetoothManager", "[XXX] no this characteristic UUID:" + NOTIFY_CHARACTERISTIC_UUID);
							servicesReady = false;
							reconnecting = true;
							connectLock.notify();
						} else {	
							notifyDescriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
							if(notifyDescriptor == null) {
								Log.e("LEBluetoothManager", "[XXX] no this descriptor:" + CLIENT_CONFIG_DESCRIPTOR_UUID);
								servicesReady = false;
								reconnecting = true;
								connectLock.notify();
							} else {
								Log.i("LEBluetoothManager", "getCharacteristic success.");
								// Enables notifications locally and then writes the descriptor to
								// the peer; false from any of the three steps counts as failure.
								if(gatt.setCharacteristicNotification(notifyCharacteristic, true)
										&& notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
										&& gatt.writeDescriptor(notifyDescriptor)){ 
									Log.i("LEBluetoothManager", "setCharacteristicNotification success.");
								} else {
									Log.e("LEBluetoothManager", "[XXX] read characteristic enable failure." + NOTIFY_CHARACTERISTIC_UUID);
									servicesReady = false;
									reconnecting = true;
									connectLock.notify();
								}
							}
						}
					}
				} else {
					Log.e("LEBluetoothManager", "onServicesDiscovered failure.");
					servicesReady = false;
					reconnecting = true;
					connectLock.notify();
				}
			}
		}
		
		/**
		 * Only queues the value, so parsing and replies happen on ReceiveThread rather than on the
		 * GATT callback thread.
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, 
				BluetoothGattCharacteristic characteristic) {
			if(characteristic.getUuid().equals(NOTIFY_CHARACTERISTIC_UUID)){
				Log.i("LEBluetoothManager", "onCharacteristicChanged len:" + characteristic.getValue().length);
				recvQueue.increase(characteristic.getValue());
			}
		}
		
		/**
		 * Only writes to the write characteristic wake writeData; results for other
		 * characteristics are just logged.
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status) {
			Log.i("LEBluetoothManager", "onCharacteristicWrite...");
			synchronized (writeLock) {
				if(characteristic.getUuid().equals(WRITE_CHARACTERISTIC_UUID)){
					Log.i("LEBluetoothManager", "onCharacteristicWrite...write operator...");
					// Success requires GATT_SUCCESS and getValue() being equal to lastWriteValue
					// under Object.equals, which for arrays is reference identity.
					if (status == BluetoothGatt.GATT_SUCCESS
							&& characteristic.getValue().equals(lastWriteValue)) {
						Log.i("LEBluetoothManager", "onCharacteristicWrite success... 1");
						writeSuccess = true;
					}else{
						Log.e("LEBluetoothManager", "onCharacteristicWrite failure... 1");
						writeSuccess = false;
					}
					writeLock.notify();
				}else{
					Log.w("LEBluetoothManager", "onCharacteristicWrite..." + characteristic.getUuid() + ",status=" + status);
					if (status == BluetoothGatt.GATT_SUCCESS) {
						Log.i("LEBluetoothManager", "onCharacteristicWrite success... 2");
					}else{
						Log.e("LEBluetoothManager", "onCharacteristicWrite failure... 2");
					}
				}
			}
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}
		
		/**
		 * Three cases: a drop while opened starts teardown on another thread; with GATT_SUCCESS, a
		 * connect starts service discovery and a disconnect records the loss; any other status
		 * marks a retry. The paths that end the current attempt notify connectLock.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {						
			synchronized(connectLock) {
				Log.i("LEBluetoothManager", "onConnectionStateChange newState=" + newState + ", status=" + status
						+ ", gatt=" + gatt);
				// A drop after a successful open tears everything down on a new thread, outside
				// connectLock, and the error goes out there too, because closeResource clears
				// callBackHandler.
				if(opened && newState == BluetoothProfile.STATE_DISCONNECTED){
					Log.i("LEBluetoothManager", "connection loss...");
					gattConnected = false;
					connectionLost = true;
					final BluetoothGatt lostGatt = gatt;
					new Thread(){
						public void run() {
							synchronized(BleCommManager.this) {
								// Skips callbacks from a GATT object that openDevice or
								// closeResource has already replaced or cleared.
								if(lostGatt != BleCommManager.this.gatt){
									return;
								}
								closeResource();
							}
							if(BleCommManager.this.callBack!=null&&BleCommManager.this.callBack.get()!=null){								
								BleCommManager.this.callBack.get().onError(20, "Remote device connection loss.");
							}
						}
					}.start();
				}else{	
					if(status == BluetoothGatt.GATT_SUCCESS) {
						if(newState == BluetoothProfile.STATE_CONNECTED) {							
							// Repeated connected callbacks are ignored, so discovery starts once
							// per connection.
							if(gattConnected){
								return;
							}
                            if(gatt == null){
                            	 Log.e("LEBluetoothManager", "gatt is null!");
                            	 return;
                             }
							 Log.i("LEBluetoothManager", "onConnectionState connected...");
							 gattConnected = true;
							
							if(!gatt.discoverServices()) {
								Log.e("LEBluetoothManager", "[XXX]discoverServices failure.");
								servicesReady = false;
								reconnecting = true;							
								connectLock.notify();
							}
							Log.i("LEBluetoothManager", "discoverServices...");
						} else if(newState == BluetoothProfile.STATE_DISCONNECTED) {	
							Log.i("LEBluetoothManager", "onConnectionState disconnected...");
							// Wakes closeResource or openDevice from their disconnect wait; a
							// disconnect during opening forces another attempt.
							gattConnected = false;
							connectionLost = true;
							opened = false;
							servicesReady = false;
							reconnecting = true;
							connectLock.notify();
						}
					} else {
						// For a non-success status, reconnecting is forced and gattConnected
						// tracks the reported state, so openDevice knows whether to disconnect
						// before closing.
						Log.d("LEBluetoothManager", "Reconnect...");
						reconnecting = true;
						if(newState == BluetoothProfile.STATE_CONNECTED) {
							gattConnected = true;
						} else if(newState == BluetoothProfile.STATE_DISCONNECTED) {	
							gattConnected = false;
						}
						connectLock.notify();
					}
				}				
			}
		}
		
		/**
		 * Last handshake step: success sets servicesReady and clears reconnecting, and after the
		 * notify this ends openDevice's retry loop.
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			Log.d("LEBluetoothManager", "onDescriptorWrite status:" + status);
			synchronized(connectLock) {
				if(status == BluetoothGatt.GATT_SUCCESS) {
					Log.i("LEBluetoothManager", "onDescriptorWrite success.");
					servicesReady = true;
					reconnecting = false;				
				}else{
					Log.e("LEBluetoothManager", "[XXX]onDescriptorWrite failure.");
					servicesReady = false;
					reconnecting = true;
				}
				connectLock.notify();
			}
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.i("LEBluetoothManager", "onReliableWriteCompleted...");			
		}
	}
	
	/**
	 * 蓝牙状态变化时的回调
	 */
	protected final BroadcastReceiver stateReceiver =
			new BroadcastReceiver() {
				// Wakes searchDevices once the adapter reaches ON or OFF or reports an unknown
				// state; transitional states are ignored, so the wait continues.
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
						synchronized (stateLock) {
							switch (state) {
							case BluetoothAdapter.STATE_ON:
								Log.i("LEBluetoothManager", "BT STATE_ON");
								stateLock.notify();								
								break;
							case BluetoothAdapter.STATE_OFF:
								Log.i("LEBluetoothManager", "BT STATE_OFF");
								stateLock.notify();								
								break;
							case BluetoothAdapter.STATE_TURNING_OFF:
							case BluetoothAdapter.STATE_TURNING_ON:
								break;
							default:
								Log.e("LEBluetoothManager", "[XXX]mBluetoothStatusReceiver: default error :" + state);
								stateLock.notify();								
								break;
							}
						}
					}
				}
			};
	
	
	/**
	 * 该类采用单例模式。
	 * @param ctx
	 */
	protected BleCommManager(Context ctx){
		// Fills the static adapter fields from the given Context; the context stored here is later
		// passed to connectGatt.
		bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		context = ctx;
	}
	
	/**
	 * Creates the single instance on the first call; later calls ignore ctx, and a null ctx before
	 * creation returns null.
	 */
	public static synchronized BleCommManager getInstance(Context ctx){	
		Log.i("LEBluetoothManager", "landi android SDK version=1.1.11.0713");
		if(instance != null){
			return instance;
		}else {
			if(ctx != null){
				instance = new BleCommManager(ctx);
			}else{
				return null;
			}			
			return instance;
		}
	}
	
	/**
	 * Returns the instance without creating it, or null if getInstance has not yet succeeded.
	 */
	public static synchronized BleCommManager peekInstance(){
		Log.i("LEBluetoothManager", "landi android SDK version=1.1.11.0713");
		if(instance != null){
			return instance;
		}else {
			return null;
		}			
	}
	
	/**
	 * 通过反射调用隐藏的refresh方法清除GATT缓存
	 */
	private boolean refreshGattCache(){

		// Invokes a refresh method found by reflection on the current gatt; returns false when
		// there is no gatt or when any exception is thrown.
		if(gatt != null){
			try {
				BluetoothGatt currentGatt = gatt;
			    Method localMethod = currentGatt.getClass().getMethod("refresh", new Class[0]);
				if(localMethod != null) {
					return ((Boolean) localMethod.invoke(currentGatt, new Object[0])).booleanValue();
				}
			} catch (Exception exp) {
				Log.i("LEBluetoothManager", "An exception occured while refreshing device");
	
			}
		}
		return false;
	}

	@Override
	public void breakOpenProcess()
	{
	}
	
	@Override
	public void newDownload(String deviceid, DownloadParam param) {
	}

	@Override
	public void downLoad(String deviceid, DownloadParam param) {
	}
	
	@Override
	public void downLoad(String deviceid, DownloadParam param, String fileName) {
	}
	
	@Override
	public void stopCalibrate() {

	}

	@Override
	public boolean calibrateCommParameter(String deviceid,
			CalibrateParamCallback callBack) {
		return false;
	}

	@Override
	public void cancelDownload() {

	}

	@Override
	public synchronized void closeDevice() {
		closeResource();
	}

	/**
	 * Tears down in order: timer, threads, then the GATT link. It is synchronized like the API
	 * methods, so it cannot overlap openDevice or an exchange.
	 */
	@Override
	public synchronized void closeResource() {		
		Log.d("LEBluetoothManager", "begin close");
		// Returns at once when not opened, so a failed open is cleaned up by openDevice itself,
		// not here.
		if(!opened){
			return;
		}

		cancelTimeout();
		// Cleared before the disconnect so that onConnectionStateChange takes its non-opened
		// branch, which notifies connectLock instead of spawning another teardown thread, and so
		// that the dispatch and error paths stop delivering.
		opened = false;
		servicesReady = false;
		
		if(sendThread != null) {
			Log.i("LEBluetoothManager", "ready release sendThread");
			// Quitting the looper drops pending frames, requestExit wakes an ACK wait, and
			// releaseWriteLock wakes a chunk wait with failure, so the join does not have to sit
			// out the 3- and 6-second timeouts.
			sendHandler.getLooper().quit();
			sendHandler.requestExit();

			releaseWriteLock();
			
			try {
				 sendThread.join(8000);
			} catch (InterruptedException e) {
					e.printStackTrace();
			}
			sendHandler = null;
			sendThread = null;
		}
		
		if(recvThread != null) {
			Log.i("LEBluetoothManager", "ready release recvThread");
			recvThread.requestExit();
			 try {
				recvThread.join(8000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			 recvThread = null;
		}
		
		if(callBackThread != null) {
			Log.i("LEBluetoothManager", "ready release callBackThread");
			callBackThread.quit();
			/* 若当前就在回调线程中，不能join自身，否则线程无法退出 */ 
			if(callBackThread.getId() != Thread.currentThread().getId()){
				try {
					callBackThread.join(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
			callBackThread = null; 
			callBackHandler = null;
		}
		
		// Waits up to 10 seconds for the disconnect callback unless the link is already known to
		// be lost, then closes the GATT object and pauses 3 seconds before returning.
		synchronized(connectLock) {
			BluetoothGatt currentGatt = gatt;
			if (currentGatt != null) {
				currentGatt.disconnect();
				if(!connectionLost) {
					try {
						connectLock.wait(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.d("LEBluetoothManager", connectionLost ? "close success":"close error");
				currentGatt.close();
				gatt = null;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		device = null;
		gattService = null;
		secondService = null;
		writeCharacteristic = null;
		notifyCharacteristic = null;
		altCharacteristic = null;
		notifyDescriptor = null;
		altDescriptor = null;
		Log.d("LEBluetoothManager", "closeDevice End!");
	}

	/**
	 * Convenience overloads that forward to the main openDevice, using null parameters and
	 * MODE_DUPLEX where these are not given.
	 */
	@Override
	public synchronized int openDevice(String deviceID) {
		return this.openDevice(deviceID, null, null, CommunicationMode.MODE_DUPLEX);
	}

	@Override
	public synchronized int openDevice(String deviceID,CommunicationCallBack callBack) {
		return this.openDevice(deviceID, null, callBack, CommunicationMode.MODE_DUPLEX);
	}

	@Override
	public synchronized int openDevice(String deviceID,CommunicationCallBack callBack,CommunicationMode mode) {
		return this.openDevice(deviceID, null, callBack, mode);
	}
	
	@Override
	public synchronized int openDevice(String deviceID, CommParameter commParams) {
		return this.openDevice(deviceID, commParams, null, CommunicationMode.MODE_DUPLEX);
	}

	/**
	 * Returns 0 on success or when this address is already open, -4 without BLE support, -5 for a
	 * bad address or a connectGatt exception, -6 with the adapter off, -2 without the write
	 * characteristic, and -1 when no attempt completed the handshake.
	 */
	@Override
	public synchronized int openDevice(String deviceID,CommParameter commParams,CommunicationCallBack callBack,CommunicationMode mode) {

		Log.i("LEBluetoothManager", "phone model=" + Build.MODEL + ", manufacturer=" + Build.MANUFACTURER);
		
		/* 预留咱接口使用，当使用openDevice(String)和openDevice(String,CommunicationCallBack)和
		 * openDevice(String,CommunicationCallBack,CommunicationMode)三个接口时，需要重置一下自定义的
		 * mReconnectNum和mConnectOutTime */
		if (!customParams) {
			reconnectNum = 5;
			connectTimeout = 6;
		}
		
		Log.i("LEBluetoothManager", "openDevice() --- mac:" + deviceID + ", callback:" + callBack + ", mode:" + mode 
				+ ", mReconnectNum:" + reconnectNum + ", mConnectOuttime:" + connectTimeout);
		
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.e("LEBluetoothManager", "openDevice is not support BLE.");			
			customParams = false;
			return -4;
		}
		if (deviceID == null || !BluetoothAdapter.checkBluetoothAddress(deviceID)) {
			Log.e("LEBluetoothManager", "openDevice mac address invalid." + deviceID);
			customParams = false;
			return -5;			
		}
		
		if(callBack != null) {
			this.callBack = new WeakReference<CommunicationCallBack>(callBack);
		}
		
		if(mode != null) {
			this.communicationMode = mode;
		}
		
		// Explicit parameters replace commParam on each call; otherwise it is loaded once from the
		// bundled XML and kept for later opens.
		if(commParams != null) {	
			commParam = commParams.getBleCommParam();
		}else{
			if(commParam == null){
				CommParamLoader<BleCommParam> loader = new CommParamLoader<BleCommParam>("ble");
	        	commParam = loader.LoadFromResource("com/landicorp/robert/comm/setting/BleCommParams.xml");
			}
		}
		
		//如果已设置了自定义的参数，那么就不再对其赋初始值
		if(!customParams){
			if(commParam != null) {
				reconnectNum = commParam.XCP_getConnectNum();
				connectTimeout = commParam.XCP_getConnectOutTime();
			}
		}
		
		// The same address already open returns 0 without touching the link, and a different
		// address closes the current one first. device is non-null here because opened is only set
		// after a successful connect.
		if(opened){
			// 当前已连接了其他设备,先断开,再连接新的设备 
			Log.d("LEBluetoothManager", "Address:" + device.getAddress() + ", identifier:" + deviceID);
			if(device.getAddress().equals(deviceID)) {
				Log.d("LEBluetoothManager", "has opened, no open!");
				customParams = false;
				return 0;
			}else{
				Log.d("LEBluetoothManager", "same identifier, close!");
			}
			closeResource();
		}else{
			Log.d("LEBluetoothManager", "not open, open it!");
		}
		if (bluetoothAdapter != null) {			
			if(!bluetoothAdapter.isEnabled()){	
				customParams = false;
				return -6;
			}
			
			// Stops any running LE scan before connecting.
			bluetoothAdapter.stopLeScan(leScanCallback);	
		} 
		scanning = false;
		cancelTimeout();		
		
		// Resets the handshake flags; reconnecting starts true, so the retry loop runs whenever
		// reconnectNum is 1 or more.
		gattConnected = false;
		opened = false;
		servicesReady = false;
		reconnecting = true;
		connectionLost = false;
		
		
		final String address = deviceID;	

		
		//连接失败时最多重连reconnectNum次
		int counts;	

		Log.i("LEBluetoothManager", "mReconnectNum:" + reconnectNum + ", mConnectOuttime:" + connectTimeout);
		
		synchronized(connectLock) {
			// Each pass creates a new GATT connection and waits connectTimeout seconds for the
			// callbacks; the defaults 5 and 6 allow five attempts of up to 6 seconds each, plus
			// disconnect waits and 3-second pauses. A reconnectNum below 1 skips the loop, and the
			// call returns -1.
			for(counts = 0;reconnecting && (counts<reconnectNum);++counts){
				if(!connectGatt2(address)) {
					Log.e("LEBluetoothManager", "[XXX]ConnectToRemoteDevice failure.");
					customParams = false;
					return -5;
				}
				try {
					// wait releases connectLock so that the GATT callbacks, which synchronize on
					// it, can run; a notify or the timeout resumes here. A timeout of 0 makes wait
					// block until notified, and a negative one throws, is caught, and continues at
					// once.
					connectLock.wait(connectTimeout*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed attempt tears down its GATT object (disconnect if connected, cache
				// refresh, close) before the next connectGatt.
				if(reconnecting){
					Log.d("LEBluetoothManager", "reconnect go...");
					if (gatt != null) {
						Log.d("LEBluetoothManager", "reconnect begin...");
						if(gattConnected) {
							Log.d("LEBluetoothManager", "disconnect...");
							gatt.disconnect();
							try {
								connectLock.wait(10000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d("LEBluetoothManager", connectionLost ? "openDevice close success--0":"openDevice close error--0");
						}
						refreshGattCache();
						gatt.close();
						gatt = null;	
						gattConnected = false;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// Once the handshake is done, the write characteristic must exist in the same service;
			// otherwise the link is closed and -2 is returned.
			if(servicesReady && gattService != null) {
				writeCharacteristic = gattService.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
				if(writeCharacteristic==null){
					Log.e("LEBluetoothManager", "mBluetoothGattWriteCharacteristic is null");
					if (gatt != null) {
						if(gattConnected) {					
							gatt.disconnect();
							try {
								connectLock.wait(10000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d("LEBluetoothManager", connectionLost ? "openDevice close success--2":"openDevice close error--2");
						}
						gatt.close();
						gatt = null;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					Log.e("LEBluetoothManager", "[XXX] no write UUID."+WRITE_CHARACTERISTIC_UUID);
					customParams = false;
					return -2;
				}					
				writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);					
				// Starts the send, receive and callback threads, then marks the link IDLE and
				// opened.
				startSendThread();
				startRecvThread();
				initCallbackThread();				
				connectState = ConnectState.STATE_IDLE;						
				opened = true;
				customParams = false;
				return 0;
			} else {
				// No attempt completed the handshake, so any GATT object left is disconnected,
				// refreshed and closed before returning -1.
				Log.e("LEBluetoothManager", "openDevice failure. mConnectFlag=" + servicesReady 
						+ ",mBluetoothGattService="+ gattService
						+ ",mBluetoothGatt="+gatt);
				if (gatt != null) {
					if(gattConnected) {
						gatt.disconnect();
						try {
							connectLock.wait(10000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("LEBluetoothManager", connectionLost ? "openDevice close success--1":"openDevice close error--1");
					}
					refreshGattCache();
					gatt.close();
					gatt = null;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			
				customParams = false;
				return -1;
			}
		}
	}
	
	/**
	 * Stores the given per-attempt timeout in seconds and the attempt count for the next open
	 * only; values below 1 are logged but still used.
	 */
	@Override
	public synchronized int openDevice(String deviceID, CommunicationCallBack callBack, CommunicationMode mode,
			int timeOut, int reConnectNum) {
		Log.i("LEBluetoothManager", "openDevice --- timeOut:" + timeOut + ", reConnectNum:" + reConnectNum);
		if(timeOut < 1){
			Log.e("LEBluetoothManager", "openDevice --- the timeout param is invalid");
		}
		if(reConnectNum < 1){
			Log.e("LEBluetoothManager", "openDevice --- the connectNum param is invalid");
		}
		this.connectTimeout = timeOut;
		this.reconnectNum = reConnectNum;
		this.customParams = true;
		
		return this.openDevice(deviceID, null, callBack, mode);
	}

	@Override
	public int openDeviceWithSetpin(String deviceid, String CashBoxPwd,
			CommunicationCallBack callBack) {
		return -1;
	}

	@Override
	public int openDeviceWithSetpin(String deviceid, String CashBoxPwd,
			CommunicationCallBack callBack, CommunicationMode mode) {
		return -1;
	}

	/**
	 * Reuses the callback registered earlier; if it has been collected, null is passed on and
	 * results are dropped.
	 */
	@Override
	public synchronized int exchangeData(List<Byte> data, long timeout) {	
		return exchangeData(data, timeout, callBack.get());
	}

	/**
	 * Starts one exchange: returns -2 when not opened and -1 when a non-duplex link is not IDLE;
	 * otherwise it replaces the callback, queues a DATA frame and arms the timeout, returning 0
	 * before anything is sent.
	 */
	@Override
	public synchronized int exchangeData(final List<Byte> data, long timeout,
			CommunicationCallBack callback){

		if(!opened){
			return -2;
		}
		if(ConnectState.STATE_IDLE != connectState && CommunicationMode.MODE_DUPLEX != communicationMode){
			return -1;
		}else{
			this.callBack = new WeakReference<CommunicationCallBack>(callback);
		}
		
		cancelTimeout();
		// Backlogs from a previous exchange are discarded, so they cannot be replayed into this
		// one.
		recvBacklog.clear();
		sendBacklog.clear();
		
		connectState = ConnectState.STATE_SENDING;
		sendPacket((byte) 68, StringUtil.ByteList2byteArray(data));		

		// Fires only in MODE_MASTERSLAVE while still SENDING or RECVING; it drops queued frames
		// and reports onTimeout. A timeout of 0 or less arms no timer.
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				synchronized(BleCommManager.this) {
					if((ConnectState.STATE_RECVING == connectState
							|| ConnectState.STATE_SENDING == connectState)
							&& CommunicationMode.MODE_MASTERSLAVE == communicationMode){
						clearSendMessages();
						Log.e("LEBluetoothManager", "[XXX] onTimeout...");
						handleTimeout();
					}
				}		
			}
		};
		scheduleTimeout(tt, timeout);	
		return 0;
	}


	/**
	 * Sends a CANCEL frame and arms a 6-second timer. In a non-duplex mode, a second cancel while
	 * one is pending returns -3, and a cancel still unanswered when the timer fires reports error
	 * 13.
	 */
	@Override
	public synchronized int cancelExchange() {
		if(!opened)
			return -2;
		else if(CommunicationMode.MODE_DUPLEX != communicationMode 
					&& ConnectState.STATE_CANCELING == connectState){
			return -3;
		}else{
			cancelTimeout();
			connectState = ConnectState.STATE_CANCELING;
			sendPacket((byte) 67, null);
			
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					synchronized(BleCommManager.this) {
						if (CommunicationMode.MODE_DUPLEX != communicationMode
								&& ConnectState.STATE_CANCELING == connectState) {
							clearSendMessages();
							if (callBackHandler != null) {
								reportError(13, "cancel failure.");
							}
						}
					}
				}
			};
			
			scheduleTimeout(tt, 6000L);
			return 0;
		}
	}

	/**
	 * 启动BLE扫描
	 * @return: 0表示扫描正常启动
	 */
	public synchronized int searchDevices(DeviceSearchListener dsl, long timeout, Context ctx){
		return searchDevices(dsl, timeout, ctx, true);
	}
	
	/**
	 * 启动BLE扫描
	 * @return: 0表示扫描正常启动
	 */
	public synchronized int searchDevices(DeviceSearchListener dsl, long timeout, Context ctx, final boolean needCompleteNotify){
		// Returns -5 for missing arguments, -4 without BLE, -2 if the adapter cannot be enabled
		// within 12 seconds, -3 if the scan fails to start, else 0. A new search stops the
		// previous scan and its pending stop.
		Log.d("LEBluetoothManager", "BLE searchDevices timeout:" + timeout + ", needCompleteNotify:" + needCompleteNotify);
		if(ctx == null || dsl == null){
			Log.e("LEBluetoothManager", "searchDevices--ctx==null||dsl==null");
			return -5;
		}
		if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.e("LEBluetoothManager", "searchDevices--BTLE not support.");
			return -4; 
		}
		//先停止可能正在进行的扫描
		if (bluetoothAdapter != null) {			
			if(bluetoothAdapter.isEnabled()){
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}
    //取消之前设置的延时停止扫描
	if (scanHandler != null) {
		scanHandler.removeCallbacks(stopScanRunnable);
		scanHandler = null;
		stopScanRunnable = null;
	}
	searchListener = new WeakReference<DeviceSearchListener>(dsl);
		
	// Registers stateReceiver on a temporary HandlerThread, so its notify can arrive while this
	// thread waits on stateLock, since wait releases the lock.
	if(bluetoothAdapter==null||(!bluetoothAdapter.isEnabled())) {					
		synchronized(stateLock) {
			Log.e("LEBluetoothManager", "searchDevices--BluetoothAdapter is Unabled. Set enable!");											
			HandlerThread _thread = new android.os.HandlerThread("searchDevicesHandleThread");
			_thread.start();
			Handler bleThreadHandler = new Handler(_thread.getLooper());
			ctx.registerReceiver(stateReceiver,	new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, bleThreadHandler);
			// enable() only starts the switch-on; the wait ends on stateReceiver's notify or after
			// 12 seconds, and isEnabled decides the result.
			if(bluetoothAdapter.enable()) {
				//等待蓝牙开启，最多12秒
				try {
	                this.stateLock.wait(12000);
	                
	            }catch (InterruptedException e)	{
	                e.printStackTrace();
	            }
				ctx.unregisterReceiver(stateReceiver);
				_thread.quit();
				if(!bluetoothAdapter.isEnabled()){
					Log.e("LEBluetoothManager", "searchDevices--BluetoothAdapter is Unabled.");
					return -2;
				}
			}else {
				Log.e("LEBluetoothManager", "[XXX]searchDevices BluetoothAdapter enable failure.");
				ctx.unregisterReceiver(stateReceiver);
				_thread.quit();
				return -2;
			}
		}
	}
		
	// Cleared for each search, so devices seen before are reported again.
	if(scannedDevices != null){
		scannedDevices.clear();
	}
			
	if (!bluetoothAdapter.startLeScan(leScanCallback)) {
		Log.e("LEBluetoothManager", "[XXX]startLeScan failure.");
		return -3;                 
	} else {
		//扫描启动成功后才将scanning设为true
		scanning = true;
		// Always true here because the earlier block cleared scanHandler; the stop runs on the
		// main looper after timeout milliseconds.
		if(scanHandler == null){
			//超时后停止扫描
			scanHandler=new Handler(Looper.getMainLooper());
			stopScanRunnable=new Runnable() {
				@Override
				public void run() {
					// Does nothing if stopSearch has already ended the scan.
					if(scanning){
						if (bluetoothAdapter != null) 
							bluetoothAdapter.stopLeScan(leScanCallback);
						scanning=false;
						if(needCompleteNotify){
							DeviceSearchListener dsl=searchListener.get();
							if(dsl!=null){
								Log.d("LEBluetoothManager", "discoverComplete callback");
								dsl.discoverComplete();
							}
						}
					}
				}
			};
			scanHandler.postDelayed(stopScanRunnable, timeout);
		}
		return 0;
	}           
	}
		
	/**
	 * Stops an active scan and reports discoverComplete whatever needCompleteNotify was; does
	 * nothing when not scanning.
	 */
	public synchronized void stopSearch() {
		if (scanning) {
			if (bluetoothAdapter != null) 
				bluetoothAdapter.stopLeScan(leScanCallback);
			scanning = false;
			DeviceSearchListener dsl = searchListener.get(); 
			if (dsl != null) {
				Log.d("LEBluetoothManager", "stopSearch discoverComplete callback");
				dsl.discoverComplete();
			}
		}
	}
	
	/**
	 * Daemon threads, so they do not keep the process alive; closeResource quits and joins them.
	 */
	protected void startSendThread() {
		sendThread = new HandlerThread("Robert.BTLE.SendThread");
		sendThread.setDaemon(true);
		sendThread.start();
		sendHandler = new SendHandler(sendThread.getLooper());
	}
	
	protected void startRecvThread() {
		recvThread = new ReceiveThread();
		recvThread.setDaemon(true);
		recvThread.setName("Robert.BTLE.RecvThread");
		recvThread.start();
	}
	
	protected void initCallbackThread() {
		callBackThread = new HandlerThread("Robert.BTLE.CallBackThread");
		callBackThread.setDaemon(true);
		callBackThread.start();
		callBackHandler = new CallbackHandler(callBackThread.getLooper());
	}
	
	/**
	 * Discards frames still queued for the send thread, so only the newest one is sent.
	 */
	public synchronized void sendPacket(byte type, byte[] data) {
		clearSendMessages();
		queueFrame(type, data);
	}
	
	/**
	 * Reports an error only while opened and an exchange is active, or in duplex mode while not
	 * closing; it cancels the timer and returns the state to IDLE before posting onError.
	 */
	protected synchronized void reportError(int code, String msg) {
		//1.关闭
		if(!opened)
			return;		
		else if(!(ConnectState.STATE_RECVING == connectState 
				|| ConnectState.STATE_SENDING == connectState 
				|| (ConnectState.STATE_CANCELING == connectState && CommunicationMode.MODE_MASTERSLAVE == communicationMode)
				|| CommunicationMode.MODE_DUPLEX == communicationMode && ConnectState.STATE_CLOSING != connectState && ConnectState.STATE_CLOSED != connectState ))
			return;
		
		cancelTimeout();
		connectState = ConnectState.STATE_IDLE;
		Log.w("LEBluetoothManager", "onError : onError ["+code+"] " + msg);
		if (callBackHandler != null) {
			callBackHandler.sendError(code, msg, this.callBack.get());
		}
	}
	
	/**
	 * Replaces any armed timer with a new daemon Timer; a null task or a delay of 0 or less
	 * returns early and leaves any existing timer in place.
	 */
	protected synchronized void scheduleTimeout(TimerTask tt, long delay) {
		if(tt == null || delay <= 0){
			return;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer("Robert.BTLE.Exchange.Timer", true);
		timeoutTimer.schedule(tt, delay);
	}
	
	/**
	 * Delivers type 77 payloads as onProgress while RECVING or in duplex mode; while SENDING they
	 * wait in sendBacklog, and in other states they are dropped.
	 */
	protected synchronized void dispatchRecvData(byte[] data) {
		//1.关闭
		if(!opened)
			return;
		else if(!(ConnectState.STATE_RECVING == connectState
					|| (CommunicationMode.MODE_DUPLEX == communicationMode
							&& ConnectState.STATE_CLOSING != connectState && ConnectState.STATE_CLOSED != connectState)))
		{
			if(ConnectState.STATE_SENDING == connectState){
				//放入backlog待后处理	
				sendBacklog.add(data);
				Log.i("LEBluetoothManager", "onData : sending but recv message,then add to messageList = " 
						+ sendBacklog.size());
			}
			return;
		}

		if (callBackHandler != null) {
			callBackHandler.sendProgress(data, callBack.get());
		}
	}

	//未连接的时候去调用connectGatt连接  
	protected boolean connectGatt2(String address) {
		// Starts a fresh GATT connection to the address with autoConnect false; true only means
		// the call did not throw, and the outcome arrives in gattCallback.
		try {
			Log.i("LEBluetoothManager", "connectGatt() --- mac:" + address);
			device = bluetoothAdapter.getRemoteDevice(address);
			gatt = device.connectGatt(context, false, gattCallback);						
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Posts the frame to SendHandler with the type as the message code; types not in COMMPACKTYPE
	 * are ignored, as are ACK and NACK, which ReceiveThread writes itself.
	 */
	public synchronized void queueFrame(byte type, byte[] data) {
		if(!opened)
			return;
		boolean check = false;
		for(byte b : CommPackage.COMMPACKTYPE)	{
			if(b == type){
				check = true;
				break;
			}
		}
		
		//ACK和NACK不经过发送线程
		if(check && type != 65 
				&& type != 78 ) {

			byte[] packData = null;
			// The payload is copied so the caller may reuse its array after this returns.
			if(data == null){
				packData = null;
			}else{
				packData = data.clone();
			}

			Message msg = sendHandler.obtainMessage(type, packData);
			msg.sendToTarget();
		}
	}
	
	/**
	 * 分发收到的数据帧
	 */
	protected synchronized void dispatchData(byte[] data){
		//1.关闭
		if(!opened)
			return;
		else if(!(ConnectState.STATE_RECVING == connectState
				|| (CommunicationMode.MODE_DUPLEX == communicationMode
					 && ConnectState.STATE_CLOSING != connectState && ConnectState.STATE_CLOSED != connectState))){
			// A data frame arriving while still SENDING replaces any earlier one in recvBacklog;
			// in other inactive states it is dropped.
			if(ConnectState.STATE_SENDING == connectState){
				recvBacklog.clear();
				recvBacklog.add(data);
				Log.i("LEBluetoothManager", "onData : sending but recv data,then add to dataList");
			}
			return;
		}		
		// Delivering a data frame ends the exchange: the timer is cancelled, the state becomes
		// IDLE, and onReceive is posted to the callback thread.
		cancelTimeout();
		connectState = ConnectState.STATE_IDLE;		
		Log.i("LEBluetoothManager", "onData : onReceive = " + data.length);

		if (callBackHandler != null) {
			callBackHandler.sendReceived(data, callBack.get());
		}else{
			Log.i("LEBluetoothManager", "mCallBackHandler is null");
		}
	}
	
	/**
	 * Splits the frame into 20-byte chunks and writes them one at a time, waiting up to 6 seconds
	 * for each write callback. Returns 0, -1 for null data, -2 without gatt or characteristic, -3
	 * if a write cannot start, -4 if interrupted, -5 if a callback reports failure or never comes.
	 */
	protected int writeData(byte[] writeData) {
		if(writeData==null){
			return -1;
		}
		//每次最多写入20个字节，超出时分包发送
		int MTU = 20;
		// Chunk count rounded up: 45 bytes gives 3 chunks of 20, 20 and 5, the last sized as 45 -
		// 20*2.
		int writeCycle = (writeData.length + MTU - 1)/MTU;
		
		int returnCode = 0;
		BluetoothGatt tempGatt = gatt;
		BluetoothGattCharacteristic wCharacteristic= writeCharacteristic;	
		if (tempGatt == null || wCharacteristic == null) {
			Log.e("LEBluetoothManager", "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
			return -2;
		}
		// writeSerialLock keeps other writers out while this one waits, because waiting releases
		// writeLock for the callback.
		synchronized (writeSerialLock) {
		synchronized (writeLock) {
			int i=0;
			// A zero-length frame skips the loop and returns 0.
			while (i < writeData.length) 			{
				byte[] sendData = null;  
				if(i + MTU > writeData.length){
					sendData = new byte[writeData.length-MTU*(writeCycle-1)];
				}else{				
					sendData = new byte[MTU];
				}
				System.arraycopy(writeData, i, sendData, 0, sendData.length);
				i += sendData.length;
				lastWriteValue = sendData;

				wCharacteristic.setValue(sendData);
				Log.i("LEBluetoothManager", "Ready to writeCharacteristic...");
				writeSuccess = false;
				if (!tempGatt.writeCharacteristic(wCharacteristic)) {
					Log.e("LEBluetoothManager", "[XXX]WriteData writeCharacteristic failure.");
					returnCode = -3;
					break;
				} else {
					//等待写入回调，最多6秒
					try {
						 writeLock.wait(6000);
					} catch (Exception e) {
						Log.e("LEBluetoothManager", "mBTWriteLock wait interrupt : " + e.toString());
						e.printStackTrace();
						returnCode = -4;
						break;
					}
				}
				// A wait that times out leaves writeSuccess false, so a missing callback also ends
				// with -5; the remaining chunks are not sent.
				if (!writeSuccess) {				
					Log.e("LEBluetoothManager", "mBTWriteLock wait failure : ");
					returnCode = -5;
					break;
				}
			}
		}
		}
		return returnCode;
	}
	
	@Override
	public ArrayList<DeviceInfo> getBondedDevices() {
		
		return null;
	}
	
	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY;
	}
	
	@Override
	public int getCommunicationMode() {
		
		return 0;
	}
	
	/**
	 * 移除发送线程中尚未处理的数据帧
	 * @return: void
	 */
	protected void clearSendMessages() {
		// Removes pending SendHandler messages of every frame type except ACK and NACK; when not
		// opened there is nothing to clear.
		if(!opened)
			return;
		for(byte b : CommPackage.COMMPACKTYPE) {
			if(b != 65 && b != 78 && sendHandler != null) {
				sendHandler.removeMessages(b);
			}
		}
	}
	
	/**
	 * 关闭已有的定时线程
	 * @return: void
	 */
	protected synchronized void cancelTimeout() {
		// Cancels the armed exchange or cancel timer, if any; repeated calls do nothing.
		if (timeoutTimer != null) { //取消之前的等待超时定时
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	
	/**
	 * 通信时间超时处理
	 * @return: void
	 */
	protected synchronized void handleTimeout() {
		//1.关闭
		if(!opened)
			return;
		else if(!((ConnectState.STATE_RECVING == connectState 
				|| ConnectState.STATE_SENDING == connectState
				|| ConnectState.STATE_CANCELING == connectState) 
				&& CommunicationMode.MODE_MASTERSLAVE == communicationMode))
			return;
		// Reached only while opened in MODE_MASTERSLAVE with an exchange active; it resets the
		// state to IDLE before posting onTimeout.
		cancelTimeout();
		connectState = ConnectState.STATE_IDLE;
		Log.w("LEBluetoothManager", "onTimeout");
		if (callBackHandler != null) {
			callBackHandler.sendTimeout(callBack.get());
		}
	}
	
	/**
	 * 发送完成后处理函数
	 * @return: void
	 */
	protected synchronized void handleSendComplete() {
		//1.关闭
		if(!opened)
			return;
		else if(!(ConnectState.STATE_SENDING == connectState || (CommunicationMode.MODE_DUPLEX == communicationMode 
				&& ConnectState.STATE_CLOSING != connectState && ConnectState.STATE_CLOSED != connectState)))
			return;
		
		// An acknowledged send moves to RECVING and reports onSendOK, then replays replies that
		// arrived early: each backlog progress item, and the last backlog data frame as onReceive,
		// which also ends the exchange.
		connectState = ConnectState.STATE_RECVING;
		Log.i("LEBluetoothManager", "onSend : onSendOK");
		
		// asyn call send ok
		if (callBackHandler != null) {
			callBackHandler.sendSendOk(callBack.get());
		}

		if(sendBacklog.size() > 0) {
			Log.i("LEBluetoothManager", "onSend : onProgress = " + sendBacklog.size());
			/**
			 * 此案例backlog为recv线程收到了接收数据
			 * 需要一一发回，进行onProgress回调
			 */
			if(callBackHandler != null) {
				for(int i = 0; i < sendBacklog.size(); i++){
					callBackHandler.sendProgress(sendBacklog.get(i), callBack.get());					
				}
			}
			sendBacklog.clear();
		}
		
		if (recvBacklog.size() > 0) {
			cancelTimeout();
			connectState = ConnectState.STATE_IDLE;
			Log.i("LEBluetoothManager", "onSend : onReceive = " + recvBacklog.size());
			
			if(callBackHandler != null) {
				callBackHandler.sendReceived(recvBacklog.get(recvBacklog.size()-1), callBack.get());
			}
			recvBacklog.clear();	
		}
	}
	
	/**
	 * 判断设备是否已连接
	 */
	@Override
	public synchronized boolean isConnected(){
		// Requires both the opened flag and the system's GATT connection state for device; any
		// exception from the query counts as not connected.
		if(opened){
			try {
				if(bluetoothManager != null && device != null
						&& BluetoothProfile.STATE_CONNECTED == bluetoothManager.getConnectionState(device,
								BluetoothProfile.GATT)){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("LEBluetoothManager", "unSupport Gatt!");
			}
		}
		return false;
	}
	
	/**
	 * Wakes a writeData wait with writeSuccess false, so a pending chunk write fails with -5;
	 * closeResource calls it during shutdown.
	 */
	protected void releaseWriteLock(){
		synchronized (writeLock) {
			writeSuccess = false;
			writeLock.notify();
		}
	}
}
