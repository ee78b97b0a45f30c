/*
 * Drives a Bluetooth LE blood pressure meter on service 1000, writing commands to characteristic
 * 1001 and receiving notifications on 1002. onServicesDiscovered stores the callback, enables
 * notifications and schedules a time sync after two seconds. handler19 then sends either a time
 * sync or a start-measure command, both built by buildCommand with the current time. In parse, a
 * query reply or response packet asks for a measurement, a result packet is stored and
 * acknowledged with a time sync, and an end packet turns the stored reading into JSON and clears
 * it.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

/**
 * @description 血压计
 *
 */
public class BloodPressureDevice2 extends BaseBluetoothDevice {

    /**
     * 血压仪类型
     */
    public final static int TYPE_BPM = 1;

    /**
     * 血压仪名字
     */
    public final static String BPM_NAME = "Bioland-BPM";

    public static String characteristicUuid = "00001001-0000-1000-8000-00805f9b34fb";
    private static final String SERVICE_UUID = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    private String macAddress;
    protected int measureType = 1;//血压仪:1
    protected String deviceName = BPM_NAME;// 设备名
    private static final byte HEADER = 0x5A;//帧头
    private static final byte MEASURE_CMD = 0x01; //开始测量
    private static final byte TIME_CMD = 0x05; //同步时间
    private static final byte FRAME_LEN = 11;
    /**
     * what 0 sends the time sync and what 1 the start-measure command; both run on the looper of
     * the thread that built this object.
     */
    private final Handler handler19 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                sendTimeSync();//同步时间
            } else if (msg.what == 1) {
                sendStartMeasure();
            }
        }
    };
    private String bloodPressureResult;
    private Time clock = null;

    public BloodPressureDevice2(Context context) {
        this(context, null);
    }

    public BloodPressureDevice2(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        initDeviceInfo();
        setDeviceName(deviceName);
        setDeviceMac(macAddress);
    }

    /**
     * 初始化数据：血压仪
     */
    public void initDeviceInfo(){
        measureType = TYPE_BPM;
        deviceName = BPM_NAME;
    };

    /**
     * Gives "high,low,rate" from the short at bytes 8-9 and bytes 10 and 11, e.g. 8C 00 5A 4B
     * gives "140,90,75". Any type but 1, or a frame of 8 values or fewer, gives null.
     */
    private String parseBloodPressure(int measureType, int[] data) {
        if( measureType == TYPE_BPM && data.length > 8 ){
            String bpm = (int)readShort(data, 8) + "," + data[10] + "," + data[11];
            return bpm;
        }
        return null;
    }

    // 按低字节在前读取两个字节
    private short readShort(int[] bytes, int shift) {
        String data1 = Integer.toHexString(bytes[shift + 1]);
        String data2 = Integer.toHexString(bytes[shift]);
        return (short) (((Integer.parseInt(data1, 16)) << 8) | ((Integer.parseInt(data2, 16)) & 0xff));
    }

    // 帧头、长度、命令、当前时间，第8字节为校验和
    private byte[] buildCommand(byte header, byte type,byte measureCmd) {
        byte[] dates = new byte[type];
        clock = new Time();
        clock.setToNow();
        dates[0] = header;
        dates[1] = type;
        dates[2] = measureCmd;
        dates[3] = (byte) (clock.year-2000);
        dates[4] = (byte) (clock.month+1);
        dates[5] = (byte) clock.monthDay;
        dates[6] = (byte) clock.hour;
        dates[7] = (byte) clock.minute;
        byte checksum = 0;
        for (int i = 0; i < dates.length - 2; i++) {
            checksum += dates[i];
        }
        dates[8] =  checksum;
        dates[9] =  0x00;
        return dates;
    }

    private void sendTimeSync(){
        byte[] timeCmd = buildCommand(HEADER, FRAME_LEN, TIME_CMD);
        writeDataToCharacteristic(deviceCallback,timeCmd);
    }

    /**
     * Same frame as the time sync but with command 0x01, so it also carries the current time.
     */
    private void sendStartMeasure(){
        byte[] timeCmd = buildCommand(HEADER, FRAME_LEN, MEASURE_CMD);
        writeDataToCharacteristic(deviceCallback,timeCmd);
    }

    @Override
    public void onServicesDiscovered(DataCallback deviceCallback) {
        // Stored first, since both handler messages write through this field.
        this.deviceCallback = deviceCallback;
        Logger.error(tag,"发现服务回调");
        super.enableNotificationOfCharacteristic(deviceCallback, SERVICE_UUID, NOTIFY_UUID);
        handler19.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
        super.enableNotificationOfCharacteristic(deviceCallback, SERVICE_UUID,
                NOTIFY_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
    }

    @Override
    public void readDataFromCharacteristic(DataCallback deviceCallback) {
        super.readDataFromCharacteristic(deviceCallback, SERVICE_UUID, characteristicUuid);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] data) {
        super.writeDataToCharacteristic(deviceCallback, SERVICE_UUID,
                characteristicUuid, data);
    }

    @Override
    public void readDataFromDescriptor(DataCallback deviceCallback) {
    }

    @Override
    public void writeDataToDescriptor(DataCallback deviceCallback, byte[] data) {
    }

    @Override
    public String parse(int type, String dataString) {
        JSONObject dataJson = new JSONObject();
        int data[] = null;
        switch (type) {
            case 4:
                String[] stringArray = dataString.split(" ");
                data = new int[stringArray.length];
                for (int i = 0; i < stringArray.length; i++) {
                    data[i] = Integer.parseInt(stringArray[i], 16);
                }
                break;
            default:
                break;
        }
        if (data == null) {
            return null;
        }
        if(data[0]==0x55){
            //查询包
            if(data.length>=10&&data[1]==0x10&&data[2]==0x00){
                //查询包为设备回复的第一个包
                measureType = data[5];
                // The query reply sets measureType from byte 5 and requests a measurement; if byte
                // 5 is not 1, the branch below is skipped and frames return null until another
                // query reply sets 1.
                handler19.sendEmptyMessage(1);
            }
            //血压仪
            if(measureType == TYPE_BPM){
                if(data.length==6&&data[1]==0x06){
                    // A six-value frame with byte 1 equal to 6 and byte 2 of 1 asks for the
                    // measurement again; byte 2 of 4 reports the stored reading.
                    if(data[2]==0x01){
                        //响应数据包
                        handler19.sendEmptyMessage(1);
                    }else if(data[2]==0x04){
                        //结束数据包
                        Log.e(tag,"我收到结束的包了:"+bloodPressureResult);
                        if (bloodPressureResult == null) {
                            return null;
                        }
                        String[] xuelv = bloodPressureResult.split(",");
                        // Cleared here so each reading is reported once; a second end packet finds
                        // null and returns null.
                        bloodPressureResult = null;
                        try {
                            dataJson.put("deviceType", 3);//血压仪类型
                            dataJson.put("gaoya", xuelv[0]);//高压
                            dataJson.put("diya", xuelv[1]);//低压
                            dataJson.put("xinlv", xuelv[2]);//心率
                            return dataJson.toString();
                        } catch (JSONException e) {
                            return null;
                        }
                    }
                }else if(data.length>=13&&data[1]==15&&data[2]==3){
                    //血压结果数据包
                    bloodPressureResult = parseBloodPressure(measureType, data);
                    Logger.error(tag, "parse" + "------data=" + dataString);
                    // A result frame only stores the reading and returns null after acknowledging
                    // it; the JSON comes with the end packet.
                    handler19.sendEmptyMessage(0);
                }
            }
        }
        return null;
    }
}
