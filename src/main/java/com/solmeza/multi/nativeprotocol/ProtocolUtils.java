package com.solmeza.multi.nativeprotocol;

import android.content.Context;

import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.NoticeOnOff;
import com.solmeza.multi.nativedatabase.Units;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.BleScanTool;
import com.solmeza.multi.util.DebugLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The band protocol. A frame is [cmd][key][payload], integers little-endian, dates
 * [year u16][month 1-12][day]. The band's frames come as notifications of at most 20 bytes; the
 * app's go to the write characteristic (see BleManager).
 * <pre>
 * app -> band
 *   03 01  user info      [year u16][month][day][weight kg u16][height cm u8][sex u8][name UTF-8 to the end]
 *   03 02  units          [mode 1 metric, 2 imperial][stride cm][language][time format 1 = 24 h, 2 = 12 h];
 *                         0 in a field keeps the band's value
 *   04 01  bind request
 *   05 01  incoming call  [name length][name UTF-8][number ASCII to the end]
 *   08 01  sync health    the band sends its stored 09 frames
 *   08 02  sync config    the band answers 08 82
 *   08 03  sport of a day [date]; the band answers 09 01
 *   08 04  sleep of a day [date]; the band answers 09 03
 * band -> app
 *   03 81  user info answer [status, 0 = taken]             setUserInfoReply(status == 0)
 *   04 81  bind answer    [0 bound, 1 refused, 2 confirm on the band]  bindSuccess / bindFail / bindAuth
 *   07 01  system event   [evtType][evtCode (ProtocolEvt)][value1][value2]  onSysEvt
 *   08 82  config         [notices, bit 0 = call alert][mode][stride][language]  kept, then synConfig
 *   09 01  sport of a day [date][steps u32][kcal u32][distance m u32]  onHealthSport
 *   09 02  heart of a day [date][resting bpm u8]                        onHealthHeartRate
 *   09 03  sleep          [date the sleep ended][end hour][end minute][total min u16][deep min u16]
 *                         [light min u16]                           onSleepData
 * </pre>
 * Frames of other kinds, and frames shorter than their layout, are dropped.
 */
public class ProtocolUtils {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static ProtocolUtils instance;

	private final CopyOnWriteArrayList<ProtocalCallBack> protocalCallBacks = new CopyOnWriteArrayList<>();
	private final BleScanTool bleScanTool = new BleScanTool();
	private IBindCodeCallBack bindCodeCallBack;
	private ISynConfigCallBack synConfigCallBack;
	private NoticeOnOff notice = new NoticeOnOff(true);
	private Units units = new Units(0, 0, 0);

	public static synchronized ProtocolUtils getInstance() {
		if (instance == null) {
			instance = new ProtocolUtils();
		}
		return instance;
	}

	/** Once per process, before any other call; isDebug switches DebugLog on. */
	public void init(Context context, boolean isDebug) {
		DebugLog.setDebug(isDebug);
		BleManager.getInstance().init(context);
		BleSharedPreferences.getInstance().init(context);
		notice = BleSharedPreferences.getInstance().getNotice();
		units = BleSharedPreferences.getInstance().getUnits();
	}

	public void setIBindCodeCallBack(IBindCodeCallBack bindCodeCallBack) {
		this.bindCodeCallBack = bindCodeCallBack;
	}

	public void setISynConfigCallBack(ISynConfigCallBack synConfigCallBack) {
		this.synConfigCallBack = synConfigCallBack;
	}

	public void setBleListener(AppBleListener listener) {
		BleManager.getInstance().addListener(listener);
	}

	public void removeListener(AppBleListener listener) {
		BleManager.getInstance().removeListener(listener);
	}

	public void setProtocalCallBack(ProtocalCallBack callBack) {
		protocalCallBacks.addIfAbsent(callBack);
	}

	public void removeProtocalCallBack(ProtocalCallBack callBack) {
		protocalCallBacks.remove(callBack);
	}

	public void setScanDeviceListener(BleScanTool.ScanDeviceListener listener) {
		bleScanTool.setScanDeviceListener(listener);
	}

	public void scanDevices(boolean enable) {
		bleScanTool.scanDevices(enable);
	}

	public void connect(String mac) {
		BleManager.getInstance().connect(mac, "connect");
	}

	/** Links the bound band again. */
	public void reConnect() {
		BleManager.getInstance().connect(BleSharedPreferences.getInstance().getBindAddress(), "reConnect");
	}

	public void setUnConnect() {
		BleManager.getInstance().disconnect();
	}

	public void setBind() {
		send(frame(0x04, 0x01, 0));
	}

	/** 1: the band linked now is kept as the bound one; 0: no band is bound. */
	public void setBindMode(int mode) {
		BleSharedPreferences.getInstance().setBindAddress(mode == 1 ? BleManager.getInstance().getAddress() : null);
	}

