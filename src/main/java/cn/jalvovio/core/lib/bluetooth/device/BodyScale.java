/*
 * Drives a BLE scale over fixed 8-byte command frames. After service discovery it enables
 * notifications on two services and, once per instance, starts a thread that writes five setup
 * frames 200 ms apart (unit, status, person info, date, time) through the BleDeviceManager
 * singleton. Every outgoing frame has the layout: header, user id, command code, three payload
 * bytes, end flag, and a checksum from getByte7. Function-4 notifications are parsed token by
 * token into the shared resultJson. Live and settled weights are reported at once, while
 * body-composition values accumulate until a full set is present and are then returned together.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.BleDeviceManager;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

public class BodyScale extends BaseBleDevice {

    public BodyScale(Context context) {
        this(context, null);
    }

    public BodyScale(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        // Both names are passed in turn; their field initializers have already run because
        // instance initializers execute after super returns.
        super.setDeviceName(primaryDeviceName);
        super.setDeviceName(secondaryDeviceName);
    }

    //protocol
    public static final String DATA_SERVICE_UUID = "D618D000-6000-1000-8000-000000000000";
    private static final String SERVICE_FFB0_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb";
    private static final String CONFIG_CHAR_UUID_1 = "D618D001-6000-1000-8000-000000000000";
    private static final String NOTIFY_CHAR_UUID_2 = "D618D002-6000-1000-8000-000000000000";
    private static final String WRITE_CHAR_FFB1_UUID = "0000ffb1-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_CHAR_FFB2_UUID = "0000ffb2-0000-1000-8000-00805f9b34fb";

    private static final String CHAR_FFB3_UUID = "0000ffb3-0000-1000-8000-00805f9b34fb";
    private static final String USER_DESCRIPTION_UUID = "00002901-0000-1000-8000-00805f9b34fb";

    private static final String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String CLIENT_CONFIG_DESCRIPTOR_UUID_ALT = "00002902-0000-1000-8000-00805f9b34fb";

    //protocol
    public static final byte FRAME_HEADER = (byte)(0xAC & 0xff);

    public static final byte CMD_SYNC_FLAG = (byte) 0xFA;

    public static final byte CMD_END_FLAG = (byte) 0xCC;
    public static final byte CMD_ENABLE_FLAG = (byte) 0x01;

    public static final byte INVALID_VALUE = (byte) 0xFF;

    private String primaryDeviceName = "icomon";
    private String secondaryDeviceName = "SWAN";

    private String deviceAddress = "";

    private String unit = "";

    private String userId = "02";

    /**
     * Set on the calling thread right after the setup thread starts, so a repeated
     * onServicesDiscovered on the same instance does not resend the setup frames.
     */
    boolean initialSent = false;

    /**
     * Shared by all parse calls and replaced only after a complete body-composition result, so
     * until then values from earlier frames stay present and are resent with later results.
     */
    JSONObject resultJson=new JSONObject();

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {

    }


    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {

    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        Logger.error(tag, "onServicesDiscovered ");
        // Notification is enabled on the notify characteristic of the first service, on two of its
        // descriptors and then on the notify characteristic of the data service, all before any
        // command is written.
        super.enableNotificationOfCharacteristic(callback, SERVICE_FFB0_UUID, NOTIFY_CHAR_FFB2_UUID);
        super.enableNotificationOfDescriptor(callback, SERVICE_FFB0_UUID, NOTIFY_CHAR_FFB2_UUID, USER_DESCRIPTION_UUID);
        super.enableNotificationOfDescriptor(callback, SERVICE_FFB0_UUID, NOTIFY_CHAR_FFB2_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID);

        super.enableNotificationOfCharacteristic(callback, DATA_SERVICE_UUID, NOTIFY_CHAR_UUID_2);
        super.enableNotificationOfDescriptor(callback, DATA_SERVICE_UUID, NOTIFY_CHAR_UUID_2, CLIENT_CONFIG_DESCRIPTOR_UUID);


        // userId starts as "02", but parse overwrites it with the first token of each long frame,
        // so the id sent here comes from the latest frame seen.
        if (!TextUtils.isEmpty(userId) && !initialSent){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // userId is read as hex each time: "02" gives byte 0x02. Position 0 fills the
                    // unit byte with 0x00, which parse's unit table maps to "kg".
                    byte[] command = buildUnitCommand((byte)(Integer.parseInt(userId, 16)), 0);
                    // Frames from the setup thread go to the BleDeviceManager singleton directly
                    // rather than through this class's writeDataToCharacteristic override.
                    BleDeviceManager.getInstance().writeDataToCharacteristic(command);
                    unit = "kg";
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    sendStatusCommand((byte)(Integer.parseInt(userId, 16)));

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // sendPersonInfo alone is wrapped in a broad catch, so a failure while
                        // building it, such as a height below 16 yielding an empty byte array,
                        // skips that frame but still lets the date and time frames go out.
                        sendPersonInfo((byte) (Integer.parseInt(userId, 16)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDateCommand((byte)(Integer.parseInt(userId, 16)));

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendTimeCommand((byte)(Integer.parseInt(userId, 16)));

                }
            }.start();


            initialSent = true;
        }
    }

    @Override
    public String parse(int function, String data) {
        String mData ;
        switch (function) {
            case 4:
                try {
                    String[] len = data.split(" ");
                    // Frames need at least eight tokens; shorter ones return null and leave
                    // resultJson unchanged.
                    if (len == null || len.length < 8) {
                        break;
                    }
                    // These two keys are put on every long frame, so resultJson always carries
                    // them once any frame has been parsed.
                    resultJson.put("deviceType",7);
                    resultJson.put("bodyFat",1);
                    unit = "kg";
                    // Token layout: 0 becomes userId, 1 is not read, 2 and 3 carry either the
                    // weight or a sub-code, 4 and 5 carry a value, 6 selects the frame type, and 7
                    // is not read.
                    int i = 0;
                    userId = len[i++];
                    String weightFlag = len[i++];
                    String weightHigh8 = len[i++];
                    String weightLow8 = len[i++];
                    String fatHigh8 = len[i++];
                    String fatLow8 = len[i++];
                    String userIdStr = len[i++];
                    String fe = len[i++];

                    if ("CE".equals(userIdStr)) {//持续回传 不稳定的数据
                        resultJson.put("operationType","0");
                        // Tokens 2 and 3 join into one 16-bit hex number in tenths: "02" and "D5"
                        // give 0x02D5 = 725, stored as the string "72.5". A CE frame only updates
                        // resultJson and returns null.
                        resultJson.put("weight",Integer.parseInt(weightHigh8 + weightLow8, 16) / 10.0f+"");
                        resultJson.put("unit",unit);
                        mData=null;
                        Logger.error(tag,mData);
                    } else if ("CA".equals(userIdStr)) {//稳定返回的数据
                        mData=null;
                        Logger.error(tag,mData);
                        resultJson.put("operationType","1");
                        // A CA frame updates the weight and returns the whole accumulated
                        // resultJson without resetting it.
                        resultJson.put("weight",Integer.parseInt(weightHigh8+weightLow8 , 16) / 10.0f+"");
                        resultJson.put("unit",unit);
                        if (resultJson  !=null && resultJson.has("operationType")){
                            return resultJson.toString();
                        }
                    } else if ("CB".equals(userIdStr)) {//测量阻抗
                        mData="operationType 1 "+data;
                        Logger.error(tag, mData);
                        // Only when token 2 is "FE" does token 3 pick the metric and tokens 4 and
                        // 5 give its value; the completeness check below runs for every CB frame.
                        if ("FE".equals(weightHigh8)) {//阻抗测量返回
                            mData="operationType 2 "+data;
                            Logger.error(tag, mData);
                            resultJson.put("operationType","2");
                            if ("00".equals(weightLow8)) {//体重
                                mData="operationType  00";
                                Logger.error(tag,mData );
                                // Sub-code 00 is a weight in tenths: 0x02BC = 700 gives 70.0. With
                                // a height of 175 the BMI is 70.0 / (1.75 × 1.75) ≈ 22.86, stored
                                // as a number while the other values are strings.
                                float water = Integer.parseInt(fatHigh8 + fatLow8, 16) / 10.0f;
                                resultJson.put("weight",water+"");
                                // BMI = 体重kg/身高m/身高m
                                double bmiTemp = (float) (water / ((userData.getHeight() / 100.0) * (userData.getHeight() / 100.0)));
                                resultJson.put("bmi",bmiTemp);
                                Logger.error(tag, "weight ===== " + water + "  personBean.getHeight() ===== " + userData.getHeight()
                                        + "   bmi ===== " + (float) (water / ((userData.getHeight() / 100.0) * (userData.getHeight() / 100.0))));

                            } else if ("05".equals(weightLow8)) {//肌肉量
                                mData="operationType  05     :  "+data;
                                Logger.error(tag,mData );
                                // The value is read as a percentage in tenths and applied to the
                                // stored weight: 450 gives 0.45, and with weight "70.0" muscle is
                                // 31.5. If no weight is in resultJson yet, optDouble returns its
                                // default 0 and muscle becomes 0, so the 00 frame must arrive
                                // first.
                                double muscle = Integer.parseInt(fatHigh8+fatLow8,16) / 10.0f / 100.0f;
                                double weight=resultJson.optDouble("weight",0);
                                muscle *= weight;
                                resultJson.put("muscle",muscle+"");
                            } else if ("06".equals(weightLow8)) {//基础代谢
                                mData="operationType  06     :  "+data;
                                Logger.error(tag,mData );
                                // The bmr value is the raw 16-bit number without scaling; bone,
                                // water and inFat below are in tenths.
                                resultJson.put("bmr",Integer.parseInt(fatHigh8+fatLow8,16)+"");
                            } else if ("07".equals(weightLow8)) {//骨量测量结果
                                mData="operationType  07     :  "+data;
                                Logger.error(tag,mData );
                                resultJson.put("bone",Integer.parseInt(fatHigh8 + fatLow8, 16) / 10.0f+"");
                            } else if ("08".equals(weightLow8)) {//水份测量结果
                                mData="operationType  08     :  "+data;
                                Logger.error(tag,mData );
                                resultJson.put("water",Integer.parseInt(fatHigh8 + fatLow8, 16) / 10.0f+"");
                            } else if ("02".equals(weightLow8)) {//体脂率测量结果
                                mData="operationType  08     :  "+data;
                                Logger.error(tag,mData );
                                float inFat = Integer.parseInt(fatHigh8 + fatLow8, 16) / 10.0f;
                                Logger.error(tag,"infat:=== " + " " + inFat);
                                resultJson.put("inFat",inFat+"");
                            }
                        }
                        // The result goes out only once water, bone, bmr, muscle and inFat are all
                        // present; weight and bmi are not required. resultJson is then replaced so
                        // the next set starts empty.
                        if (resultJson != null && resultJson.has("operationType") && resultJson.has("water") && resultJson.has("bone") && resultJson.has("bmr") && resultJson.has("muscle")&& resultJson.has("inFat")) {
                            String result = resultJson.toString();
                            resultJson = new JSONObject();
                            return result;
                        }
                    } else if ("CC".equals(userIdStr)) {

                        // Sub-code 06 with token 4 from 00 to 03 selects one of four unit labels;
                        // any other token 4 leaves unit unchanged.
                        if ("06".equals(weightLow8)) {//单位状态
                            if ("00".equals(fatHigh8)) {
                                unit = "kg";
                            } else if ("01".equals(fatHigh8)) {
                                unit = "LB";
                            } else if ("02".equals(fatHigh8)) {
                                unit = "ST";
                            } else if ("03".equals(fatHigh8)) {
                                unit = "斤";
                            }

                            Logger.error("单位", " " + unit + " " + fatHigh8);

                        }
                    }

                    unit = "kg";
                }catch (JSONException e){
                    Logger.error(tag, e.toString());
                }
                break;
        }
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {

    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        super.writeDataToCharacteristic(callback, SERVICE_FFB0_UUID, WRITE_CHAR_FFB1_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {

    }

    private static byte hexCharToByte(char c) {
        // Returns the digit's position in the uppercase table, so it expects uppercase input; any
        // other character gives -1, which becomes 0xFF.
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    /**
     * Payload is 0x01 followed by two zero bytes. For user 0x02 the checksum is (0xFA + 0x01 +
     * 0xCC) & 0xFF = 455 & 0xFF = 0xC7.
     */
    private void sendStatusCommand(byte userID) {
        byte[] command = new byte[8];
        command[0] = FRAME_HEADER;
        command[1] = userID;
        command[2] = (byte) 0xfa;
        command[3] = (byte) 0x01;
        command[6] = CMD_END_FLAG;
        command[7] = getByte7(command);
        BleDeviceManager.getInstance().writeDataToCharacteristic(command);
    }






    private void sendPersonInfo( byte userID  ){
        byte[] command = new byte[8];
        command[0] = FRAME_HEADER;
        command[1] = userID;
        command[2] =  (byte) 0xFB;
//命令格式：AC <用户ID> FB、<性别>、<年龄>、<身高> CC  <校验和>
        command[3] = (byte)userData.getSex();
        // Age and height go through a hex-string round trip: 170 → "aa" → "AA" → 0xAA. Age is
        // padded to two hex digits (9 → "09"), so ages 0–255 and heights 16–255 give the same
        // byte a plain cast gives.
        byte[] age_b = hexStringToBytes(String.format("%02x", userData.getAge()));
        command[4] = age_b[0];
        // Unlike age, height is not zero-padded, so a height below 16 gives one hex digit, an
        // empty array, and an index exception here.
        byte[] height_b = hexStringToBytes(Integer.toHexString(userData.getHeight()));
        command[5] = height_b[0];
        command[6] = CMD_END_FLAG;
        command[7] = getByte7(command);
        BleDeviceManager.getInstance().writeDataToCharacteristic(command);
    }

    private void sendDateCommand( byte userID ) {
        String nowDate = getDate();
        byte[] command = new byte[8];
        command[0] = FRAME_HEADER;
        command[1] = userID;
        command[2] =  (byte) 0xFD;
        // Each two-digit field is read as decimal and stored as that number, so the text "15"
        // becomes the byte 15 (0x0F), not 0x15.
        command[3] = Integer.valueOf(nowDate.substring(0, 2)).byteValue();
        command[4] = Integer.valueOf(nowDate.substring(2, 4)).byteValue();
        command[5] =  Integer.valueOf(nowDate.substring(4, 6)).byteValue();
        command[6] = CMD_END_FLAG;
        command[7] = getByte7(command);
        BleDeviceManager.getInstance().writeDataToCharacteristic(command);
    }



    /**
     * Positions 0 to 3 map to the same byte value; any other position returns INVALID_VALUE
     * (0xFF).
     */
    public static byte changeUnitCmd(int position) {
        byte flag = INVALID_VALUE;
        switch (position) {
            case 0://kg
                flag = 0x00;
                break;
            case 1:
                flag = 0x01;
                break;
            case 2:
                flag = 0x02;
                break;
            case 3:
                flag = 0x03;
                break;
        }
        return flag;
    }

    private byte[] buildUnitCommand(byte userID, int position ) {
        //命令格式：AC <用户ID> FE <单位变量值>   <阻抗值> CC <校验和>

        byte[] command = new byte[8];
        command[0] = FRAME_HEADER;
        command[1] = userID;
        command[2] =  (byte) 0xFE;
        command[3] = (byte)6;
        byte cmd = changeUnitCmd(position);
        // For an invalid position byte 4 keeps its default 0, so the frame is the same as the one
        // for position 0.
        if (cmd != INVALID_VALUE) {
            command[4] = cmd;
        }
        command[5] = (byte)0;
        command[6] = CMD_END_FLAG;
        command[7] = getByte7(command);
        return command;
    }

    private void sendTimeCommand( byte userID ) {
        String nowTime = getTime();
        byte[] command = new byte[8];
        command[0] = FRAME_HEADER;
        command[1] = userID;
        command[2] =  (byte) 0xFC;
        // Hour, minute and second come from getTime and are encoded as decimal values in the same
        // way as the date fields.
        command[3] = Integer.valueOf(nowTime.substring(0, 2)).byteValue();
        command[4] = Integer.valueOf(nowTime.substring(2, 4)).byteValue();
        command[5] =  Integer.valueOf(nowTime.substring(4, 6)).byteValue();
        command[6] = CMD_END_FLAG;
        command[7] = getByte7(command);
        BleDeviceManager.getInstance().writeDataToCharacteristic(command);
    }

    /**
     * Sums bytes 2 to 6 (command code, three payload bytes and end flag) and keeps the low 8 bits.
     * For [AC 02 FE 06 00 00 CC] that is 254 + 6 + 204 = 464, and 464 & 0xFF = 0xD0. Summing the
     * signed values (-2 + 6 - 52 = -48) gives the same low byte. A frame without the header gets
     * 0xFF.
     */
    public static byte getByte7(byte[] bytes) {
        int s = 0;
        if (bytes[0] == FRAME_HEADER) {
            for (int i = 2; i < 7; ++i) {
                s += bytes[i];
            }
            return (byte) (s & 0xFF);
        } else return INVALID_VALUE;
    }

    public static String getDate() {
        // The date is formatted in the device's default time zone as two-digit year, month and
        // day, so the string always has six digits for the substring calls.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        String dateTime = formatter.format(new Date(System.currentTimeMillis()));
        return dateTime;
    }

    public static String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String dateTime = formatter.format(new Date(System.currentTimeMillis()));
        return dateTime;
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null, and the callers index the result without checking it.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase input such as "aa" match the table, giving (10 << 4) | 10 =
        // 0xAA.
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd digit: "abc" gives one byte, 0xAB, and "a" gives
        // an empty array.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }
}
