/*
 * Drives a sleep-monitoring Bluetooth device by turning API calls into numbered device commands
 * and reporting results through dataCallback. Each public async method first checks Bluetooth
 * state with its own callback type, then runs requestDevice on the shared executor and posts a
 * CallbackData tagged with that same type; the Syn variants block the caller instead. Incoming
 * bytes reach handleData, which assembles frames in the shared parser and either reports
 * unsolicited sleep status or hands replies to frameQueue. History download chains loadSummaries,
 * then loadDetail for each summary, then analysis. A single instance is kept in a static field
 * until release clears it.
 */
package com.pelrerex.sdk.core.sleepdot;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.api.BreathDeviceApi;
import com.pelrerex.sdk.api.ResultCallback;
import com.pelrerex.sdk.core.sleepdot.analysis.AnalysisBuilder;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.base.DataPacket;
import com.pelrerex.sdk.manager.base.BaseDeviceManager;
import com.pelrerex.sdk.util.Logger;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SleepDotManager extends BaseDeviceManager implements BreathDeviceApi {
	// 设备协议解析对象
	private SleepDotFrame parser = new SleepDotFrame();
	/**
	 * Set lazily by getInstance and cleared by release, so the next getInstance after release
	 * builds a new manager.
	 */
	private static SleepDotManager instance;

	protected SleepDotManager(Context context) {
		super(context);
	}

	/**
	 * 根据startTime获取历史记录明细数据
	 */
	private Detail loadDetail(int start, int count) {
		// Returns null if not connected, if count is negative or if any page request fails, so
		// callers get either every page or nothing.
		if (!isConnected()) {
			return null;
		}
		if (count < 0) {
			return null;
		}

		// Reads the records in pages of up to 100 with command 81. For count 250: m is 2 and n is
		// 50, so three requests start at indexes 0, 100 and 200 with sizes 100, 100 and 50.
		int pageSize = 100;
		int m = count / pageSize;
		int n = count % pageSize;
		int[] feature1 = new int[count];
		int[] feature2 = new int[count];
		int[] status = new int[count];
		int[] eHumidity = new int[count];
		int[] eTemp = new int[count];

		int pageCount = m;
		for (int i = 0; i <= pageCount; i++) {
			int startIdx = i * pageSize;
			if (i == pageCount && n != 0) {
				pageSize = n;
			}

			SleepDotFrame.TimestampedRecord tp = new SleepDotFrame.TimestampedRecord(start, (short) (startIdx & 0xffff), (byte) (pageSize & 0xff));
			CallbackData cd = requestDevice((byte) 81, tp);

			if (cd != null && cd.getStatus() == 0) {
				SleepDotFrame.HistoryDetailQueryRsp queryRsp = (SleepDotFrame.HistoryDetailQueryRsp) cd.getResult();
				SleepDotFrame.HistoryDetailItem[] details = (SleepDotFrame.HistoryDetailItem[]) queryRsp.records;
				if (details != null) {
					// Bounding by count - startIdx keeps writes inside the arrays even if the
					// device returns more records than the page asked for.
					for (int j = 0, size = Math.min(details.length, count - startIdx); j < size; j++) {
						SleepDotFrame.HistoryDetailItem detailItem = details[j];
						feature1[startIdx + j] = detailItem.firstChar;
						feature2[startIdx + j] = detailItem.secondChar;
						status[startIdx + j] = detailItem.flags;

						// Only the 502T device type has the extended record; its status and mode
						// fields go into eHumidity and eTemp, which otherwise stay all zeros.
						if (getDeviceType() == DeviceType.DEVICE_TYPE_SLEEPDOT_502T) {
							SleepDotFrame.HistoryDetailRecord502T detailRoot = (SleepDotFrame.HistoryDetailRecord502T) detailItem;
							eHumidity[startIdx + j] = detailRoot.status;
							eTemp[startIdx + j] = detailRoot.mode;
						}
					}
				}
			} else {
				return null;
			}

		}

		Detail detail = new Detail();
		detail.setFeature1(feature1);
		detail.setFeature2(feature2);
		detail.setStatusFlag(status);

		detail.seteHumidity(eHumidity);
		detail.seteTemp(eTemp);
		return detail;
	}

	private CallbackData requestUserConfig(int userConfig) {
		return requestDevice((byte) 32, new SleepDotFrame.SingleIntCommand(userConfig), false);
	}

	/**
	 * 查询历史记录
	 */
	private List<Summary> loadSummaries(int start, int end) {
		if (!isConnected())
			return null;

		SleepDotFrame.TimeRangeBody req = new SleepDotFrame.TimeRangeBody(start, end);
		CallbackData cd = null;
		int sleepflag = 500;
		// Makes up to six attempts with command 80, sleeping 500 ms after each failure, so a
		// failed query takes about three seconds.
		for (int i = 0; i < 6; i++) {
			cd = requestDevice((byte) 80, req);
			if (cd.isSuccess()) {
				break;// 如果命令执行成功,跳出循环
			}
			SystemClock.sleep(sleepflag);// 休眠一段再继续执行命令
		}

		// Null means the query failed, while an empty list means it succeeded with nothing to
		// report; downHistory relies on this difference.
		if (cd.isSuccess()) {
			List<Summary> ss = new ArrayList<Summary>();
			SleepDotFrame.HistoryQueryRsp rsp = (SleepDotFrame.HistoryQueryRsp) cd.getResult();
			if (rsp == null) {
				return ss;
			}
			SleepDotFrame.HistorySummary[] historys = (SleepDotFrame.HistorySummary[]) rsp.records;
			// Keeps only sessions that started within the last 360 days: 360 * 24 * 60 * 60 is
			// 31,104,000 seconds, compared against the current Unix time in seconds.
			int duration = 360 * 24 * 60 * 60;
			int curTime = (int) (System.currentTimeMillis() / 1000);
			if (historys != null) {
				for (int i = 0; i < historys.length; i++) {
					if (historys[i].startTime >= curTime - duration) {
						Summary temp = new Summary();
						temp.setStartTime(historys[i].startTime);
						temp.setRecordCount(historys[i].recordCount);
						temp.setStopMode(historys[i].stopMode);
						ss.add(temp);
					}
				}
			}
			return ss;
		} else {
			return null;
		}
	}

	/*
	 * 同步时间
	 */
	private void syncTime() {
		// Sends command 16 with Unix time in seconds and the raw zone offset in seconds, so UTC+8
		// gives 28800. getRawOffset leaves out daylight saving, and the reply is ignored.
		long currentTime = System.currentTimeMillis();
		int time = (int) (currentTime / 1000);
		int timezone = TimeZone.getDefault().getRawOffset() / 1000;
		SleepDotFrame.ParamsPacket pp = new SleepDotFrame.ParamsPacket(time, timezone, (byte) 0, 0);
		requestDevice((byte) 16, pp, false);
	}

	private SleepDotFrame.DeviceInfo2 readDeviceInfo() {
		// Stays null when not connected or when command 17 fails; login treats null as a failed
		// login.
		SleepDotFrame.DeviceInfo2 detail = null;
		if (isConnected()) {
			SleepDotFrame.DeviceInfoRsp rsp = null;
			CallbackData cd = requestDevice((byte) 17, false);
			if (cd.isSuccess()) {
				rsp = (SleepDotFrame.DeviceInfoRsp) cd.getResult();
				detail = rsp.detail;
			}
		}

		return detail;
	}
	
	public static synchronized SleepDotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SleepDotManager(context);
		}
		return instance;
	}

	/**
	 * 组装需要发送给设备的数据包
	 */
	@Override
	public DataPacket buildDataPacket(byte cmd, byte b, DataPacket.Body dataBody) {
		DataPacket.Sequencer sequencer = null;
		byte senquence = sequencer.getSenquence();
		SleepDotFrame frame = new SleepDotFrame();
		frame.payload = new SleepDotFrame.MessageBodyParser(b, dataBody);
		frame.fill(cmd, senquence);
		return frame;
	}

	@Override
	public void collectStart(int selTab) {
		CallbackData<Boolean> cd = new CallbackData<Boolean>();
		cd.setCallbackType((short) 2003);
		cd.setStatus(0);
		dataCallback(cd);
	}

	@Override
	public boolean collectStartSyn() {
		return true;
	}

	@Override
	public void collectStatusGet(final int selTab) {
		if (!checkBluetoothState((short) 2002)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Command 66; on success the reply object is replaced by its subCode, so listeners
				// receive only that value.
				CallbackData callbackData = requestDevice((byte) 66, selTab);
				callbackData.setCallbackType((short) 2002);
				if (callbackData.isSuccess()) {
					callbackData.setResult(((SleepDotFrame.StatusInfoRsp) callbackData.getResult()).subCode);
				}
				dataCallback(callbackData);
			}
		});
	}

	@Override
	public void collectStop(final int selTab) {
		if (!checkBluetoothState((short) 2004)) {
			return;
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 48, selTab);
				cd.setCallbackType((short) 2004);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean collectStopSyn() {
		// Blocks the calling thread for command 48 and reduces the reply to success or failure.
		CallbackData cd = requestDevice((byte) 48);
		if (cd.isSuccess()) {
			return true;
		}
		return false;
	}

	public void downHistory(final int startTime, final int endTime) {
		if (!checkBluetoothState((short) 2013)) {
			return;
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Summaries are fetched first; a null list gives status 1, and otherwise each
				// session's detail is read in turn and analysed. A session whose detail read fails
				// is still added, with a null detail.
				List<Summary> summaryList = loadSummaries(startTime, endTime);
				int total = (summaryList == null ? -1 : summaryList.size());

				CallbackData cd = new CallbackData();
				cd.setCallbackType((short) 2013);
				if (total == -1)
					cd.setStatus(1);
				else {
					cd.setStatus(0);
					List<HistoryData> result = new ArrayList<HistoryData>();
					int size = total;
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							HistoryData historyData = new HistoryData();
							Summary summary = summaryList.get(i);
							Detail detail = loadDetail(summary.getStartTime(), summary.getRecordCount());
							historyData.setSummary(summary);
							historyData.setDetail(detail);
							historyData.setAnaly(AnalysisBuilder.analysData(historyData));
							result.add(historyData);
						}
					}
					cd.setResult(result);
				}
				dataCallback(cd);
			}
		});
	}

	@Override
	public void electrGet(final int selTab) {
		if (!checkBluetoothState((short) 2008)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Command 64; on success listeners receive only batteryPercent instead of the
				// whole reply.
				CallbackData callbackData = requestDevice((byte) 64, selTab);
				callbackData.setCallbackType((short) 2008);
				if (callbackData.isSuccess()) {
					callbackData.setResult(((SleepDotFrame.DevicePowerRsp) callbackData.getResult()).batteryPercent);
				}
				dataCallback(callbackData);
			}
		});
	}

	@Override
	public void getDeviceInfo(int selTab, ResultCallback callback) {
	}

	@Override
	public void getDeviceVersion(final int sel) {
		if (!checkBluetoothState((short) 1001)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Command 18; on success the result becomes the reply's version field.
				CallbackData callbackData = requestDevice((byte) 18, false, sel);
				callbackData.setCallbackType((short) 1001);
				if (callbackData.isSuccess()) {
					callbackData.setResult(((SleepDotFrame.VersionRsp) callbackData.getResult()).version);
				}
				dataCallback(callbackData);
			}
		});
	}

	@Override
	public void handleData(final byte[] value) {
		// Bytes are appended one by one, and after each byte the last four are compared with the
		// end marker, so a frame may arrive split across several handleData calls or several
		// frames may arrive in one call.
		for (int i = 0; i < value.length; i++) {
			parser.data.put(value[i]);
			if (parser.data.position() >= 4) {
				int curIdx = parser.data.position();
				int tag = parser.data.getInt(curIdx - 4);
				// frame end marker
				if (tag == 0x245F402D) {
					((Buffer) parser.data).limit(curIdx);
					boolean checkFlag = parser.check();
					if (checkFlag) {
						boolean result = parser.parse(parser.data);
						if (result) {
							// Command 65 from the device is reported straight to listeners as
							// callback type 2001, the same type sleepStatusGet uses, so listeners
							// must accept it without a request.
							if (parser.payload.command == 65) {
								CallbackData callbackData = new CallbackData();
								callbackData.setStatus(0);
								callbackData.setCallbackType((short) 2001);
								SleepDotFrame.SleepStatusRsp rsp1 = (SleepDotFrame.SleepStatusRsp) parser.payload.body;
								SleepStatus status = new SleepStatus();
								status.setSleepStatus(rsp1.sleepStatus);
								status.setWakeupStatus(rsp1.wakeupStatus);
								callbackData.setResult(status);
								dataCallback(callbackData);
							}

							// Replies with header command 3 go to frameQueue under their
							// subCommand, where a waiting request can pick them up.
							if (parser.header.command == 3) {
								frameQueue.offer(parser, parser.header.subCommand);
							}
						}
					}

					// The parser is replaced whether or not check and parse succeeded, so a bad
					// frame is dropped and the next frame starts empty.
					parser = new SleepDotFrame();
					parser.header = new SleepDotFrame.SleepDotHeader();
				}
			}
		}
	}

	@Override
	public void login(final String uid, final int status) {
		// A status of zero or less fails at once with callback type 1000 and status 1, before
		// Bluetooth is checked.
		if (status <= 0) {
			CallbackData cd = new CallbackData<Boolean>();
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
				// Waits one second, then tries command 32 up to six times with no pause between
				// attempts.
				SystemClock.sleep(1000);
				CallbackData callbackData = null;
				for (int i = 0; i < 6; i++) {
					callbackData = requestUserConfig(status);
					Logger.log(deviceName + " setUserCfg i:" + i + ",data:" + callbackData);
					if (callbackData.isSuccess()) {
						break;
					}
				}
				callbackData.setCallbackType((short) 1000);
				// Only after the user config is accepted does it sync the clock and read device
				// info; a login counts as successful only if device info also comes back.
				if (callbackData.isSuccess()) {
					syncTime();
					SleepDotFrame.DeviceInfo2 detail = readDeviceInfo();
					if (detail != null) {
						LoginBean bean = new LoginBean();
						bean.setDeviceId(detail.code);
						bean.setHardwareVersion(String.valueOf(detail.secondValue));
						callbackData.setResult(bean);
					} else {
						callbackData.setStatus(1);
					}
					dataCallback(callbackData);
				} else {
					callbackData.setStatus(1);
					dataCallback(callbackData);
					// A failed config request also disconnects, so the caller must connect again
					// before retrying.
					disconnect(false);
				}
			}
		});
	}

	@Override
	public void realDataStopView(int selTab) {
	}

	@Override
	public boolean realDataStopViewSyn() {
		return true;
	}

	@Override
	public void realDataView(int selTab) {
	}

	@Override
	public boolean realDataViewSyn() {
		return true;
	}

	@Override
	public void release() {
		super.release();
		instance = null;
	}

	@Override
	public void sendUpdateDetail(final DataPacket.UpdateDetailPacket packet, final int selTab) {
		if (!checkBluetoothState((short) 1005)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean flag = sendUpdateDetailSync(packet, selTab);
				CallbackData cd = new CallbackData();
				cd.setCallbackType((short) 1005);
				cd.setStatus(!flag ? 1 : 0);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean sendUpdateDetailSync(DataPacket.UpdateDetailPacket packet, final int selTab) {
		if (!isConnected())
			return false;
		else {
			CallbackData cd = null;
			int sleepflag = 500;
			// Up to six tries of command 82 or 83, sleeping 500 ms after each failure; it returns
			// on the first success.
			for (int i = 0; i < 6; i++) {
				cd = requestDevice((byte) 83, packet, selTab);
				Logger.log(deviceName + " sendUpdateDetailSync i:" + i + ",cd:" + cd);
				if (cd.isSuccess()) {
					return true;
				} else
					SystemClock.sleep(sleepflag);
			}

			return false;
		}
	}

	@Override
	public void sendUpdateSummary(final DataPacket.UpdateSummaryPacket packet, final int selTab) {
		if (!checkBluetoothState((short) 1004)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean flag = sendUpdateSummarySync(packet, selTab);
				CallbackData cd = new CallbackData();
				cd.setCallbackType((short) 1004);
				cd.setStatus(!flag ? 1 : 0);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean sendUpdateSummarySync(DataPacket.UpdateSummaryPacket packet, final int selTab) {
		if (!isConnected())
			return false;
		else {
			CallbackData cd = null;
			int sleepflag = 500;
			for (int i = 0; i < 6; i++) {
				cd = requestDevice((byte) 82, packet, selTab);
				if (cd.isSuccess()) {
					break;// 如果命令执行成功,跳出循环
				}
				SystemClock.sleep(sleepflag);// 休眠一段再继续执行命令
			}
			if (cd.isSuccess()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public void setAutoStart(final int hour, final int minute, final int sensitity, final int selTab) {
		if (!checkBluetoothState((short) 2000)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// All seven flag bits from bit0 to bit6 are set.
				SleepDotFrame.StatusFlags flags = new SleepDotFrame.StatusFlags();
				flags.bit0 = true;
				flags.bit1 = true;
				flags.bit2 = true;
				flags.bit3 = true;
				flags.bit4 = true;
				flags.bit5 = true;
				flags.bit6 = true;
				// shift the start back by one hour and 30 minutes
				int min = 30;
				int validMin = minute - min;
				int validHour = hour - 1;
				// sensitity plus 90 is sent as a 16-bit value, so only its low 16 bits reach the
				// device.
				int currentTime = sensitity + 90;
				if (validMin < 0) {
					validMin = validMin + 60;
					validHour -= 1;
				}
				if (validHour < 0) {
					validHour = validHour + 24;
				}
				SleepDotFrame.SettingsBlock block = new SleepDotFrame.SettingsBlock((byte) (validHour & 0xff), (byte) (validMin & 0xff), (short) (currentTime & 0xffff), flags);
				SleepDotFrame.ChainedCommand cmd = new SleepDotFrame.ChainedCommand(block);
				CallbackData callbackData = requestDevice((byte) 33, cmd, selTab);
				callbackData.setCallbackType((short) 2000);
				dataCallback(callbackData);
			}
		});
	}

	public void sleepStatusGet(final int selTab) {
		if (!checkBluetoothState((short) 2001)) {
			return;
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Command 65 asked for directly; handleData can also deliver the same sleep status
				// unsolicited under type 2001.
				CallbackData callbackData = requestDevice((byte) 65, false, selTab);
				callbackData.setCallbackType((short) 2001);
				if (callbackData.isSuccess()) {
					SleepDotFrame.SleepStatusRsp rsp1 = (SleepDotFrame.SleepStatusRsp) callbackData.getResult();
					SleepStatus result = new SleepStatus();
					result.setSleepStatus(rsp1.sleepStatus);
					result.setWakeupStatus(rsp1.wakeupStatus);
					callbackData.setResult(result);
				}
				dataCallback(callbackData);
			}
		});
	}

	@Override
	public void startSeeRawData(int selTab) {
	}

	@Override
	public void stopSeeRawData(int selTab) {
	}

}
