/*
 * Talks to a step and sleep tracker over one GATT service. After service discovery it reads the
 * data characteristic and writes a user-data frame to the write characteristic, and the replies
 * are decoded by parse. The field isGetSport turns parse into a three-state machine. The first
 * 18-token frame is decoded as step, distance and calorie counts and triggers a delayed second
 * read. The next 18-token frame is decoded as light and deep sleep, and after that frames yield
 * null until connectDevice resets the state. readDayData and readSleepData build 20-byte commands
 * whose last byte is a wrapping sum of the others.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

//睡眠及运动记步
public class SportSleepDevice extends BaseBluetoothDevice {

    // 服务UUID
    private final static String sleepServiceUuid = "00001814-0000-1000-8000-00805f9b34fb";
    // 特征UUID 接受数据
    private final static String sleepCharacteristicUuid = "00002A53-0000-1000-8000-00805f9b34fb";
    // 特征UUID 写数据
    private final static String sleepWriteUuid = "00001532-0000-1000-8000-00805f9b34fb";

    /**
     * Instance initializers run after the superclass constructor returns, so this already holds
     * "FILO" when the constructor bodies pass it to setDeviceName.
     */
    private String deviceName = "FILO";
    /**
     * Parse state: 0 expects the activity frame, 1 the sleep frame, and 2 means both were taken,
     * so further frames return null.
     */
    private int isGetSport = 0;//获取运动数据
    public SportSleepDevice(Context mContext) {
        this(mContext, null);
        setDeviceName(deviceName);
    }

    public SportSleepDevice(Context mContext, DeviceConfig deviceConfig) {
        super(mContext, deviceConfig);
        setDeviceName(deviceName);
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback,
                              ScanCallback2 scanCallback, Activity activity, View rootView) {
        // Resets the parse state before connecting, so every new connection decodes activity first
        // and then sleep again.
        isGetSport = 0;
        super.connectDevice(connectCallback, scanCallback, activity, rootView);
    }


    /**
     * No notification is enabled here; frames reach parse through the explicit reads issued in
     * onServicesDiscovered and in the delayed thread in parse.
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {

    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback deviceCallback) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback deviceCallback) {

    }

    @Override
    public void writeDataToDescriptor(DataCallback deviceCallback, byte[] data) {

    }


    @Override
    public void onServicesDiscovered(DataCallback deviceCallback) {
        // Kept for the delayed read in parse, which brings the sleep frame.
        this.deviceCallback = deviceCallback;
        // The read is issued before the user-data write; whatever arrives while isGetSport is 0 is
        // decoded by the activity branch of parse.
        readDataFromCharacteristic(deviceCallback);
        // Uses the base class's write that takes explicit UUIDs, because this class's two-argument
        // override does nothing.
        writeDataToCharacteristic(deviceCallback, sleepServiceUuid, sleepWriteUuid, saveUserData());
    }

    /**
     * Does nothing; writes from this class go through the base method that names the service and
     * characteristic UUIDs.
     */
    @Override
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] data) {

    }

    @Override
    public String parse(int UUID_TYPE, String data) {
        Logger.error(tag, "数据返回 " + data + " UUID_TYPE  " + UUID_TYPE);
        Logger.error(tag, "isGetSport " + isGetSport);
        JSONObject json = new JSONObject();

        String[] values = new String[]{};
        Logger.error(tag, "数据返回 " + data);
        // Frames are space-separated hex byte tokens; only exactly 18 tokens are decoded, and any
        // other count returns null.
        values = data.split(" ");
        if (values.length == 18 && isGetSport == 0) {
            String StepData = "";
            String CalorieData = "";
            String DistanceData = "";
            // Each value is little-endian 16-bit: the high-byte token is placed first, so E8 at
            // index 2 and 03 at index 3 give "03E8", which is 1000 steps. A token that is not hex
            // makes parseInt throw NumberFormatException, which propagates out of parse.
            StepData = "" + Integer.parseInt(values[3] + values[2], 16);
            DistanceData = "" + Integer.parseInt(values[5] + values[4], 16);
            CalorieData = "" + Integer.parseInt(values[7] + values[6], 16);

            try {
                json.put("deviceType", 1);
                json.put("step", "" + Integer.parseInt(StepData));
                json.put("calorie", "" + Integer.parseInt(CalorieData));
                json.put("dist", "" + Integer.parseInt(DistanceData));
                Logger.error(tag, json.toString());
                // Advanced before the read is scheduled, so the reply to that read is taken as the
                // sleep frame.
                isGetSport = 1;

                // Waits two seconds on a separate thread so parse can return the activity JSON at
                // once; the read then uses the inherited callback stored in onServicesDiscovered.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        readDataFromCharacteristic(deviceCallback);
                    }
                }).start();

                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (values.length == 18 && isGetSport == 1) {
            String lightSleep = "";
            String deepSleep = "";
            Logger.error(tag, "返回睡眠数据");
            // Same little-endian order: 2C at index 10 and 01 at index 11 give 0x012C = 300, which
            // is stored as 18000 after the multiplication by 60.
            lightSleep = "" + Integer.parseInt(values[11] + values[10], 16);
            deepSleep = "" + Integer.parseInt(values[13] + values[12], 16);
            try {
                int deepData = Integer.parseInt(deepSleep) * 60;
                int lightData = Integer.parseInt(lightSleep) * 60;
                json.put("deviceType", 2);
                json.put("deepSleep", deepData);
                json.put("lightSleep", lightData);
                // Both durations are the plain sum of deep and light, and takeOff is fixed at 0.
                json.put("effectDuration", deepData + lightData);
                json.put("duration", deepData + lightData);
                json.put("takeOff", 0);

                // Calendar.HOUR_OF_DAY is the 24-hour field, so the time of day does not matter.
                // Milliseconds keep their current value.
                Calendar calendar = Calendar.getInstance();
                // The end time is today at 09:00:00 in the default time zone.
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long endTime = calendar.getTimeInMillis();
                // The start becomes the previous day at 21:00:00, a fixed evening-to-morning
                // window that is not derived from the frame.
                calendar.set(Calendar.HOUR_OF_DAY, 21);
                calendar.add(Calendar.DATE, -1);
                json.put("start_at", calendar.getTimeInMillis());

                json.put("end_at", endTime);
                Logger.error(tag, json.toString());
                // Final state: later 18-token frames fall through to return null.
                isGetSport = 2;
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for a wrong token count, for state 2, or after a JSONException.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback deviceCallback) {
        super.readDataFromCharacteristic(deviceCallback, sleepServiceUuid, sleepCharacteristicUuid);

    }


    /**
     * Builds the day-data command: 0xAA, 0xB1, seventeen zeros and a checksum in the last byte.
     */
    public byte[] readDayData() {
        Time time = new Time();
        time.setToNow();   // 取得系统时间。
        int hour = time.hour; // 0-23

        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        values[0] = (byte) 0xaa;
        values[1] = (byte) 0xB1;
        byte add = 0;
        // The byte accumulator wraps at each addition, so the checksum is the low eight bits of
        // the sum of bytes 0 to 18: 0xAA + 0xB1 = 0x15B leaves 0x5B.
        for (int j = 0; j < values.length - 1; j++) {
            add += values[j];
        }
        // parseInt("256", 16) is 598, larger than any byte magnitude, so the modulo leaves the
        // wrapped sum unchanged.
        values[19] = (byte) (add % Integer.parseInt("256", 16));
        Logger.error(tag, " add  " + add);
        Logger.error(tag, " values[19]  " + values[19] % 256);
        Logger.error(tag, "readDayData " + Arrays.toString(values));
        return values;
    }

    /**
     * Both arrays are reallocated by every call to readSleepdDatas, with one slot per hour index
     * below its final endHour.
     */
    int[] deepSleepHours;
    int[] hourFlags;

    /**
     * Same layout as readDayData, with command byte 0xA1 and the hour in byte 2, which is cast to
     * a byte so values above 127 wrap. For hour 3 the checksum is 0xAA + 0xA1 + 0x03 = 0x14E,
     * giving 0x4E.
     */
    public byte[] readSleepData(int hour) {
        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        values[0] = (byte) 0xaa;
        values[1] = (byte) 0xa1;
        values[2] = (byte) hour;
        byte add = 0;
        for (int j = 0; j < values.length - 1; j++) {
            add += values[j];
        }
        values[19] = (byte) (add % Integer.parseInt("256", 16));
        Logger.error(tag, "读取睡眠数据 " + Arrays.toString(values));
        return values;
    }

    /**
     * Requests per-hour sleep data from up to seven hours before the next hour until two hours
     * after it. At 10:xx endHour is 11, startHour is 4 and endHour then becomes 13, so frames for
     * hours 4 to 12 are written. Before 06:00 the window starts at hour 0. Each write is followed
     * by a three-second sleep on the calling thread, so nine frames block it for about 27 seconds.
     */
    public void readSleepdDatas(DataCallback deviceCallback) {
        Time time = new Time();
        time.setToNow();   // 取得系统时间。

        int startHour = 0;
        int endHour = time.hour + 1;
        if (endHour >= 7) {
            startHour = endHour - 7;
        }
        // At 23:xx this gives 26, so hours 24 and 25 are requested too.
        endHour += 2;
        deepSleepHours = new int[endHour];
        hourFlags = new int[endHour];
        Logger.error(tag, "读取用户数据 " + startHour + " startHour " + endHour);
        for (int i = startHour; i < endHour; i++) {
            hourFlags[i] = 1;
        }

        for (int i = startHour; i < endHour; i++) {
            Logger.error(tag, "读取用户数据 " + startHour + " startHour " + endHour + " i " + i);
            hourFlags[i] = 1;
            // Frames are written one hour at a time to the write characteristic, in ascending hour
            // order.
            writeDataToCharacteristic(deviceCallback,
                    sleepServiceUuid,
                    sleepWriteUuid,
                    readSleepData(i));
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * User-data frame sent right after service discovery: 0x01 in the first three bytes and zeros
     * elsewhere, with no checksum byte, unlike the read commands.
     */
    public byte[] saveUserData() {
        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        values[0] = (byte) 0x01;
        values[1] = (byte) 0x01;
        values[2] = (byte) 0x01;
        Logger.error(tag, "readDayData " + Arrays.toString(values));
        return values;
    }
}
