/*
 * Reads a weight scale by subscribing to WEIGHT_CHAR_UUID on WEIGHT_SERVICE_UUID, enabling the
 * characteristic and then its CCC_DESCRIPTOR_UUID descriptor when services are discovered. parse
 * takes a space-separated hex frame of dataType 4, where token 0 is a flag and tokens 1 and 2 hold
 * the raw weight, low byte first. From these it builds JSON with the weight, a display-unit code
 * and a BMI from UserProfile's height. Every read and write override targets that one
 * characteristic.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MiScaleDevice extends BaseBleDevice{
    private static final String WEIGHT_SERVICE_UUID = "0000181d-0000-1000-8000-00805f9b34fb";
    private static final String WEIGHT_CHAR_UUID = "00002a9d-0000-1000-8000-00805f9b34fb";
    private static final String CCC_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private String defaultName = "MI_SCALE";
    private String defaultMac = "";
    public MiScaleDevice(Context context) {
        this(context, null);
    }

    public MiScaleDevice(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(defaultName);
        setDeviceMac(defaultMac);
    }

    /**
     * 解析体重
     */
    private String parseWeight(String data) {
        if (data == null) {
            return "0.0";
        }
        String[] dataArray = data.split(" ");
        // Token 2 goes before token 1, so the two bytes form a little-endian 16-bit count, e.g.
        // "22 C8 32" gives "32C8", which is 13000.
        String weightStr = dataArray[2] + dataArray[1];
        Long weight = Long.parseLong(weightStr, 16);
        // Locale.US keeps the decimal point a dot so Float.parseFloat in parse can read the text
        // back; the pattern keeps one decimal and drops a leading zero, e.g. 0.5 prints as ".5".
        DecimalFormat mFormat = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US));
        String reStr = "";
        // Each count is 0.005 units, so 13000 gives "65.0".
        reStr += mFormat.format(weight * 0.005f);

        return reStr;
    }
    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(callback, WEIGHT_SERVICE_UUID, WEIGHT_CHAR_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        super.enableNotificationOfDescriptor(callback, WEIGHT_SERVICE_UUID, WEIGHT_CHAR_UUID, CCC_DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // Both steps get the same callback, characteristic first, then its descriptor.
        enableNotificationOfCharacteristic(callback);
        enableNotificationOfDescriptor(callback);
    }

    @Override
    public String parse(int dataType, String data) {
        Logger.error(tag, " 小米体重秤 数据解析 " + data);
        JSONObject jsonObject = new JSONObject();
        switch (dataType) {
            case 4:
                // Token 0 is kept as text and compared by string equality below.
                String flag = data.split(" ")[0];
                String weight = parseWeight(data);
                float weightFloat = Float.parseFloat(weight);
               // new BigDecimal(float) starts from the float's exact binary value, then rounds to
               // two places HALF_UP.
               float weightFloat2 = new BigDecimal(weightFloat).setScale(2, RoundingMode.HALF_UP).floatValue();

                //判断体重秤显示单位
                String type = "0";
                // Flags "22" and "32" keep the value, flag "23" scales it by 0.45 (e.g. 65.0
                // becomes 29.25), and all three set operationType "1"; any other flag leaves "0".
                if ("22".equals(flag) || "32".equals(flag)){
                    type = "1";
                }else if("23".equals(flag)){
                    weightFloat2 = new BigDecimal((float) (weightFloat2 * 0.45)).setScale(2, RoundingMode.HALF_UP).floatValue();
                    type = "1";
                }

                Logger.error(tag, " 小米体重秤 数据解析 体重 " + weightFloat2);
                try {
                    /**
                     * weight   体重
                     * bmi  bmi
                     */
                    jsonObject.put("bodyFat",0);
                    jsonObject.put("deviceType",7);
                    jsonObject.put("operationType",type);
                    jsonObject.put("weight",""+weightFloat2);
                    // BMI divides the weight by the square of height/100 in double arithmetic,
                    // e.g. 65.0 with height 170 gives about 22.49; the float result is stored as a
                    // string.
                    jsonObject.put("bmi",""+(float) (weightFloat2/((float)UserProfile.getHeight()/100.0*
                            ((float)UserProfile.getHeight()/100.0)))+"");
                    jsonObject.put("unit","kg");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        // Any dataType other than 4 returns "{}" rather than null, unlike the blood-pressure
        // drivers.
        return jsonObject.toString();

    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        super.readDataFromCharacteristic(callback, WEIGHT_SERVICE_UUID, WEIGHT_CHAR_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        super.readDataFromDescriptor(callback, WEIGHT_SERVICE_UUID, WEIGHT_CHAR_UUID, CCC_DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] cmd) {
        super.writeDataToCharacteristic(callback, WEIGHT_SERVICE_UUID, WEIGHT_CHAR_UUID, cmd);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] cmd) {
        super.writeDataToDescriptor(callback, WEIGHT_SERVICE_UUID, WEIGHT_CHAR_UUID, CCC_DESCRIPTOR_UUID, cmd);
    }
}
