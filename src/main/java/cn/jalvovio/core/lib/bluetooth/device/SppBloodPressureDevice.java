/*
 * Drives a blood-pressure meter over BLE through the inherited GATT helpers, using one fixed
 * service with a write characteristic and a notify characteristic. onServicesDiscovered resets the
 * parse state, writes START_COMMAND and turns on notifications. Each notification is then handed
 * to parse, which joins hex chunks into frames and reads the systolic, diastolic and heart-rate
 * bytes. The first valid reading is acknowledged with ACK_COMMAND and returned as JSON. The parse
 * state is kept in fields across calls, so a frame split over several notifications is rebuilt.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压计
 *
 */
public class SppBloodPressureDevice extends BaseBleDevice {

    private String defaultName = "SPPLE";
    private String defaultMac = "68:9E:19:18:ED:96";
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * switch on notifications.
     */
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Sent once from onServicesDiscovered.
     */
    public static final byte[] START_COMMAND = new byte[]{(byte) 0xFE, (byte) 0x81, 0x00, 0x00, 0x00, 0x01, (byte) 0x0F};//血压计启动命令
    /**
     * Written back only after parse finds a reading with no 0 or 0xFF values.
     */
    public static final byte[] ACK_COMMAND = new byte[]{(byte) 0xFE, (byte) 0x82, 0x00, 0x00, 0x00, 0x02, (byte) 0x0F};

    /**
     * Finished frames of at least 50 hex characters that are waiting to be checked. The list is
     * cleared only by a valid reading or by onServicesDiscovered.
     */
    private ArrayList<String> completedFrames = new ArrayList<String>();

    /**
     * True between a chunk starting with FF and the frame reaching 50 characters, so the chunks
     * that follow are appended even without the FF prefix.
     */
    private boolean collecting = false;
    /**
     * The last chunk appended, with spaces removed; an identical chunk arriving next is not
     * appended again.
     */
    private String lastFrame = "";

    private StringBuilder frameBuilder = new StringBuilder();

    private final String logTag = getClass().getSimpleName();

    public SppBloodPressureDevice(Context context) {
        this(context, null);
    }

    public SppBloodPressureDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);

        //以下是默认值，如果需要更改使用 setDevice 方法
        setDeviceName(defaultName);
        setDeviceMac(defaultMac);
    }

    /**
     * The int is cut to its low 8 bits, so "FF" gives 255 and then the byte -1.
     */
    private static byte parseHexByte(String s) {
        int n = Integer.parseInt(s, 16);
        return (byte) n;
    }

    private static int parseHexInt(String s) {
        return Integer.parseInt(s, 16);
    }


    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {

        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID,
                NOTIFY_CHARACTERISTIC_UUID);

    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {

        super.enableNotificationOfDescriptor(dataCallback, SERVICE_UUID,
                NOTIFY_CHARACTERISTIC_UUID, DESCRIPTOR_UUID);

    }

    @Override
    public void onServicesDiscovered(DataCallback deviceCallback) {

        // The state is cleared before the start command so chunks left from an earlier session
        // cannot join the new frame.
        this.deviceCallback = deviceCallback;
        //开机之前先把之前的数据清空
        completedFrames.clear();
        frameBuilder.setLength(0);
        collecting = false;
        lastFrame = "";


        // The start command is written before both notification steps are enabled.
        writeDataToCharacteristic(deviceCallback, START_COMMAND);

        enableNotificationOfCharacteristic(deviceCallback);
        enableNotificationOfDescriptor(deviceCallback);
    }

    @Override
    public String parse(int type, final String dataHex) {
        Logger.debug(logTag, " parse " + type + " " + dataHex);

        JSONObject jsonObject = new JSONObject();
        switch (type) {
            case 4: //多个返回值

                // A new frame begins only with a chunk whose space-free hex starts with FF;
                // otherwise the chunk is used only while collecting is true.
                if ((!TextUtils.isEmpty(dataHex) && dataHex.replaceAll(" ", "").startsWith("FF"))
                        || collecting) {

                    String s2 = dataHex.replaceAll(" ", "");

                    // Consecutive identical chunks are dropped, which also drops a real chunk that
                    // repeats the previous one byte for byte.
                    if (!s2.equals(lastFrame)) {
                        lastFrame = s2;

                        frameBuilder.append(s2);
                    }

                    collecting = true;

                    Logger.info(logTag, "======sb2===length" + frameBuilder.length() + "   ===" + frameBuilder);

                    //长度大于50个字符收集一次数据
                    if (frameBuilder.length() >= 50) {

                        // The frame is stored once the text reaches 50 hex characters (25 bytes).
                        // For example, two 20-byte chunks give 80 characters and are stored
                        // together as one frame.
                        completedFrames.add(frameBuilder.toString());
                        collecting = false;

                        frameBuilder.delete(0, frameBuilder.length());
                    }

                    }


                    // Every stored frame is checked, including older invalid ones, because they
                    // stay in the list until a valid frame clears it.
                    if (completedFrames.size() > 0) {

                        for (int i = 0; i < completedFrames.size(); i++) {
                            String s3 = completedFrames.get(i);
                            // Characters 20–26 are bytes 10–12 of the frame. For example, the hex
                            // pairs "78", "50", "48" give 120, 80 and 72.
                            String s12 = s3.substring(20, 22);//systolic(SYS)
                            String s22 = s3.substring(22, 24);//diastolic(DIA)

                            String s32 = s3.substring(24, 26);//heart Heart Rate(HR)

                            Logger.info(logTag, "======s1===" + s12);
                            Logger.info(logTag, "======s2===" + s22);
                            Logger.info(logTag, "======s3===" + s32);

                            int ss = Integer.parseInt(s12, 16);
                            int fz = Integer.parseInt(s22, 16);
                            int xl = Integer.parseInt(s32, 16);

                            // 0 或 0xFF 视为无效数据
                            if (ss == 0 || fz == 0 || xl == 0) {
                                // Invalid frames are skipped but stay in completedFrames.
                                continue;
                            }
                            if (ss == 255 || fz == 255 || xl == 255) {
                                continue;
                            }

                            // The meter is acknowledged and the list is cleared, so this reading
                            // is returned only once.
                            writeDataToCharacteristic(deviceCallback, ACK_COMMAND);
                            completedFrames.clear();
                            try {
                                jsonObject.put("deviceType", 3);
                                jsonObject.put("gaoya", ss);
                                jsonObject.put("diya", fz);
                                jsonObject.put("xinlv", xl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return jsonObject.toString();

                        }


                    }


                break;


        }


        // "{}" is returned when no valid reading is ready yet or the type is not 4.
        return jsonObject.toString();
    }


    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {

    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback,
                                          byte[] commander) {

        // All writes go to the fixed write characteristic of the fixed service.
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID,
                WRITE_CHARACTERISTIC_UUID, commander);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback,
                                      byte[] commander) {

        super.writeDataToDescriptor(dataCallback, SERVICE_UUID,
                NOTIFY_CHARACTERISTIC_UUID, DESCRIPTOR_UUID, commander);

    }

}
