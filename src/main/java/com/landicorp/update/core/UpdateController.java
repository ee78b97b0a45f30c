/*
 * Runs a firmware upgrade to a device over a communication channel on a background thread. start
 * records the device, firmware file path and callback. runUpdate then loads the file, opens the
 * channel, and lets transferFirmware exchange frames built by FrameCodec. Each send waits on
 * writeLock for the channel's onSendOK or onError, and replies pushed by onReceive are taken from
 * receiveQueue with a timeout. The weakly held callback receives progress fractions, then
 * onSuccess or onError with errorCode.
 */
package com.landicorp.update.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.link.SyncQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateController implements CommunicationCallBack {
	private static final UpdateController instance = new UpdateController();
    protected WeakReference<UpdateCallback> callbackRef;
    protected UpdateController() {
    	Log.i("UpdataControl_0", "This is UpdataControl Constructor");
    	resetState();
    }
    protected WeakReference<Context> contextRef = null;
    
    protected CommunicationManagerBase commManager = null;
    
    /**
     * Fraction from 0 to 1 of blocks sent; written by the worker thread and passed to onProgress.
     */
    protected volatile float progress;
    /**
     * Negative codes from toErrorCode mark local failures, while values from toStatusCode carry
     * the device's status word.
     */
    protected volatile int errorCode;
    protected SyncQueue<byte[]> receiveQueue = new SyncQueue<byte[]>();
    
    protected Object writeLock = new Object();
    protected Object startLock = new Object();
    /**
     * Set by onSendOK and cleared by onError, both under writeLock; sendData reads it after waking
     * to tell an acknowledgement from a timeout.
     */
    protected boolean writeAck = false;
    protected byte[] firmware;
    /**
     * Guards start so only one upgrade runs at a time; runUpdate clears it before reporting the
     * result.
     */
    protected volatile boolean running = false;
    protected DeviceInfo deviceInfo;
    protected String deviceIdentifier;
    protected Thread workerThread = null;
    
    /**
     * Returns 20000 ms for every channel, since the audio-jack branch changes nothing.
     */
    protected int getResponseTimeout() {
    	CommunicationManagerBase.DeviceCommunicationChannel ch = deviceInfo.getDevChannel();
    	
    	int to = 20000;
    	if (ch == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
    	}
    	return to;
    }
	
	/**
	 * Returns false without side effects if an upgrade is already running. Otherwise it resets
	 * state, launches a new worker and returns at once. The identifier is used as the firmware
	 * file path.
	 */
	public boolean start(Context context, String identifier, DeviceInfo devInfo, UpdateCallback callback) {
    	synchronized (startLock) {
			if (running) 
				return false;
	    	
	    	resetState();
	    	
			running = true;
	    	deviceInfo = devInfo;
	    	callbackRef = new WeakReference<UpdateCallback>(callback);
	    	contextRef = new WeakReference<Context>(context);

	    	if (identifier != null) {
		    	deviceIdentifier = new String(identifier);
	    	}
	    	
	    	workerThread = new Thread(new Runnable() {
	    		@Override
	    		public void run() {
	    			runUpdate();
	    		}
			});
			
	    	workerThread.start();
	    	
	    	return true;
		}
    }
    
    protected boolean openChannel(DeviceInfo devInfo) {
    	boolean ret = true;
    	
    	commManager = CommunicationManagerBase.getInstance(devInfo.getDevChannel(), contextRef.get());
		int r = commManager.openDevice(devInfo.getIdentifier(), this, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
    	
		if(r == 0){
			Log.i("UpdataControl_0", ">>> openDevice true...");
		}else {
			Log.e("UpdataControl_0", "XXX openDevice failure...");
			errorCode = toErrorCode(-1);
			ret = false;
		}
    	return ret;
    }
    
    /**
     * Reads the whole file, looping because read may return fewer bytes than asked; a missing or
     * unreadable file sets error -7.
     */
    protected boolean loadFirmware(String identifier) {
    	File f = new File(identifier);
    	
    	if (f.exists()) {
    		try {
    			FileInputStream in = new FileInputStream(f);
    			firmware = new byte[(int)f.length()];
    			int off = 0;
    			while (off < firmware.length) {
    				int n = in.read(firmware, off, firmware.length - off);
    				if (n < 0) {
    					throw new IOException("unexpected end of file");
    				}
    				off += n;
    			}
    			in.close();
    			return true;
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	errorCode = toErrorCode(-7);
    	return false;
    }
    
    /**
     * Sends one frame and reports whether the channel acknowledged it within the response timeout.
     */
    protected boolean sendData(byte[] data) {    	
    	// Clearing the queue before sending drops stale replies, so the next readResponse sees the
    	// answer to this frame.
    	receiveQueue.clear();
    	
		List<Byte> list = new ArrayList<Byte>(data.length);
		
		for (int i = 0; i < data.length; i++) {
			list.add(Byte.valueOf(data[i]));
		}
    	
    	synchronized (writeLock) {
			if (commManager.exchangeData(list, 0L) == 0) {
				try {
					writeAck = false;
					// Wakes on notify from onSendOK or onError, on interrupt, or after the
					// timeout; only writeAck tells these cases apart.
					writeLock.wait(getResponseTimeout());
					Log.i("UpdataControl_0", "write to wait timeout.");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (writeAck) {
					return true;
				} else {
					Log.e("UpdataControl_0", "UpdataControl writeTo failure...");
				}
			} else {
				return false;
			}
		}
    	
    	return false;
	}
	
	

	protected byte[] receiveData(int timeout) {
		byte[] ret = null;
		
		// Callers treat a null result as no reply within the timeout.
		ret = receiveQueue.decrease(timeout);
		
		return ret;
	}
	
	
	/**
	 * Sets the upper 16 bits; small negative codes already have them set, so toErrorCode(-2) is
	 * still -2.
	 */
	protected int toErrorCode(int err) {
		int mark = 0xFFFF0000;
		return mark | err;
	}
	
	/**
	 * Keeps only the low 16 bits, so a negative short such as (short)0x9000 becomes 36864, which
	 * keeps device codes apart from the negative local ones.
	 */
	protected int toStatusCode(int sw) {
		return sw & 0x0000FFFF;
	}

    protected byte[] readResponse() {
    	return receiveData(getResponseTimeout());
    }
    
    protected void notifySuccess() {
    	UpdateCallback cb = callbackRef.get();
    	
    	if (cb != null) {
    		cb.onSuccess();
    	}
    }
    protected void notifyError() {
    	UpdateCallback cb = callbackRef.get();
    	if (cb != null) {
	    	cb.onError(errorCode);
    	}
    }
    protected void notifyProgress() {
    	UpdateCallback cb = callbackRef.get();
    	if (cb != null) {
    		cb.onProgress(progress);
    	}
    }
    
    protected void runUpdate() {
    	
    	// This value is reported if an exception escapes before a later step stores its own code.
    	errorCode = -100;
    	try {
	    	// Short-circuit order means the channel opens only after the file has loaded.
	    	if (loadFirmware(deviceIdentifier) && openChannel(deviceInfo)) {
		    	if (transferFirmware()) {
		    		closeDevice();
		    		// running is cleared before the callback, so the callback may call start
		    		// again.
		    		running = false;
		    		notifySuccess();
		    		return;
		    	}
		    	closeDevice();
	    	}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}

    	running = false;
		notifyError();
    }
    
    protected void closeDevice() {
    	if (commManager != null) {
    		commManager.closeDevice();
    	}
    }
    
    
    
    // sends the start frame, then the firmware in blocks of the size returned by the device
    protected boolean transferFirmware() {
		int ret = 0;
    	byte[] rspData;
    	
    	errorCode = 0;
    	
    	FrameCodec frmCodec = new FrameCodec(firmware);
    	frmCodec.reset();
    	
    	do {
    		// Each step sets ret before its check, so a break carries that step's code to the end
    		// of the loop.
    		ret = toErrorCode(-2);
	        if (!sendData(frmCodec.buildFrame())) {
	            break;
	        }

    		ret = toErrorCode(-3);
    		rspData = readResponse();
	        // The start reply must hold more than the two status bytes, since it has to carry the
	        // block-size TLV.
	        if (rspData == null || rspData.length <= 2)  {
	            break;
	        }

    		ret = toErrorCode(-4);
	        if (!frmCodec.checkResponse(rspData, 0, rspData.length)) {
	            break;
	        }

	        if (!frmCodec.isSuccess()) {
	    		ret = toStatusCode(frmCodec.getStatus());
	            break;
	        }

    		ret = toErrorCode(-5);
	        TlvItem tlv = frmCodec.getTlv((short)0xDF42);
	        if (tlv == null) {
	            break;
	        }

    		ret = toErrorCode(-6);
	        if (tlv.length != 4) {
	            break;
	        }

	        // Packs the four value bytes big-endian into an int, and the cast keeps only the low
	        // 16 bits. A value of 0x8000 or more turns negative and fails the next check with -8.
	        short offset = (short) TlvItem.packShorts(TlvItem.bytesToShort(tlv.value[3], tlv.value[2]),
	        		TlvItem.bytesToShort(tlv.value[1], tlv.value[0]));

    		ret = toErrorCode(-8);
	        if (offset <= 0) {
	            break;
	        }

            int eachSendLen = 0x1000;      // send len each time
            float progressStep = 0.0f;

            // Caps the block at 0x1000 bytes; a device value of 2048 gives 2048-byte blocks.
            if (eachSendLen > offset && eachSendLen > offset) {
                eachSendLen = offset;
            }

	        // read data by 4k block
            progressStep = (float)eachSendLen / (float)firmware.length;
            byte []buf;

            // firmware block count
	        int blockcount = (firmware.length + eachSendLen - 1) / eachSendLen;

	        // blockcount rounds up, so 10000 bytes in 2048-byte blocks gives 5. readChunk carries
	        // the offset across iterations, so the fifth block holds 1808 bytes and is flagged as
	        // ending. Five progress steps of 0.2048 add to 1.024, which the clamp caps at 1.
	        for (int cx = 0; cx < blockcount; cx++) {
	            // build update request data frame
                buf = frmCodec.readChunk(eachSendLen);
	            if (!sendData(buf)) {
	                errorCode = toErrorCode(-2);
	                return false;
	            }

	            rspData = readResponse();
	            if (rspData == null || rspData.length <= 0) {
	                errorCode = toErrorCode(-3);
	                return false;
	            }

	            if (!frmCodec.checkResponse(rspData, 0, rspData.length)) {
	            	errorCode = toErrorCode(-4);
	                return false;
	            }

	            if (!frmCodec.isSuccess()) {
                    errorCode = toStatusCode(frmCodec.getStatus());
	                return false;
	            }
                progress += progressStep;
				if (progress > 1.0f) {
					progress = 1.0f;
				}
				notifyProgress();
	        }
	        progress = 1.0f;
	        notifyProgress();
	        return true;
    	} while(false);
	    
    	errorCode = ret;
	    return false;
    }
   
    /**
     * Called from both the constructor and start, so each run begins with no firmware, zero
     * progress and no error.
     */
    protected void resetState() {
    	firmware = null;
    	progress = 0.0f;
    	errorCode = 0;
    }
    
	@Override
	public void onError(int errcode, String error) {
		Log.e("UpdataControl_0", "onError :"+errcode +" | "+ error);
		// For codes 20 and 21 a broadcast with deviceState "close" is sent through the stored
		// context.
		if (errcode == 20||errcode == 21){
			Intent intentBroad = new Intent();
		  	intentBroad.setAction("com.landicorp.bleBroadcast");
		  	intentBroad.putExtra("deviceState", "close");
		  	contextRef.get().sendBroadcast(intentBroad);
		  	Log.e("UpdataControl_0", "sendBroadcast");
		}
    	// Wakes a pending sendData with writeAck false, so it fails at once instead of waiting out
    	// the timeout.
    	synchronized (writeLock) {
    		writeAck = false;
    		writeLock.notify();
		}
    	try{
			Thread thread = workerThread;
			if(thread != null) {
				// Interrupting the worker ends a wait already in progress on writeLock with
				// InterruptedException.
				thread.interrupt();
			}
    	}catch (Exception e){
    		e.printStackTrace();
    	}

	}


    @Override
	public void onHealthDataChange(byte[] HealthData) {
	}
	@Override
	public void onProgress(byte[] progress) {
	}
	@Override
	public void onReceive(byte[] data) {
		// Replies are queued here and taken by receiveData on the worker thread.
		receiveQueue.increase(data);
	}
    @Override
	public void onSendOK() {
    	synchronized (writeLock) {
    		Log.i("UpdataControl_0", "UpdataControl onSendOK...");
    		writeAck = true;
    		// notify wakes the sendData waiting on writeLock, which then sees writeAck true.
    		writeLock.notify();
		}
    }
    @Override
	public void onTimeout() {
		
	}
}
