/*
 * Runs a body-fat scale over BLE through one service's write and notify characteristics, and turns
 * its notification packets into JSON readings. When services are discovered, notifications are
 * enabled and a background thread writes a start packet and then an eight-byte user-profile packet
 * built from userData. Each notification reaches parse as space-separated hex tokens, and the
 * token at index 6 picks a live weight, a final weight with BMI, a body-composition field or a
 * unit reply. Composition fields build up in the shared result object. The unit, commandCode, bmi
 * and result fields carry state from one packet to the next.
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

public class WellarixScale extends BaseBluetoothDevice {
    private String defaultDeviceName = "wellarix";// device name

    public static final String SERVICE_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb";// 服务ID

    private static final String WRITE_CHARACTERISTIC_UUID = "0000ffb1-0000-1000-8000-00805f9b34fb";

    private static final String NOTIFY_CHARACTERISTIC_UUID = "0000ffb2-0000-1000-8000-00805f9b34fb";

    public WellarixScale(Context context) {
        this(context, null);
    }

    public WellarixScale(Context context, DeviceConfig userProfile) {
        super(context, userProfile);
        setDeviceName(defaultDeviceName);
    }


    private String unit = "";


    /**
     * Starts as "02" and is replaced by the first token of every accepted packet. It is parsed as
     * hex into the second byte of the user packet, so "02" gives 2.
     */
    private String commandCode = "02";

    /**
     * Lives across packets, and across measurements too, because clearing result does not reset
     * it. The composition branches compute it only while it is still 0.
     */
    private float bmi = 0;


    @Override
    public void onServicesDiscovered(DataCallback callback) {
        enableNotificationOfCharacteristic(callback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID);
        enableNotificationOfDescriptor(callback, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, NOTIFY_CHARACTERISTIC_UUID);

        // initSent is set on the calling thread right after the worker starts, so a later
        // discovery on this instance sends nothing even if the first writes have not finished.
        if (!TextUtils.isEmpty(commandCode) && !initSent) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The start packet must go out before the user packet. Both writes go through
                    // the shared BleDeviceManager instance, not through this class's
                    // writeDataToCharacteristic override.
                    BleDeviceManager.getInstance().writeDataToCharacteristic(buildStartPacket((byte) Integer.parseInt(commandCode, 16), 0));
                    unit = "kg";
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The broad catch means a commandCode that is not valid hex only prints a
                        // stack trace, and the thread still ends normally.
                        sendUserInfo((byte) Integer.parseInt(commandCode, 16));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            initSent = true;
        }
    }


    @Override
    public void readDataFromCharacteristic(DataCallback callback) {

    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        // Ties every write from a caller to this scale's service and write characteristic.
        super.writeDataToCharacteristic(callback, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, data);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {

    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {

    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {

    }

    public static final byte HEADER = (byte) 0xAC;

    public static final byte PAD_FF = (byte) 0xFF;
    public static final byte SEPARATOR_FA = (byte) 0xFA;
    public static final byte TAIL_CC = (byte) 0xCC;

    public static final byte FLAG_ONE = (byte) 0x01;


    @Override
    public String parse(int n, String data) {
        switch (n) {
            case 4:
                try {

                    Logger.i(tag, "data==============" + data);
                    // Tokens are split on single spaces and later compared with uppercase hex, so
                    // lowercase input matches none of the branches.
                    String[] dataArr = data.split(" ");
                    // With fewer than eight tokens, the break leads to the final return of null
                    // and result stays unchanged.
                    if (dataArr == null || dataArr.length < 8) {
                        break;
                    } else {
                        // These two keys are written on every accepted packet, so result is never
                        // empty after one.
                        result.put("deviceType",7);
                        result.put("bodyFat",1);
                        unit = "kg";
                        String b0 = dataArr[0];
                        String b1 = dataArr[1];
                        String b2 = dataArr[2];
                        String b3 = dataArr[3];
                        String b4 = dataArr[4];
                        String b5 = dataArr[5];
                        String b6 = dataArr[6];
                        String b7 = dataArr[7];

                        //记录数据
                        commandCode = b0;
                        //测量数据
                        if ("00".equals(b1) || "01".equals(b1) || "02".equals(b1) || "03".equals(b1)) {

                        }
                        //测量结果
                        else if ("FF".equals(b1)) {


                        }
                        if ("CE".equals(b6)) {
                            result.put("operationType","0");
                            // Weight is tokens 2 and 3 read as one hex number in tenths of a
                            // kilogram. For example, "02 BC" gives 700, which is 70.0.
                            float weight=Integer.parseInt(b2 + b3, 16) / 10f;
                            result.put("weight",weight+"");
                            result.put("unit",unit);
                            Logger.e(tag,(String) null);
                        } else if ("CA".equals(b6)) {
                            Logger.e(tag,(String) null);
                            result.put("operationType","1");
                            float weight=Integer.parseInt(b2 + b3, 16) / 10f;
                            result.put("weight",weight+"");

                            if(weight!=0){
                                // BMI is weight divided by height in metres squared. For 70 kg at
                                // 170 cm, that is 70 / 2.89, about 24.22. A zero weight keeps the
                                // previous bmi.
                                bmi = (float) (weight / (userData.getHeight() / 100.0 * (userData.getHeight() / 100.0)));
                            }

                            result.put("unit", unit);
                            result.put("bmi", bmi);
                            Logger.e(tag, "put_bmi===  " + bmi);
                            // Returns at once without clearing result, so later composition
                            // packets add to this same object.
                            if (this.result != null && this.result.has("operationType")) {
                                return this.result.toString();
                            }
                        } else if ("CB".equals(b6)) {
                            Logger.e(tag,"operationType 1 "+data);
                            // Composition packets carry FE in token 2, a field id in token 3, and
                            // a value in tokens 4 and 5.
                            if ("FE".equals(b2)) {
                                Logger.e(tag,"operationType 2 "+data);
                                result.put("operationType","2");
                                if ("00".equals(b3)) {
                                    Logger.e(tag,"operationType  00");
                                    float weightOrigin = Integer.parseInt(b4 + b5, 16) / 10f;
                                    result.put("weight", weightOrigin + "");
                                    if(bmi==0){
                                        bmi = (float) (weightOrigin / (userData.getHeight() / 100.0 * (userData.getHeight() / 100.0)));
                                    }
                                    result.put("bmi", bmi);


                                    Logger.e(tag, "weight ===== " + weightOrigin+"  personBean.getHeight() ===== "+userData.getHeight()+"   bmi ===== "+(float) (weightOrigin / (userData.getHeight() / 100.0 * (userData.getHeight() / 100.0))));


                                } else if ("02".equals(b3)) {
                                    Logger.e(tag,"operationType  08     :  " + data);
                                    float inFat = Integer.parseInt(b4 + b5, 16) / 10f;
                                    Logger.e(tag,"infat:===  " + inFat);
                                    result.put("inFat", inFat + "");
                                } else if ("05".equals(b3)) {
                                    Logger.e(tag,"operationType  05     :  " + data);

                                    // Muscle is a percentage in tenths applied to the stored
                                    // weight. 0x01F4 is 500, which is 50.0 %, and 0.5 × 70 gives
                                    // 35.0. With no weight stored, optDouble's default of 0 makes
                                    // muscle 0.
                                    result.put("muscle", (Integer.parseInt(b4 + b5, 16) / 10f / 100) * result.optDouble("weight", 0) + "");
                                } else if ("06".equals(b3)) {
                                    Logger.e(tag,"operationType  06     :  " + data);
                                    result.put("bmr", Integer.parseInt(b4 + b5, 16) + "");
                                } else if ("07".equals(b3)) {
                                    Logger.e(tag,"operationType  07     :  " + data);
                                    result.put("bone", Integer.parseInt(b4 + b5, 16) / 10f + "");
                                    if(bmi==0){
                                        // Uses the weight that the 00 field or an earlier CA
                                        // packet already put into result.
                                        bmi = (float) (result.optDouble("weight") / (userData.getHeight() / 100.0 * (userData.getHeight() / 100.0)));
                                    }
                                    result.put("bmi", bmi);
                                    Logger.e(tag, "put:bmi===  " + bmi);
                                } else if ("08".equals(b3)) {
                                    Logger.e(tag,"operationType  08     :  " + data);
                                    result.put("water", Integer.parseInt(b4 + b5, 16) / 10f + "");
                                }
                            }
                            //体型数据
                            if (this.result != null && (this.result.has("operationType") && this.result.has("water") && this.result.has("bone") && this.result.has("bmr") && this.result.has("muscle") && this.result.has("inFat"))) {
                                String out = this.result.toString();
                                this.result = new JSONObject();
                                return out;
                            }
                        }
                        if("C9".equals(b6)){

                        }else  if("C8".equals(b6)){

                        }else  if("C7".equals(b6)){

                        }else  if("C6".equals(b6)){

                        }else  if("CC".equals(b6)){
                            //单位设置返回
                            if("06".equals(b3)){
                                //单位 00 kg   01 lb  02 st  03=斤
                                if("00".equals(b4)){
                                    unit="kg";
                                }else if("01".equals(b4)){
                                    unit="LB";
                                }else  if("02".equals(b4)){
                                    unit="ST";
                                }else  if("03".equals(b4)){
                                    unit="斤";
                                }
                                Logger.e("单位", " " + unit + " " + b4 );
                            }
                        }
                        // Unit is set back to kg after every accepted packet, so the value chosen
                        // above appears only in the log line.
                        unit = "kg";
                    }

                } catch (JSONException e) {
                    // A JSON failure is only logged, and the method then returns null.
                    Logger.e(tag, e.toString());
                }
                break;
        }
        return null;
    }


    /**
     * Returns eight fixed bytes with the same 0xAC header as the user packet. No checksum is
     * computed here.
     */
    private byte[] buildStartPacket(byte b1, int b5) {
        byte data[] = new byte[8];
        //体脂本地发指令
        data[0] = (byte) 0xac;
        data[1] = (byte) 0xFF;
        data[2] = (byte) 0xFa;
        data[3] = 0x01;
        data[4] = 0x00;
        data[5] = 0x00;
        data[6] = (byte) 0xcc;
        data[7] = (byte) 0xc7;

        return data;
    }

    private void sendUserInfo(byte b1) {
        byte data[] = new byte[8];
        //写入用户指令
        data[0] = (byte) 0xac;
        data[1] = b1;
        data[2] = (byte) 0xFB;
        // Sex 0 is sent as 1, and any other value as 2.
        data[3] = (byte) (userData.getSex() == 0 ? 1 : 2);
        // Age and height go in as one raw byte each. Age 25 gives 0x19, and height 170
        // gives 0xAA.
        data[4] = (byte) userData.getAge();
        // The cast keeps only the low 8 bits, so a value above 255 wraps around.
        data[5] = (byte) userData.getHeight();
        data[6] = (byte) 0xcc;
        // The checksum must be computed last, after bytes 2 to 6 are final.
        data[7] = getByte7(data);


        BleDeviceManager.getInstance().writeDataToCharacteristic(data);

    }

    public static String getDate() {
        return new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()));
    }

    public static String getTime() {
        return new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Adds the signed bytes at indexes 2 to 6 and keeps the low 8 bits, which equals their
     * unsigned sum mod 256. For bytes FB 01 19 AA CC, the sum is 651, and 651 mod 256 = 139 =
     * 0x8B. Any other header gives 0xFF.
     */
    public static byte getByte7(byte[] data) {
        int sum = 0;
        if (data[0] == (byte) 0xAC) {
            for (int i = 2; i < 7; i++) {
                sum += data[i];
            }
            sum &= 0x000000ff;
            return (byte) sum;
        }
        return (byte) 0xFF;
    }

    /**
     * Guards the start and user packets so they are sent once per instance.
     */
    boolean initSent = false;

    /**
     * Shared by parse across packets. It is replaced only after a complete composition set has
     * been returned.
     */
    JSONObject result = new JSONObject();
}