	public void setUserinfo(String name, int year, int month, int day, int weight, int height, int sex) {
		byte[] nameBytes = name.getBytes(UTF_8);
		send(frame(0x03, 0x01, 8 + nameBytes.length).putShort((short) year).put((byte) month).put((byte) day)
				.putShort((short) weight).put((byte) height).put((byte) sex).put(nameBytes));
	}

	public void StartSyncConfigInfo() {
		send(frame(0x08, 0x02, 0));
	}

	public void StartSyncHealthData() {
		send(frame(0x08, 0x01, 0));
	}

	public void getHealthSportByDay(int year, int month, int day) {
		send(frame(0x08, 0x03, 4).putShort((short) year).put((byte) month).put((byte) day));
	}

	public void getHealthSleepByDay(int year, int month, int day) {
		send(frame(0x08, 0x04, 4).putShort((short) year).put((byte) month).put((byte) day));
	}

	/** The band's notice switches, as last reported. */
	public NoticeOnOff getNotice() {
		return notice;
	}

	/** The band's units, as last reported or sent. */
	public Units getUnits() {
		return units;
	}

	public void setUint(int mode, int stride, int language, int timeFormat) {
		units = new Units(mode, stride, language);
		BleSharedPreferences.getInstance().setUnits(units);
		send(frame(0x03, 0x02, 4).put((byte) mode).put((byte) stride).put((byte) language).put((byte) timeFormat));
	}

	/** Alerts the band of an incoming call; number may be null when the phone gives none. */
	public void setCallEvt(String name, String number) {
		byte[] nameBytes = name.getBytes(UTF_8);
		byte[] numberBytes = number == null ? new byte[0] : number.getBytes(UTF_8);
		send(frame(0x05, 0x01, 1 + nameBytes.length + numberBytes.length).put((byte) nameBytes.length)
				.put(nameBytes).put(numberBytes));
	}

	private static ByteBuffer frame(int cmd, int key, int payloadLength) {
		return ByteBuffer.allocate(2 + payloadLength).order(ByteOrder.LITTLE_ENDIAN).put((byte) cmd)
				.put((byte) key);
	}

	private static void send(ByteBuffer frame) {
		BleManager.getInstance().write(frame.array());
	}

	/** A frame from the band, on the main thread. */
	public void onReceive(byte[] value) {
		ByteBuffer frame = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
		try {
			int cmd = u8(frame);
			int key = u8(frame);
			if (cmd == 0x03 && key == 0x81) {
				boolean taken = u8(frame) == 0;
				for (ProtocalCallBack callBack : protocalCallBacks) {
					callBack.setUserInfoReply(taken);
				}
			} else if (cmd == 0x04 && key == 0x81) {
				int result = u8(frame);
				if (bindCodeCallBack == null) {
					return;
				}
				if (result == 0) {
					bindCodeCallBack.bindSuccess();
				} else if (result == 2) {
					bindCodeCallBack.bindAuth();
				} else {
					bindCodeCallBack.bindFail();
				}
			} else if (cmd == 0x07 && key == 0x01) {
				int evtType = u8(frame);
				int evtCode = u8(frame);
				int value1 = u8(frame);
				int value2 = u8(frame);
				for (ProtocalCallBack callBack : protocalCallBacks) {
					callBack.onSysEvt(evtType, evtCode, value1, value2);
				}
			} else if (cmd == 0x08 && key == 0x82) {
				NoticeOnOff newNotice = new NoticeOnOff((u8(frame) & 0x01) != 0);
				Units newUnits = new Units(u8(frame), u8(frame), u8(frame));
				notice = newNotice;
				units = newUnits;
				BleSharedPreferences.getInstance().setNotice(notice);
				BleSharedPreferences.getInstance().setUnits(units);
				if (synConfigCallBack != null) {
					synConfigCallBack.synConfig();
				}
			} else if (cmd == 0x09 && key == 0x01) {
				frame.getShort();
				HealthSport sport = new HealthSport(u8(frame), u8(frame), frame.getInt(), frame.getInt(), frame.getInt());
				for (ProtocalCallBack callBack : protocalCallBacks) {
					callBack.onHealthSport(sport, null);
				}
			} else if (cmd == 0x09 && key == 0x02) {
				frame.getShort();
				HealthHeartRate heartRate = new HealthHeartRate(u8(frame), u8(frame), u8(frame));
				for (ProtocalCallBack callBack : protocalCallBacks) {
					callBack.onHealthHeartRate(heartRate, null);
				}
			} else if (cmd == 0x09 && key == 0x03) {
				frame.getShort();
				healthSleep sleep = new healthSleep(u8(frame), u8(frame), u8(frame), u8(frame), u16(frame),
						u16(frame), u16(frame));
				for (ProtocalCallBack callBack : protocalCallBacks) {
					callBack.onSleepData(sleep, null);
				}
			}
		} catch (BufferUnderflowException e) {
			// a frame shorter than its layout is dropped
		}
	}

	private static int u8(ByteBuffer frame) {
		return frame.get() & 0xff;
	}

	private static int u16(ByteBuffer frame) {
		return frame.getShort() & 0xffff;
	}
}
