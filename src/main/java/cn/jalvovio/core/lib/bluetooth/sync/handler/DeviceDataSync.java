/*
 * Runs a step-by-step exchange with a device that reports SpO2, pulse rate and pedometer data.
 * Each incoming byte chunk goes to DevicePackManager.arrangeMessage, and the code it returns picks
 * the next command, which a new thread writes to the output stream after a 500 ms pause. The order
 * is time correction, pedometer setup, SpO2 download, daily pedometer download, then minute
 * pedometer download. Status strings and recordText build up along the way and are posted as
 * EventBus MessageEvents at the end. The last SpO2 record is also sent as JSON to the
 * DataCallback, if one is set.
 */
package cn.jalvovio.core.lib.bluetooth.sync.handler;

import android.os.Environment;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.sync.callback.DataCallback;
import cn.jalvovio.core.lib.bluetooth.sync.callback.MessageEvent;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.contec.cms50dj_jar.DeviceCommand;
import com.contec.cms50dj_jar.DeviceDataPedometerJar;
import com.contec.cms50dj_jar.DevicePackManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataSync {

    private static final String LOG_TAG = "com.testBlueTooth.Mtbuf";

	/**
	 * Parses incoming chunks and holds the parsed SpO2 and pedometer data that write reads back in
	 * codes 5, 12 and 16.
	 */
	private DevicePackManager packManager = new DevicePackManager();
	/**
	 * Cleared on code 1, extended once per SpO2 record on code 5, and placed in the EventBus
	 * messages on codes 16 and 18.
	 */
	private String recordText = "";

	/**
	 * These three status strings stay null until their stage is reached; string concatenation
	 * turns a null into the text "null" in the final message.
	 */
	private String oxygenStatus;
	private String pedometerStatus;
	private String minuteStatus;
	

	/**
	 * Static, so every instance shares one queue; each constructor call replaces it, and all
	 * instances then see the newest queue.
	 */
	public static Vector<Integer> pendingValues;
	public synchronized int Count()
	{
		return pendingValues.size();
	}
	/**
	 * Moves up to a.length values from the head of the queue into a and returns how many were
	 * moved. Example: with the queue [5,6,7], a of length 2 gets 5,6, returns 2 and leaves [7].
	 * With a of length 4, a gets 5,6,7, a[3] is untouched and the call returns 3. An empty queue
	 * returns 0.
	 */
	public synchronized int read(int a[])
	{
		int i,j=0;
		if(a.length<=pendingValues.size())
		{
			for(i=0;i<a.length;i++)
				a[i]=pendingValues.get(i);
			j=a.length;

			// Removing index 0 j times drops exactly the values just copied, oldest first.
			for(int x=0;x<j;x++)
			{
				pendingValues.remove(0);
			}

		}
		else if(a.length>pendingValues.size())
		{
			for(i=0;i<pendingValues.size();i++)
				a[i]=pendingValues.get(i);
			j=pendingValues.size();

			for(int x=0;x<j;x++)
			{
				pendingValues.remove(0);
			}
		}
		return j;
	}

	/**
	 * 将数据保存到本地txt
	 */
	public void saveAsString(String text){
        // Opens the file in append mode, so each call adds text to the end of Cmssxt_Data.txt.
        // Exceptions are printed and swallowed, so the caller gets no signal that the write
        // failed.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/contec";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file + "/" + "Cmssxt_Data.txt", true));
            os.write(text);
            os.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	public DeviceDataSync(){
		pendingValues = new Vector<Integer>();
	}

	int pendingCount =0;

	/**
	 * Both default to 0 and are sent as decimal strings in the code 2 setup command, so
	 * setPersionInfo must run before that code arrives.
	 */
	int deviceNumber = 0;
	int userCode = 0;

	public void setPersionInfo(final int deviceNumber, final int userCode){
		this.deviceNumber = deviceNumber;
		this.userCode = userCode;
	}

	/**
	 * Synchronized, so chunks are handled one at a time. Each command is sent on its own thread
	 * after 500 ms, so write returns before the bytes go out, and failures on those threads are
	 * only printed.
	 */
	public synchronized void write(final byte[] data, final int len, OutputStream out) {
	    // The anonymous threads below capture this final copy of the stream.
	    final OutputStream outputStream = out;
		switch (packManager.arrangeMessage(data, len)) {
		// A new sync begins here: recordText is reset and a time-correction command is sent.
		case 1:
			recordText = "";
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.correctionDateTime());
						Log.i(LOG_TAG, "得到设备号 发送校时命令");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// Time correction succeeded, so the pedometer parameters are sent using deviceNumber,
			// userCode and fixed values.
			case 2:
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.setPedometerInfo(
							deviceNumber + "", userCode + "", 0, 24, 10000, 1, 2));
						//设置计步器参数
						Log.i(LOG_TAG, "对时成功  设置计步器信息");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// Time correction failed; nothing is sent, so the sequence goes no further from this
			// step.
			case 3:
			Log.i(LOG_TAG, "对时间失败");
			break;
			// Codes 8 and 9 both request SpO2 data, so pedometer setup moves on whether it
			// succeeded or failed.
			case 8:
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.getDataFromDevice()); 
						//请求血氧数据
						Log.i(LOG_TAG, "设置计步器 成功  发送 请求血氧数据命令");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;

			case 9:
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.getDataFromDevice());
						Log.i(LOG_TAG, "设置计步器 失败    发送 请求血氧数据命令 ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// No SpO2 data, so the step skips straight to the daily pedometer request.
			case 4:
			oxygenStatus = "血氧无数据"  ;

			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.dayPedometerDataCommand());
						Log.i(LOG_TAG, "血氧无新数据  请求以天为单位的 计步器数据");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			case 5:
			Log.i(LOG_TAG," 整个血氧数据接收完成  发送以天为单位请求数据命令");

			packManager.getDeviceData50dj();
			Log.e("获取当前血氧的数据","" + packManager.getDeviceData50dj());

			for(int i=0;i<packManager.getDeviceData50dj().getmSp02DataList().size();i++){
				// Each SpO2 record is a byte array: indexes 0 to 5 hold the date and time, 6 the
				// SpO2 value and 7 the pulse rate.
				byte year = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[0];
				byte month = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[1];
				byte day = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[2];
				byte hour = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[3];
				byte minute= ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[4];
				byte second = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[5];
				byte oxygen = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[6];
				byte heartRate = ((byte[]) packManager.getDeviceData50dj().getmSp02DataList().get(i))[7];
				// recordText is cleared when a new sync starts, so each EventBus message holds
				// only the records of that sync.
				recordText = recordText+"时间\n"+(int) year+"年"+(int) month+"月"+(int) day+"日"+(int) hour+"时"+(int) minute+"分"+(int) second+"秒"+"\n"+"血氧"+(oxygen & 0xff)+"脉率"+(heartRate & 0xff)+"\n";

				// Only the last record reaches the callback. With 3 records this happens at i ==
				// 2; an empty list sends nothing.
				if(packManager.getDeviceData50dj().getmSp02DataList().size()-1 == i){
					JSONObject json = new JSONObject();
					try {
						json.put("deviceType", 9);
						// oxygen and heartRate are signed bytes, so they are read as unsigned
						// values here.
						json.put("spO2", oxygen & 0xff);
						json.put("heartRate", heartRate & 0xff);
						Logger.error(LOG_TAG, "onResultDataChanged " + json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The callback is optional. After a JSONException, whatever fields were
					// already put are still sent.
					if (dataCallback != null) {
						dataCallback.getData(json.toString());
					}
				}

			}

			oxygenStatus = "血氧有数据"  ;
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.dayPedometerDataCommand());  // 请求以天为单位计步器数据
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;

			// One SpO2 packet has arrived, so its receipt is acknowledged.
			case 6:
				Log.i(LOG_TAG,"一包血氧数据接收完毕 ");

			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.dataUploadSuccessCommand());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// SpO2 download failed; the sequence moves on to daily pedometer data.
			case 7:

			Log.i(LOG_TAG,"血氧数据接收失败  请求以天为单位的 计步器数据");
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.dayPedometerDataCommand());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// Requests the next daily pedometer packet.
			case 11:

			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.dayPedometerDataCommand());
						Log.i(LOG_TAG, "以天为单位计步器 数据上一包上传成功  请求下一包数据 ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;

			// Acknowledges one finished daily pedometer packet.
			case 10:
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						//发送上传完成的命令
						outputStream.write(DeviceCommand.dayPedometerDataSuccessCommand());
						Log.i(LOG_TAG, "以天为单位计步器 数据 一包上传完成  发送上传完成命令");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// The minute-data request thread starts before the daily records below are parsed, so
			// both run at the same time.
			case 12:
				//以天为单位计步器 数据 全部上传成功，那么请求以分钟为单位的数据
			pedometerStatus = "每天计步器有数据，请求数据" ;

			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						//请求以分为单位的数据
						outputStream.write(DeviceCommand.minPedometerDataCommand());
						Log.i(LOG_TAG, "以天为单位计步器 数据  全部   上传成功  请求以分为单位的数据");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

            // 解析并打印每天的计步器数据
			int year ;
			int month ;
			int day ;
			int step ;
			int target ;
			int cardList ;

			DeviceDataPedometerJar m_DeviceDataPedometers = packManager.getM_DeviceDataPedometers();
			for(int i=0;i<m_DeviceDataPedometers.getmPedometerDataDayList().size();i++){
				byte[] record = (byte[]) m_DeviceDataPedometers.getmPedometerDataDayList().get(i);
				year = record[0];
				month = record[1];
				day = record[2];
				// 高低字节按无符号数拼接
				step = ((record[3]&0xff)<<8)|(record[4] &0xff);
				target = ((record[5]&0xff)<<8)|(record[6] &0xff);
				cardList = ((record[7]&0xff)<<8)|(record[8] &0xff);

				Log.e("=======================", "=========================");
				Log.e("请求获取计步时间", "" + year + "年" + month + "月" + day + "日");
				Log.e("每天计步步数", "====步数：" + step);
				Log.e("每天计步目标卡路里", "====目标卡路里：" + target);
				Log.e("每天计步卡路里", "====卡路里：" + cardList);

				Log.e("=======================", "=======================");
			}

			break;
			// Acknowledges one finished minute pedometer packet.
			case 14:
				//发送以分为单位计步器数据 一包上传完成的 命令
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.minPedometerDataSuccessCommand());
						Log.i(LOG_TAG, "以 分 为单位 计步器数据 一包上传完成 发送上传完成命令");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// Daily pedometer download failed; the sequence moves on to minute data.
			case 13:
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						outputStream.write(DeviceCommand.minPedometerDataCommand());
						Log.i(LOG_TAG, " 以天为单位计步器 数据上传失败 请求以分为单位的数据");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			// Requests the next minute pedometer packet.
			case 15:

			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						//发送请求下一包的命令
						outputStream.write(DeviceCommand.minPedometerDataCommand());
						Log.i(LOG_TAG, "以分为单位计步器 数据 一包上传完成  发送请求下一包的命令");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			case 16:

            minuteStatus = "每五分钟有数据，请求数据"  ;
            //以分为单位计步器数据全部上传成功   显示对时成功
            packManager.getM_DeviceDataPedometers().getmPedometerDataMinList();

            // The summary holds recordText twice, once after oxygenStatus and once before the
            // delete notice.
            EventBus.getDefault().post(new MessageEvent("对时成功\n"+oxygenStatus+recordText+pedometerStatus+minuteStatus+"数据请求完成\n"+recordText+"进行删除数据"));

            // 对压入的数据进行解析
            packManager.getM_DeviceDataPedometers().getMinString(data);
			
			break;
			// No daily pedometer data, so the step moves straight to the minute request.
			case 17:

            pedometerStatus = "全天计步器无数据"  ;
			Log.i(LOG_TAG, " 以天为单位 计步器无新数据    请求以分为单位的数据");
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						//请求以分为单位的数据
						outputStream.write(DeviceCommand.minPedometerDataCommand());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			break;
			case 18:
			/**
			 * 对时，血氧，计步，数据解析完成，删除数据
			 */

            minuteStatus = "全天每五分钟无数据"  ;

            // Only when all three stages reported no data does the message leave out the delete
            // notice.
            if(oxygenStatus == "血氧无数据" && pedometerStatus == "全天计步器无数据" && minuteStatus == "全天每五分钟无数据"){
                EventBus.getDefault().post(new MessageEvent("对时成功\n" + oxygenStatus + recordText + pedometerStatus + minuteStatus + "\n"));
            }
            else{
                EventBus.getDefault().post(new MessageEvent("对时成功\n" + oxygenStatus + recordText + pedometerStatus + minuteStatus + "\n" + "进行删除数据"));
            }
			Log.i(LOG_TAG, " 以分为单位 计步器无新数据   ");
			break;
			// Minute download failure is only logged; no further command is sent.
			case 19:

			Log.i(LOG_TAG, " 以分为单位 计步器数据上传失败   ");

			break;
			// Requests the next SpO2 packet with the same command used for the first request.
			case 20:

            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                        Log.i(LOG_TAG, " 请求下一包血氧数据   ");
                        outputStream.write(DeviceCommand.getDataFromDevice());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

			break;
			// Any other code is ignored and sends nothing.
			default: {
			break;
			}
		}
	}

    /**
     * Stays null until setmDataCallBack runs; code 5 checks for this before calling it.
     */
    private DataCallback dataCallback;
    public void setmDataCallBack(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

}
