/*
 * Keeps one TCP socket to a server and runs it with two worker threads: a writer that drains a
 * bounded send queue onto the socket, and a reader that hands each received chunk to every
 * registered callback. connect retries opening the socket, then starts both threads and reports
 * CONNECTED; disConnect stops the threads, empties the queues, closes the socket and reports
 * DISCONNECT. Each thread checks that it is still the current reader or writer, so threads left
 * from an earlier connection end after a reconnect. lastActiveTime is set on connect and on each
 * read, and lets the writer drop a connection idle for over 60 seconds.
 */
package com.pelrerex.sdk.manager.frame;

import com.pelrerex.sdk.interfaces.ConnectionCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.DeviceCodeUtil;
import com.pelrerex.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketConnection {

	public static final short DEFAULT_PORT = 20000;

	/** 最大重连次数 */
	private static final byte CONNECT_RETRY_COUNT = 6;
	/** 连接超时时长 */
	private static final short CONNECT_TIMEOUT = 6000;

	private static final String TAG = "b";

	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Registered listeners in registration order; registCallback keeps out null and duplicates.
	 */
	private List<ConnectionCallback> callbacks = new ArrayList<ConnectionCallback>();
	
	private DeviceManager master;
	
	private long lastActiveTime;
	
	/**
	 * Last state passed to notifyStateChanged; null until the first notification.
	 */
	private CONNECTION_STATE connectState;

	/**
	 * The state is stored before the callbacks run, so getConnectState already returns it inside
	 * them.
	 */
	private void notifyStateChanged(CONNECTION_STATE state) {
		connectState=state;
		for (ConnectionCallback cb : callbacks) {
			cb.onStateChanged(getMaster(), state);
		}
	}

	/**
	 * Runs on the reader thread; every callback gets the same array, holding exactly the bytes of
	 * one read.
	 */
	private void dispatchData(byte[] buff) {
		for (ConnectionCallback cb : callbacks) {
			cb.handleData(buff);
		}
	}

	public SocketConnection() {

	}

	/**
	 * Once connected, Socket.isConnected stays true even after close. This returns false
	 * afterwards only because disConnect sets socket to null.
	 */
	public boolean isSocketConnected() {
		return socket != null ? socket.isConnected() : false;
	}

	/**
	 * Returns false for null or for a callback that is already registered.
	 */
	public boolean registCallback(ConnectionCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			return callbacks.add(callback);
		}
		return false;
	}

	public boolean unregistCallback(ConnectionCallback callback) {
		return callbacks.remove(callback);
	}
	
	/**
	 * Reconnects to the ip and port stored by the last full connect, but only if that ip passes
	 * DeviceCodeUtil.checkIP.
	 */
	public void connect(DeviceManager master){
		if (DeviceCodeUtil.checkIP(serverIP)) {
			connect(master, serverIP, serverPort, true);
		} 
	}

	public void connect(DeviceManager master, String ip,int port) {
		connect(master, ip, port, true);
	}
	
	public void connect(DeviceManager master, String ip, int port,boolean connCheck) {
		connect(master, ip, port, connCheck, CONNECT_TIMEOUT);
	}
	
	
	
	/**
	 * connCheck decides whether CONNECTED and DISCONNECT are reported, and an ip that fails
	 * checkIP disconnects at once. If already connected to the same ip and port, it only reports
	 * CONNECTED again. Otherwise it drops the old socket quietly and tries up to
	 * CONNECT_RETRY_COUNT fresh sockets, each with the full timeout. With the 6000 ms default, an
	 * unreachable host can hold this lock for about 36 s.
	 */
	public synchronized void connect(DeviceManager master, String ip, int port,boolean connCheck,int timeout) {
		try {
			if(!DeviceCodeUtil.checkIP(ip)){
				disConnect(connCheck);
				return;
			}
			if(socket!=null&&socket.isConnected()&&ip.equals(socket.getInetAddress().getHostAddress())&&port==socket.getPort()){
				notifyStateChanged(CONNECTION_STATE.CONNECTED);
				return;
			}
			setMaster(master);
			serverIP=ip;
			serverPort=port;
			// Silent disconnect: stops the old threads and empties the queues without telling the
			// callbacks.
			if (socket != null) {
				disConnect(false);
			}
			Logger.log(TAG+" start connect ip:"+ip+",port:"+port+",connS:"+connectState);
			for (int i = 0; i < CONNECT_RETRY_COUNT; ++i) {
				try {
					if (socket != null) {
						socket.close();
					}
					socket = new Socket();
					InetSocketAddress sa = new InetSocketAddress(ip, port);
					socket.connect(sa, timeout);
					if (socket.isConnected()) {
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The streams are taken before the threads start, because both threads use them.
			if (socket.isConnected()) {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				// The flags must be true before the threads start, or their loops would end at
				// once.
				readerActive = true;
				writerActive = true;
				writeThread = new Thread(mWriteRunnable);
				writeThread.start();
				readThread = new Thread(mReadRunnable);
				readThread.start();
				lastActiveTime=System.currentTimeMillis();
				if(connCheck){
					notifyStateChanged(CONNECTION_STATE.CONNECTED);
				}
			} else {
				disConnect(connCheck);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG+" connect fail err:"+e.getMessage());
			if(connCheck){
				disConnect(connCheck);
			}
		}

	}

	private volatile boolean readerActive;
	private volatile boolean writerActive;
	private volatile Thread writeThread;

	public void disConnect() {
		disConnect(true);
	}

	/**
	 * Also called from the reader and writer threads. Interrupting the writer ends its blocking
	 * poll or sleep. Closing the socket makes a blocked read throw; readerActive is already false
	 * by then, so the reader returns without disconnecting a second time.
	 */
	public synchronized void disConnect(boolean connCheck) {
		readerActive = false;
		writerActive = false;
		// Clearing the queues keeps buffers meant for the old connection from being written on the
		// next one.
		pendingQueue.clear();
		sendQueue.clear();
		if (readThread != null && readThread.isAlive()) {
			readThread.interrupt();
		}
		if (writeThread != null && writeThread.isAlive()) {
			writeThread.interrupt();
		}
		try {
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
		Logger.log(TAG+" disConnect needCallback:"+connCheck);
		if(connCheck){
			notifyStateChanged(CONNECTION_STATE.DISCONNECT);
		}
	}

	/**
	 * Holds at most 20 buffers; sendByteBuffer2Server uses offer, which drops a buffer when the
	 * queue is full.
	 */
	private BlockingQueue<ByteBuffer> sendQueue = new ArrayBlockingQueue<ByteBuffer>(20);
	private BlockingQueue<ByteBuffer> pendingQueue = new ArrayBlockingQueue<ByteBuffer>(20);
	private volatile Thread readThread;
	
	/**
	 * Waits up to 20 s for a buffer. On each empty wait it runs the idle check, then sleeps 1 s. A
	 * buffer is written from index 0 of its backing array up to its limit, ignoring position,
	 * which matches the ByteBuffer.wrap of a whole array that senders use.
	 */
	private Runnable mWriteRunnable=new Runnable() {
	
		@Override
		public void run() {
			while (writerActive && isSocketConnected() && Thread.currentThread() == writeThread) {
				try {
					ByteBuffer buff = sendQueue.poll(20000, TimeUnit.MILLISECONDS);
					if (buff == null) {
						if(isSocketConnected()){
							// nothing received for more than 60s: drop the connection
							long time=System.currentTimeMillis()-lastActiveTime;
							if(time>60000){
								disConnect(true);
							}
							Thread.sleep(1000);
						}
						continue;
					}
					byte[] temp = new byte[buff.limit()];
					System.arraycopy(buff.array(), 0, temp, 0, buff.limit());
					writeBytes(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Runnable mReadRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads at most 1024 bytes at a time, so one message can arrive over several
			// dispatchData calls and receivers must join the pieces.
			byte[] buff = new byte[1024];
			int length = 0;
			// An IOException, readerActive going false or end of stream stops the loop. An
			// IOException on the current connection also disconnects it.
			while (readerActive && Thread.currentThread() == readThread) {
				if (inputStream != null) {
					try {
						length = inputStream.read(buff);
						// End of stream means the peer closed the connection; disconnect and
						// notify the callbacks.
						if (length == -1) {
							disConnect();
							return;
						}
						byte[] data = new byte[length];
						System.arraycopy(buff, 0, data, 0, length);
						// Every successful read resets the idle timer that the writer checks.
						lastActiveTime=System.currentTimeMillis();
						dispatchData(data);
					} catch (IOException e) {
						e.printStackTrace();
						Logger.log(TAG+" mReadRunnable err:"+e.getMessage());
						if (readerActive && Thread.currentThread() == readThread) {
							disConnect();
						}
						return;
					}
				} else {
					Logger.log(TAG+" mReadRunnable inputStream null");
					// disConnect clears readerActive, which ends the loop.
					disConnect();
				}
			}
		}

	};

	public void sendByteBuffer2Server(ByteBuffer fs){
		  sendQueue.offer(fs);
	}
	
	/**
	 * Runs on the writer thread; a null stream disconnects with a callback instead of writing.
	 */
	public void writeBytes(byte[] buffer) throws IOException {
		if (outputStream != null) {
			outputStream.write(buffer);
		} else {
			Logger.log(TAG+" writeBytes mOutputStream null-------");
			disConnect();
		}
	}

	public DeviceManager getMaster() {
		return master;
	}
	
	private String serverIP;
	
	private int serverPort;

	public void setMaster(DeviceManager master) {
		this.master = master;
	}

	public byte getConnectRetryCount() {
		return CONNECT_RETRY_COUNT;
	}
	
	public CONNECTION_STATE getConnectState(){
		return connectState;
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

}
