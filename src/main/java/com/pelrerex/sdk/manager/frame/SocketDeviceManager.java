/*
 * Builds a framed request and response protocol on top of SocketConnection. Outgoing payloads are
 * split into Frames, serialized and queued on the connection, and each request's serial number is
 * registered in responseQueue. The caller then polls that queue until a frame with the same serial
 * number arrives or 3 s pass. Incoming bytes from the reader thread are collected up to the
 * four-byte tail, checked with CRC32, joined when a message spans several frames, and then routed.
 * Type 1 frames with message type 0 are answered at once, other type 1 frames go to
 * onFrameReceived, and all other frames go to responseQueue. On CONNECTED the manager logs in
 * first, and it reports DISCONNECT if that fails.
 */
package com.pelrerex.sdk.manager.frame;

import android.os.SystemClock;

import com.pelrerex.sdk.interfaces.ConnectionCallback;
import com.pelrerex.sdk.interfaces.Device2;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.ByteUtils2;
import com.pelrerex.sdk.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.CRC32;

public abstract class SocketDeviceManager extends DeviceManager 
implements ConnectionCallback {
	
	private SocketConnection socketConnection;
	/**
	 * Message being assembled from several frames; its frame number is that of the last frame
	 * joined.
	 */
	private Frame partialFrame = null;
	/**
	 * Bytes of the frame being collected. Created on first use and replaced after each complete
	 * tail.
	 */
	private ByteBuffer receiveBuffer;
    private DataPackBlockingQueue<Frame> responseQueue;
	/**
	 * Bytes that end every frame; handleData finds frame ends by matching them.
	 */
	private static final byte[] FRAME_TAIL= "$_@-".getBytes();
	private boolean loginOnConnect=true;
	
	/**
	 * Registers the inner socketCallback rather than this object, so socket events reach
	 * callbackState and handleData through it.
	 */
	protected SocketDeviceManager() {
		socketConnection=new SocketConnection();
		socketConnection.registCallback(socketCallback);
		this.responseQueue=new DataPackBlockingQueue<Frame>();
	}
	
	/**
	 * Returns the serial number of the first frame, or 0 when not connected, when no frames are
	 * built, or on an error. On TCP with no connection, it first tries a blocking reconnect to the
	 * stored address. The short serial number is widened to int for sendMsg2Server.
	 */
	private int sendPacket(byte[] data, byte mode, short cmd, short devType, short no) {
		boolean connect = isConnected();
		if (!connect && connectType == ConnectType.TCP) {
			socketConnection.connect(this);
		}
		
		short serialNo = 0;
		try {
			connect = isConnected();
			if (connect) {
				Frame.needDeviceIdCode(cmd,devType);
				List<Frame> fsList = Frame.createFrames(data, mode, cmd, no,
						(short) 0, "");
				if (fsList.size() > 0) {
					serialNo = fsList.get(0).getSerailNo();
					responseQueue.addSendPack(serialNo);
				}
				sendFrames(fsList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serialNo;
	}

	/**
	 * True for the command codes used by login (517), loginByUser (512) and getSocketAddress
	 * (1028), and for 928.
	 */
	private boolean isSessionCommand(short type) {
		return type == 1028
				|| type == 512
				|| type == 517
				|| type == 928;
	}
	
	


	/**
	 * Runs on the thread that reported the state, which for CONNECTED is the connect thread. login
	 * blocks there for up to 3 s before CONNECTED or DISCONNECT is passed on. All other states
	 * pass through unchanged.
	 */
	@Override
	protected void callbackState(CONNECTION_STATE state) {
		if(state==CONNECTION_STATE.CONNECTED&&isLoginOnConnect()){
			if(login()){
				state = CONNECTION_STATE.CONNECTED;
			}else{
				state = CONNECTION_STATE.DISCONNECT;
			}
		}
		super.callbackState(state);
	}
	
	/**
	 * Hook for complete type 1 frames whose message type is not 0; empty by default and called on
	 * the reader thread.
	 */
	protected void onFrameReceived(Frame frame) {

	}

	/**
	 * Hook called by sendMsg2Server for a successful response in a type 3 frame; empty by default.
	 */
	protected void onServerPush(CallbackData<Object> result, Frame frame) {

	}

	/**
	 * Each frame becomes one queued buffer; offer drops a frame when the connection's 20-slot
	 * queue is full.
	 */
	protected void sendFrames(List<Frame> fs) {
		 for (Frame f : fs) {
			 socketConnection.sendByteBuffer2Server(ByteBuffer.wrap(Frame.frame2Byte(f)));
		 }
	}
	
	protected void setLoginOnConnect(boolean loginOnConnect){
		this.loginOnConnect=loginOnConnect;
	}
	
	protected boolean isLoginOnConnect(){
		return loginOnConnect;
	}
	
	/**
	 * Returns the bytes written so far into a buffer being filled, by setting the limit to the
	 * position; after putting 5 bytes the result has length 5. The buffer is left with limit equal
	 * to position, so nothing more can be put into it.
	 */
	byte[] bufferToBytes(ByteBuffer buffer) {
		((Buffer) buffer).limit(buffer.position());
		byte[] data = new byte[buffer.limit()];
		System.arraycopy(buffer.array(), 0, data, 0, data.length);
		return data;
	}
	
	/**
	 * Forwards connection events into this manager and names the manager as their master.
	 */
	private final ConnectionCallback socketCallback = new ConnectionCallback() {

		@Override
		public void onStateChanged(Device2 master, CONNECTION_STATE state) {
			callbackState(state);
		}

		@Override
		public void handleData(byte[] buffer) {
			SocketDeviceManager.this.handleData(buffer);
		}

		@Override
		public Device2 getMaster() {
			return SocketDeviceManager.this;
		}

	};
	
	/**
	 * Payload of at least 18 bytes: 2-byte 66, ssid, 2-byte password. An ssid longer than 14 bytes
	 * lengthens the payload.
	 */
	public void attendDeviceNetWork(String ssid, short password) {
		if (!checkSocketConnectState((short) 256,
				(short) 66)) {
			return;
		}
		byte[] ssid_byte = ssid.getBytes();
		// Example with a 5-byte ssid: the length is max(18, 9) = 18. Bytes 0-1 hold 66, bytes 2-6
		// the ssid, bytes 7-8 the password, and the rest stay zero.
		byte[] data = new byte[Math.max(18, ssid_byte.length + 4)];
		System.arraycopy(ByteUtils2.short2byte((short) 66),
				0, data, 0, 2);
		System.arraycopy(ssid_byte, 0, data, 2, ssid_byte.length);
		System.arraycopy(ByteUtils2.short2byte(password), 0, data,
				2 + ssid_byte.length, 2);
		postServerAync(data, (short) 66);
	}
	
	protected void onHeartbeatResult(CallbackData<Object> result, Frame frame){
		
	}
	
	public boolean checkSocketConnectState(short commandFlag) {
		return checkSocketConnectState(commandFlag, (short) 0);
	}
	
	public boolean checkSocketConnectState(short commandFlag, short notifyFlag) {
		return checkSocketConnectState(commandFlag, notifyFlag, null);
	}
	
	/**
	 * When the socket is down, reports status 3 through dataCallback with the given callback type,
	 * notify type and result, and returns false so the caller skips sending.
	 */
	public boolean checkSocketConnectState(short commandFlag, short notifyFlag, Object object ) {
		if (!socketConnection.isSocketConnected()) {// 前置服务器未检测到设备或未连接成功
			CallbackData<Object> cbData = new CallbackData<Object>();
			cbData.setCallbackType(commandFlag);
			cbData.setNotifyType(notifyFlag);
			cbData.setResult(object);
			cbData.setStatus(3);
			dataCallback(cbData);
			return false;
		}
		return true;
	}
	
	/**
	 * Starts a connection only from DISCONNECT; in any other state it reports that state again.
	 * The connect runs on THREAD_POOL because SocketConnection.connect blocks through its retries.
	 */
	public void connectDevice(final String ip, final int port) {
		Logger.log(simpleName+" connectDevice----------ip:"+ip+",port:"+port+",connS:"+connectionState);
		if(connectionState!=CONNECTION_STATE.DISCONNECT){
			callbackState(connectionState);
			return;
		}
		connectType=ConnectType.TCP;
		callbackState(CONNECTION_STATE.CONNECTING);
		THREAD_POOL.execute(new Runnable() {
			
			@Override
			public void run() {
				socketConnection.connect(SocketDeviceManager.this,ip,port);
			}
		});
	}
	
	/**
	 * Resets the shared frame serial counter, then disconnects with a DISCONNECT callback.
	 */
	@Override
	public void disconnect() {
		Frame.serialCounter = 0;
		socketConnection.disConnect();
	}

	/**
	 * Recomputes connectionState from the socket on every call, overwriting the last stored state.
	 */
	@Override
	public CONNECTION_STATE getConnectionState() {
		connectionState=socketConnection.isSocketConnected()?CONNECTION_STATE.CONNECTED:CONNECTION_STATE.DISCONNECT;
		return connectionState;
	}


	/**
	 * Runs on the reader thread with chunks of up to 1024 bytes. Bytes collect in receiveBuffer,
	 * and each time the last tail byte arrives the three bytes before it are compared with the
	 * rest of the tail. A frame is every byte since the previous tail. Its CRC32 is taken over all
	 * but its final 8 bytes and compared with the int stored just before the tail.
	 */
	@Override
	public void handleData(byte[] buffer) {
	
		int length = buffer == null ? 0 : buffer.length;

		if (receiveBuffer == null) {
			receiveBuffer = ByteBuffer.allocate(1024);
		}
		for (int i = 0; i < length; i++) {
			byte temb = buffer[i];
			
			if (!receiveBuffer.hasRemaining()) {
				receiveBuffer = ByteBuffer.allocate(1024);
			}
			receiveBuffer.put(temb);
			if (temb != FRAME_TAIL[FRAME_TAIL.length-1]) {
				continue;
			}
			
			// the bytes before the last tail byte must complete the frame tail
			boolean isTail = true;
			// The tail bytes are compared within the collected bytes, so a tail split across two
			// chunks also ends a frame.
			if (receiveBuffer.position() >= FRAME_TAIL.length) {
				for (int idx = 1; idx < FRAME_TAIL.length; idx++) {
					if (receiveBuffer.get(receiveBuffer.position() - 1 - idx) != FRAME_TAIL[FRAME_TAIL.length-1 - idx]) {
						isTail = false;
						break;
					}
				}
			} else {
				isTail = false;
			}
			
			if (isTail) {
				byte[] readbyte = new byte[receiveBuffer.position()];
				System.arraycopy(receiveBuffer.array(), 0, readbyte, 0,
						readbyte.length);
	
				// the last 8 bytes hold the CRC32 followed by the tail
				CRC32 crc32 = new CRC32();
				// A frame of 8 bytes or fewer has no room for data before its CRC and tail. The
				// collected bytes are discarded and handling of this chunk stops.
				if (readbyte.length > 8) {
					crc32.update(readbyte, 0, readbyte.length
							- 8);
				} else {
					receiveBuffer = null;
					return;
				}
	
				long crcValue = crc32.getValue();
				// byte2Int reads the 4 bytes at length-8, and masking with 0xFFFFFFFFL makes the
				// value unsigned like CRC32.getValue. Example: a 30-byte frame is checked over
				// bytes 0-21 against bytes 22-25, and bytes 26-29 are the tail.
				long crc2 = ByteUtils2.byte2Int(readbyte, readbyte.length
						- 8) & 0xFFFFFFFFL;
				boolean isRight = (crcValue == crc2);
				// A new buffer is started whether or not the CRC matched, so a bad frame is
				// dropped and the next one starts clean.
				receiveBuffer = ByteBuffer
						.allocate(1024);
				if (isRight) {
					Frame receiveFrame=Frame.byte2Frame(readbyte);
					
					// Appends to partialFrame only when one is pending, the new frame is not frame
					// 0, and the pending message is not yet complete; otherwise the new frame
					// starts a new message. Example: with a count of 3, the contents of frames 0,
					// 1 and 2 are concatenated in arrival order.
					if (partialFrame != null
							&& receiveFrame.getFrameNum() != 0
												&& partialFrame != null
									&& partialFrame.getFrameNum() < partialFrame
											.getFrameCount() - 1) {
						byte[] newContent = new byte[partialFrame
								.getMsgContent().length
								+ receiveFrame.getMsgContent().length];
						System.arraycopy(partialFrame.getMsgContent(), 0,
								newContent, 0,
								partialFrame.getMsgContent().length);
						System.arraycopy(receiveFrame.getMsgContent(), 0,
								newContent,
								partialFrame.getMsgContent().length,
								receiveFrame.getMsgContent().length);
						partialFrame.setFrameNum(receiveFrame
								.getFrameNum());
						partialFrame.setMsgContent(newContent);
					} else {
						partialFrame = receiveFrame;
					}
					// Only a complete message, whose frame number is count-1, is routed. A frame
					// with count 1 and number 0 completes at once.
					if (partialFrame.getFrameNum() + 1 == partialFrame
							.getFrameCount()) {
						
						if (partialFrame.getType() == 1) {
							if (partialFrame.getMsgType() == 0) {
								List<Frame> list = Frame
										.getResponeHeartFrames(partialFrame
												.getSerailNo());
								sendFrames(list);
							} else {
								onFrameReceived(partialFrame);
							}
						} else {
							// All other types are stored under their serial number for
							// sendMsg2Server to pick up.
							responseQueue.offer(partialFrame, partialFrame.getSerailNo());
						}
					}
				}
			}
			
		}
	}

	

	@Override
	public Device2 getMaster() {
		return this;
	}



	
	@Override
	public boolean isConnected() {
		return socketConnection.isSocketConnected();
	}

	/**
	 * Sends command 517 as a request and blocks for up to 3 s for the reply. Returns true only
	 * when the response status is 0.
	 */
	public boolean login() {
		ByteBuffer data = ByteBuffer
				.allocate(1024);
		data.put((byte) 0);
		byte[] uuid = "".getBytes();
		data.put(uuid);
		
		CallbackData<Object>  cd= requestServer(bufferToBytes(data),(short) 517);
		Logger.log(simpleName+" login by sid cd:"+cd);
		return  cd.isSuccess();
	}

	/**
	 * Sleeps 2 s, then sends command 512 with a leading 0 byte and the int 100, and blocks for the
	 * reply.
	 */
	public boolean loginByUser() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String user = "";
		byte[] uuid_byte = user.getBytes();
		ByteBuffer data = ByteBuffer
				.allocate(1024);
		data.put((byte) 0x0);
		data.putInt(100);
		data.put(uuid_byte);
		byte[] data_byte = bufferToBytes(data);
		CallbackData<Object> result = requestServer(data_byte, (short) 512);
		if (result.isSuccess()) {
			return true;
		}
		return false;
	}

	/**
	 * Sends command 1028. On success, a response whose first short is 0 is read as four address
	 * bytes in dotted decimal followed by a short. Masking with 0xFF keeps bytes above 127
	 * positive: the bytes 10, 0, 0, -56 read as 10.0.0.200. Returns true only in that case.
	 */
	public boolean getSocketAddress() {
		ByteBuffer sidData = ByteBuffer
				.allocate(1024);
		sidData.put((byte) 0x1);
		byte[] sid_byte = "".getBytes();
		sidData.put(sid_byte);
		byte[] sid_data = bufferToBytes(sidData);
		CallbackData<Object> result = requestServer(sid_data,
				(short) 1028);
		if (result.isSuccess()) {
			byte[] data = (byte[]) result.getResult();
			ByteBuffer buff = ByteBuffer.wrap(data);
			if (buff.getShort() == 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(buff.get() & 0xFF).append(".");
				sb.append(buff.get() & 0xFF).append(".");
				sb.append(buff.get() & 0xFF).append(".");
				sb.append(buff.get() & 0xFF);
				sb.toString();
				buff.getShort();
				return true;
			}
		}
		return false;
	}
	
	
	
	@Override
	public void onStateChanged(Device2 master, CONNECTION_STATE state) {
		
	}

	@Override
	public void release() {
		Frame.serialCounter = 0;
		socketConnection.disConnect(false);
		socketConnection.unregistCallback(socketCallback);
		responseQueue = null;
	}

	



	public CallbackData postServer(byte[] data, short cmd){
		return  postServer(data, cmd, (short)0);
	}
	
	/**
	 * Posts go as mode 1 under command type 256, with cmd in the devType slot, so the result's
	 * callback type is 256.
	 */
	public CallbackData postServer(byte[] data, short cmd,final short subType){
		return sendMsg2Server(data, (byte) 1, (short) 256,
				cmd, subType);
	}
	
	public void postServerAync(byte[] data, short cmd){
		postServerAync(data, cmd, (short)0);
	}
	
	public void postServerAync(byte[] data, short cmd,short subType){
		sendMsg2ServerSync(data, (byte) 1,
				(short) 256, cmd, subType);
	}
	
	public CallbackData requestServer(short cmd){
		 return requestServer(new byte[0], cmd, (short)0);
	}
	
	public CallbackData requestServer(short cmd,short subType){
		return requestServer(new byte[0], cmd, subType);
	}
	
	public CallbackData requestServer(byte[] data, short cmd){
		 return requestServer(data, cmd, (short)0);
	}
	
	/**
	 * Requests go as mode 2 with cmd as the command type and devType 0, so the result's callback
	 * type is cmd.
	 */
	public CallbackData requestServer(byte[] data, short cmd,short subType){
		return sendMsg2Server(data, (byte) 2, cmd, (short) 0, subType);
	}
	
	public void requestServerAync(short cmd){
		requestServerAync(new byte[0], cmd, (short)0);
	}
	
	public void requestServerAync(byte[] data, short cmd){
		requestServerAync(data, cmd, (short)0);
	}
	
	public void requestServerAync(byte[] data, short cmd,short subType){
		sendMsg2ServerSync(data, (byte) 2, cmd, (short) 0,
				subType);
	}
	
	/**
	 * Blocks the calling thread, polling responseQueue every 10 ms for the serial number returned
	 * by sendPacket. The status is the response's first short (0 on success, with the whole
	 * content as the result), 2 on timeout, or 3 when not connected. It must not run on the reader
	 * thread, which is the thread that fills responseQueue.
	 */
	public CallbackData sendMsg2Server(byte[] data, byte mode, short commandType,
			short devType, short no) {
		final CallbackData<Object> cd = new CallbackData<Object>();
		cd.setCallbackType(commandType);
		try {
			boolean connect = isConnected();
			if (connect) {
				int num = sendPacket(data, mode, commandType, devType, no);
				long startTime = System.currentTimeMillis();
				// wait up to 3s for the response with the same serial number
				while (true) {
					Frame f = responseQueue.peek(num);
					if (f != null) {
						// The first two bytes of every response hold its status.
						short status = ByteUtils2.byte2short(
								f.getMsgContent(), 0);
						if (status == 0) {
							cd.setStatus(0);
							cd.setResult(f.getMsgContent());
							// Only successful responses reach these hooks, chosen by frame type: 0
							// goes to onHeartbeatResult, 3 to onServerPush.
							switch (f.getType()) {
							case 0:
								onHeartbeatResult(cd,f);
								break;
							case 3:
								// 服务器推送数据处理
								onServerPush(cd,f);
								break;
							}
						}else{
							cd.setStatus(status);
						}
						return cd;
					}
					long currTime = System.currentTimeMillis();
					if (currTime - startTime >= 3000) {
						cd.setStatus(2);
						return cd;
					}
					SystemClock.sleep(10);
				}
			} else {
				cd.setStatus(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cd;
	}
	
	public void sendMsg2ServerSync(final byte[] data, final byte mode, final short commandType,
			final short devType, final short no){
		// Returns at once: the blocking sendMsg2Server runs on THREAD_POOL, and its result goes to
		// dataCallback.
		THREAD_POOL.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData<Object> cd = sendMsg2Server(data, mode,commandType, devType, no);
				dataCallback(cd);
			}
		});
	}
	
	
	/**
	 * Payload of at least 21 bytes: 2-byte 32, address, 2-byte port, the low 8 bits of length,
	 * 2-byte time. An address longer than 14 bytes lengthens the payload.
	 */
	public void updateFireware(String addressIP, short updateTime,
			short updatePort,int length) {
		if (!checkSocketConnectState((short) 256,(short) 32)) {
			return;
		}
		byte[] ssid_byte = addressIP.getBytes();
		// Example with a 9-byte address: the length is max(21, 16) = 21. Bytes 0-1 hold 32, bytes
		// 2-10 the address, 11-12 the port, 13 the length byte, 14-15 the time, and the rest stay
		// zero.
		byte[] data = new byte[Math.max(21, ssid_byte.length + 7)];
		System.arraycopy(
				ByteUtils2.short2byte((short) 32), 0,
				data, 0, 2);
		System.arraycopy(ssid_byte, 0, data, 2, ssid_byte.length);
		System.arraycopy(ByteUtils2.short2byte(updatePort), 0, data,
				2 + ssid_byte.length, 2);
		data[4 + ssid_byte.length] = (byte) length;
		System.arraycopy(ByteUtils2.short2byte(updateTime), 0, data,
				5 + ssid_byte.length, 2);
		postServerAync(data, (short) 32);
	}
}
