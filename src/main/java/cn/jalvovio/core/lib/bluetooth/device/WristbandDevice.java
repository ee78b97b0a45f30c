/*
 * Talks to a wristband over one GATT service. After service discovery it enables notifications,
 * then on a background thread writes a time and body-data packet, a day-summary request and one
 * sleep request per hour, each a 20-byte packet with a trailing checksum. Replies arrive as
 * space-separated hex text in parse, which turns a day summary into step, distance and calorie
 * JSON and gathers sleep replies into the shared hourReceived and sleepLevels arrays.
 * readSleepdDatas must size and mark those arrays before sleep replies come in, and parse returns
 * sleep totals only once every requested hour has answered.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.format.Time;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

public class WristbandDevice extends BaseBluetoothDevice {
    private static final String serviceUuid = "0000FFF0-0000-1000-8000-00805f9b34fb";
    private static final String notifyCharacteristicUuid = "0000FFF1-0000-1000-8000-00805f9b34fb";
    private static final String configDescriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String userDescriptionUuid = "00002901-0000-1000-8000-00805f9b34fb";
    private static final String writeCharacteristicUuid = "0000FFF2-0000-1000-8000-00805f9b34fb";
    /**
     * Sleep level per hour, indexed by hour and filled by parse: 1, 2 or 3.
     */
    int[] sleepLevels;
    /**
     * State per hour, indexed by hour: 0 not requested, 1 requested and pending, 2 answered.
     */
    int[] hourReceived;
    private String defaultName = "BCD";
    private String deviceMac6 = "";


    public WristbandDevice(Context context) {
        this(context, null);
        setDeviceName(defaultName);
    }

    public WristbandDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(defaultName);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {

    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {

    }

    @Override
    public void onServicesDiscovered(final DataCallback callback) {
        enableNotificationOfCharacteristic(callback, serviceUuid, notifyCharacteristicUuid);
        // 2902 and 2901 are the standard Client Characteristic Configuration and Characteristic
        // User Description descriptors of the notify characteristic.
        enableNotificationOfDescriptor(callback, serviceUuid, notifyCharacteristicUuid, configDescriptorUuid);
        enableNotificationOfDescriptor(callback, serviceUuid, notifyCharacteristicUuid, userDescriptionUuid);

        enableNotificationOfCharacteristic(callback, serviceUuid, writeCharacteristicUuid);

        // The writes run on a new thread, spaced by 3 s sleeps, so the caller isn't blocked;
        // readSleepdDatas then adds 3 s per requested hour.
        new Thread() {


            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged, and the next write goes out at once.
                    ex.printStackTrace();
                }
                writeDataToCharacteristic(callback, serviceUuid, writeCharacteristicUuid, saveUserData());
                try {
                    sleep(3000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                writeDataToCharacteristic(callback, serviceUuid, writeCharacteristicUuid, readDayData());
                try {
                    sleep(3000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                readSleepdDatas(callback);


            }
        }.start();
    }


    @Override
    public void readDataFromCharacteristic(DataCallback callback) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {

    }


    public void readSleepdDatas(DataCallback callback) {

        Time t = new Time();
        t.setToNow();

        // Example at 14:xx: endHour 15 and startHour 8, then endHour becomes 17, so hours 8 to 16
        // are requested and both arrays hold 17 entries. Before 07:00 the window starts at hour 0.
        int endHour = t.hour + 1;
        int startHour;
        if (endHour < 7) {
            startHour = 0;
        } else {
            startHour = endHour - 7;
        }

        // The two hours after the current one are requested too; late in the day this gives
        // indices above 23, e.g. at 23:xx hours 17 to 25.
        endHour += 2;
        sleepLevels = new int[endHour];
        hourReceived = new int[endHour];

        Logger.error(tag, "读取用户数据 " + startHour + " startHour " + endHour);

        // Every hour is marked pending before any request goes out, so a fast reply to the first
        // hour can't let parse treat later hours as unrequested and finish early.
        for (int i = startHour; i < endHour; i++) {

            hourReceived[i] = 1;
        }

        for (int i = startHour; i < endHour; i++) {

            Logger.error(tag, "读取用户数据 " + startHour + " startHour " + endHour + " i " + i);

            hourReceived[i] = 1;

            // One request per hour, 3 s apart, blocking the calling thread for the whole window.
            writeDataToCharacteristic(callback, serviceUuid, writeCharacteristicUuid, readSleepData(i));
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }


    }


    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] values) {


    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] values) {

    }


    @Override
    public String parse(int type, String result) {
        Logger.error(tag, "数据返回 " + result + " UUID_TYPE  " + type);
        JSONObject obj = new JSONObject();
        Logger.error(tag, "数据返回 " + result);

        String[] values = result.split(" ");
        // Token 18 selects the record: 04 is the day summary and 03 an hourly sleep record.
        // Shorter or other records fall through to null.
        if (values.length >= 20 && values[18].equals("04")) {
            try {
                // 高字节*256+低字节
                String stepStr = "" + (Integer.parseInt(values[2], 16) * 256 + Integer.parseInt(values[1], 16));

                // Same rule as steps: a high byte 0x01 and a low byte 0x2C give 300.
                String distStr = "" + (Integer.parseInt(values[4], 16) * 256 + Integer.parseInt(values[3], 16));

                // Calories use the same low/high byte pair, here in tokens 5 and 6.
                String calStr = "" + (Integer.parseInt(values[6], 16) * 256 + Integer.parseInt(values[5], 16));


                obj.put("deviceType", 1);
                obj.put("step", "" + Integer.parseInt(stepStr));
                obj.put("calorie", "" + Integer.parseInt(calStr));
                obj.put("dist", "" + Integer.parseInt(distStr));

                Logger.error(tag, obj.toString());
                return obj.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (values.length >= 20 && values[18].equals("03")) {
            Logger.error(tag, "返回睡眠数据");
            try {
                // In a sleep record, token 1 is the hour index and token 6 the motion count.
                int motion = Integer.parseInt(values[6], 16);
                int time = Integer.parseInt(values[1], 16);
                Logger.error(tag, "返回睡眠数据 motion "+motion+" time "+time);
                if (hourReceived != null && hourReceived.length > 0 &&
                        sleepLevels != null && sleepLevels.length > 0) {
                    // An hour beyond the array size set by readSleepdDatas is ignored and changes
                    // no state.
                    if (hourReceived.length > time) {


                        // Marking the hour answered lets the totals below count it. Motion under
                        // 10 gives level 1, 10 to 254 level 2, and 255 level 3.
                        hourReceived[time] = 2;

                        // 1 深睡 2 浅睡 3 清醒
                        if (motion < 10) {
                            sleepLevels[time] = 1;
                        } else if (motion >= 10 && motion < 255) {
                            sleepLevels[time] = 2;
                        } else {
                            sleepLevels[time] = 3;
                        }
                    }

                }

                int deep = 0;
                int light = 0;
                // Hours left at 0 were never requested and are skipped. deep and light count
                // 3600 s for each hour.
                for (int i = 0; i < hourReceived.length; i++) {
                    if (hourReceived[i] == 2) {
                        if (sleepLevels[i] == 1) {
                            deep += 3600;
                        } else if (sleepLevels[i] == 2) {
                            light += 3600;
                        }
                    }
                    // Any hour still pending returns null, so only the last outstanding reply
                    // produces JSON; level 3 hours add to neither sum.
                    if (hourReceived[i] == 1) {
                        Logger.error(tag, "数据未完全返回 1");
                        return null;
                    }

                }


                // Example: 9 answered hours with 3 at level 1 and 5 at level 2 give deepSleep
                // 10800, lightSleep 18000 and duration 28800 seconds.
                obj.put("deviceType", 2);
                obj.put("deepSleep", deep);
                obj.put("lightSleep", light);
                obj.put("effectDuration", deep + light);
                obj.put("takeOff", 0);
                obj.put("duration", deep + light);
                Logger.error(tag, obj.toString());
                return obj.toString();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }


        return null;
    }

    /**
     * 读取当日概况数据
     */
    public byte[] readDayData() {
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;

        // Packet layout: byte 0 is 0xAA, byte 1 the command, bytes 2 to 18 the payload and byte 19
        // the checksum.
        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        values[0] = (byte) 0xAA;
        values[1] = (byte) 0xB1;
        int vLen = 19;

        byte add = 0;

        for (int i = 0; i < vLen; i++) {
            // add is a byte, so the sum wraps to 8 bits and the remainder below leaves that value
            // unchanged. Here 0xAA + 0xB1 = 347, which wraps to 91 (0x5B).
            add += values[i];
        }

        values[vLen] = (byte) (add % Integer.parseInt("256", 16));

        Logger.error(tag, " add  " + add);
        Logger.error(tag, " values[19]  " + (add % 256));
        Logger.error(tag, "readDayData " + Arrays.toString(values));
        return values;
    }

    /**
     * 读取睡眠数据
     */
    public byte[] readSleepData(int order) {

        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        values[0] = (byte) 0xAA;
        values[1] = (byte) 0xA1;
        // The hour index goes in byte 2; parse reads the hour of a reply from token 1.
        values[2] = (byte) order;
        int vLen = 19;
        byte add = 0;

        for (int i = 0; i < vLen; i++) {
            // Example for order 3: 0xAA + 0xA1 + 3 = 334, which wraps to 78 (0x4E).
            add += values[i];
        }
        values[vLen] = (byte) (add % Integer.parseInt("256", 16));
        Logger.error(tag, "读取睡眠数据 " + Arrays.toString(values));

        return values;
    }

    /**
     * 同步时间及用户身高体重数据
     */
    public byte[] saveUserData() {


        Time t = new Time();
        t.setToNow();
        int hour = t.hour;


        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        values[0] = (byte) 0xAA;
        values[1] = (byte) 0x00;
        // The year is sent as an offset from 2000, and Time.month counts from 0, hence the +1.
        values[2] = (byte) (t.year - 2000);
        values[3] = (byte) (t.month + 1);
        values[4] = (byte) t.monthDay;
        values[5] = (byte) t.hour;
        values[6] = (byte) t.minute;
        // Height and weight are cast to one byte each, so only their low 8 bits are sent.
        values[7] = (byte) UserProfile.getHeight();
        values[8] = (byte) UserProfile.getWeight();

        values[9] = 0x50;

        values[18] = (byte) 0x84;

        int vLen = 19;

        byte add = 0;

        for (int i = 0; i < vLen; i++) {
            add += values[i];
        }

        // The checksum covers every byte set above, including byte 18.
        values[vLen] = (byte) (add % Integer.parseInt("256", 16));

        Logger.error(tag, " add  " + add);
        Logger.error(tag, " values[19]  " + (add % 256));
        Logger.error(tag, "readDayData " + Arrays.toString(values));
        return values;
    }

}
