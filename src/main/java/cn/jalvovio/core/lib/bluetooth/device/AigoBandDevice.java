/*
 * Drives a band over a GATT service with fixed UUIDs. Once services are discovered, it stores the
 * callback, switches on notifications, then writes three 20-byte command packets whose first byte
 * names the command: 0x01 time, 0x02 user profile, 0x03 data request. parse takes a reply as
 * space-separated hex text. For data type 4 with a leading "03", it decodes little-endian counters
 * and reports two JSON objects through the stored callback. Writes and notifications go to the
 * base class's UUID-taking methods, and readDataFromCharacteristic, readDataFromDescriptor and
 * writeDataToDescriptor do nothing.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

public class AigoBandDevice extends BaseBluetoothDevice {

    /**
     * Every write from this class targets writeCharUuid under serviceUuid, and notifications are
     * enabled on notifyCharUuid through descriptorUuid.
     */
    private static final String serviceUuid = "000056ff-0000-1000-8000-00805f9b34fb";
    private static final String writeCharUuid = "000033f3-0000-1000-8000-00805f9b34fb";
    private static final String notifyCharUuid = "000033f4-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";



    private String deviceName = "AIGO";
    private String deviceMac = "";



    public AigoBandDevice(Context context) {
        this(context, null);
    }

    public AigoBandDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);
    }

    private static byte intToByte(int number)
    {
        return (byte)Integer.parseInt(Integer.toHexString(number),16);
    }

    /**
     * The decimal text is parsed, turned into hex and parsed back with radix 16, so the int is
     * unchanged and the byte is its low eight bits; "175" gives 0xAF, which Java holds as -81.
     */
    private static byte decimalToBcd(String decimal) {
        return (byte) Integer.parseInt(Integer.toHexString(Integer.parseInt(decimal)),16);
    }

    /**
     * Takes two hex digits; values from 0x80 up wrap to negative bytes, so "ff" becomes -1.
     */
    private static byte hexToByte(String hex) {
        return (byte) Integer.parseInt(hex,16);
    }




    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
        super.enableNotificationOfCharacteristic(deviceCallback, serviceUuid, notifyCharUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
        super.enableNotificationOfDescriptor(deviceCallback, serviceUuid, notifyCharUuid, descriptorUuid);
    }


    /**
     * A 20-byte packet that is all zeros except command byte 0x03.
     */
    public byte[] getAllData(){
        byte[] data = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        data[0] = 0x03;
        return data;
    }

    @Override
    public void onServicesDiscovered(final DataCallback deviceCallback) {
        // Stored first because parse reports through this field. Notifications are switched on
        // first: the base queues them a second later, so the writes are posted with the same delay
        // after them, and the band's reply comes with notifications on. Sends time (0x01), then
        // profile (0x02), then the data request (0x03). userInfo must already be set.
        this.deviceCallback = deviceCallback;
        enableNotificationOfCharacteristic(deviceCallback);
        enableNotificationOfDescriptor(deviceCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeDataToCharacteristic(deviceCallback, setAigoTime());
                writeDataToCharacteristic(deviceCallback, setAigoInfo(userInfo.getSex(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight()));
                writeDataToCharacteristic(deviceCallback, getAllData());
            }
        }, 1000);
    }

    // 解析返回数据
    @Override
    public String parse(int dataType, String data) {
        JSONObject jb = new JSONObject();

        // Only data type 4 is decoded; any other type reports nothing and returns null.
        switch(dataType){
            case 4:
                //解析返回步数
                String[] splitData = data.split(" ");
                // Each counter is stored little-endian, so the tokens are joined highest byte
                // first before parsing as hex; the packet must have at least 20 tokens or indexing
                // fails.
                if(splitData[0].equals("03")){
                    // Tokens 5 to 8 of "10 27 00 00" join as "00002710", giving 10000 steps.
                    int step = Integer.parseInt(splitData[8]+splitData[7]+splitData[6]+splitData[5],16);
                    int dist =Integer.parseInt(splitData[12]+splitData[11]+splitData[10]+splitData[9],16);
                    int calorie = Integer.parseInt(splitData[16]+splitData[15]+splitData[14]+splitData[13],16);
                    // Sport time uses only three bytes, tokens 17 to 19.
                    int sportime =Integer.parseInt(splitData[19]+splitData[18]+splitData[17],16);
                    try {
                        jb.put("deviceType",1);
                        jb.put("step",step);
                        // US symbols fix the decimal point, so 250 is sent as "250.0" whatever the
                        // device locale.
                        jb.put("calorie",new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(calorie));
                        jb.put("dist",dist);

                        deviceCallback.onParseCallback(0, jb.toString(), true);

                        Logger.e(tag, jb.toString());

                        // The same object is reused, so the second report keeps step, calorie and
                        // dist and only has deviceType changed to 2 plus the sleep fields added.
                        jb.put("deviceType",2);
                        jb.put("deepSleep",0);
                        jb.put("lightSleep",0);
                        jb.put("effectDuration",0);
                        jb.put("duration",sportime);
                        jb.put("takeOff",0);
                        deviceCallback.onParseCallback(0, jb.toString(), true);
                        Logger.e(tag, jb.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default :
                break;
        }
        // Results travel only through deviceCallback; the return value is always null.
        return null;
    }

    //设置时间戳 需要int类型4个字节
    public byte[] setAigoTime(){
        byte[] data = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        data[0] = 0x01;
        // Unix seconds plus 8*60*60 = 28800 seconds, written as lower-case hex; the substrings
        // below need exactly eight hex digits, which holds while the value is at least 0x10000000.
        String timestamp=Integer.toHexString((int) (System.currentTimeMillis()/1000+8*60*60));
        // Bytes go out lowest first: "5f5e1000" yields data[1..4] = 0x00, 0x10, 0x5e, 0x5f.
        data[1] = hexToByte(timestamp.substring(6,8));
        data[2] = hexToByte(timestamp.substring(4,6));
        data[3] = hexToByte(timestamp.substring(2,4));
        data[4] = hexToByte(timestamp.substring(0,2));
        return data;
    }

    /*设置用户信息
    param0 性别
    param1 年龄
    param2 身高
    param3 体重
    */
    public byte[] setAigoInfo(int sex,int age,int high,int weight){
        byte[] data = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        data[0] = 0x02;
        // sex 1 adds 128, setting the top bit, so age 30 becomes 158 (0x9E); a sex other than 0 or
        // 1 leaves data[1] at zero.
        if(sex == 0){
            data[1] =  decimalToBcd(age+"");
        }else if (sex == 1){
            data[1] =  decimalToBcd(age+128+"");
        }
        // Height and weight keep only their low eight bits, so a height of 175 becomes 0xAF.
        data[2] = decimalToBcd(high+"");
        data[3] = decimalToBcd(weight+"");
        return data;
    }

    /**
     * No-op: replies arrive through notifications instead.
     */
    @Override
    public void readDataFromCharacteristic(DataCallback deviceCallback) {
    }

    @Override
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] value) {
        super.writeDataToCharacteristic(deviceCallback, serviceUuid, writeCharUuid, value);
    }

    @Override
    public void readDataFromDescriptor(DataCallback deviceCallback) {

    }

    @Override
    public void writeDataToDescriptor(DataCallback deviceCallback, byte[] value) {
    }
}
