/*
 * Runs a Bluetooth LE session with a bracelet and turns its notification frames into JSON handed
 * to the data callback. After service discovery, onServicesDiscovered resets the session fields,
 * enables notifications and, 3 s later, writes a time-sync command. parse then drives a chain in
 * which each reply triggers the next command: time-sync reply, step request, step data plus a
 * first sleep request, sleep frames plus a second sleep request, then a sleep summary plus a
 * heart-rate request, and finally the heart rate and a disconnect. Each command is 16 bytes, and
 * its last byte is the low byte of the sum of the other fifteen. The boolean fields make each
 * command and report happen once per session. A delayed handler message closes the connection if
 * no heart rate arrives.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

/**
 * 描述：T95智能手环
 */
public class T95Bracelet extends BaseBluetoothDevice {

    /**
     * Writes go to the write characteristic. Reads, notifications and descriptor access use the
     * notify characteristic and its client configuration descriptor.
     */
    private static final String SERVICE_UUID = "6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String WRITE_CHARACTERISTIC_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String NOTIFY_CHARACTERISTIC_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private String deviceName = "T95";
    private String deviceMac31 = "";
    /**
     * Once-per-session guards are reset in onServicesDiscovered and set the first time their
     * command is written or their value reported, so repeated reply frames send nothing more.
     */
    private boolean crcSent = false;
    private boolean heartRateReported = false;
    private boolean versionRequested = false;
    /**
     * totalPackets holds the count announced by 44 F0 header frames, added up across both sleep
     * requests. receivedPackets counts 44 data frames, and the summary is sent when the two match
     * after the second header.
     */
    private int totalPackets = 0;
    private int receivedPackets = 0;
    /**
     * Turns true at the second count header. Frames before it are dated to the previous day and
     * kept only for slots from 18:00 on; frames after it are dated today and kept only for slots
     * before 12:00.
     */
    private boolean dataPhaseStarted = false;
    private boolean todayDataRequested = false;
    private boolean sleepCommandSent = false;
    /**
     * True between a frame with sleep marker 1 and one with marker 2; while it is true, each
     * frame's minutes are added to the totals.
     */
    private boolean inSleepSegment = false;
    private boolean gattClosed = false;
    /**
     * Minute totals built up by parse and turned into seconds in the summary.
     */
    private int totalSleepMinutes = 0;
    private int deepSleepMinutes = 0;
    private int lightSleepMinutes = 0;
    /**
     * Epoch milliseconds as decimal text, left empty until a marker frame sets them or when
     * parsing fails.
     */
    private String startTime = "";
    private String endTime = "";
    // 超时后断开连接
    Handler handler12 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 1 is the only one used. It is posted 45 s after the sleep summary and
            // removed on close, and gattClosed prevents a second close. Built with the no-argument
            // constructor, the handler runs on the looper of the thread that creates this object.
            if (message.what == 1 && !gattClosed) {
                closeBluetoothGatt();
            }
        }
    };

    public T95Bracelet(Context context) {
        this(context, null);
    }

    /**
     * The name and the empty MAC are passed to the base class as soon as it is constructed.
     */
    public T95Bracelet(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac31);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as text.
     * Unparseable input is logged and yields an empty string, which the summary then sends as it
     * is.
     */
    private String parseTimeToMillis(String s) {
        String millis = "";
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date d = null;
        try {
            d = format.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d != null) {
            long time = d.getTime();
            millis = String.valueOf(time);
        }
        return millis;
    }


    /**
     * Left-pads with zeros up to strLength, so ("7", 2) gives "07". A string already that long or
     * longer comes back unchanged, and a null str throws.
     */
    public static String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }

    /**
     * Splits on single spaces and parses each token as hex, so "FF 0a" gives bytes -1 and 10. A
     * non-hex token, or the empty token left by a double space, throws NumberFormatException.
     */
    public byte[] StringToByteArray(String byteString) {
        String[] sss = byteString.split(" ");
        byte[] bytes = new byte[sss.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(sss[i], 16);
            Logger.e(tag, "StringToByteArray　" + i + "  " + bytes[i]);
        }
        return bytes;
    }

    @Override
    public void closeBluetoothGatt() {
        // The flag is set first so the timeout handler and the checks in parse see the connection
        // as closed and don't close it again.
        gattClosed = true;
        handler12.removeMessages(1);
        super.closeBluetoothGatt();
    }

    /**
     * These overrides tie the base-class operations to this device's service, characteristics and
     * descriptor.
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(final DataCallback dataCallback) {
        // Resetting these restarts the command chain on reconnect. totalPackets is not reset
        // because the first count header overwrites it.
        deviceCallback = dataCallback;
        crcSent = false;
        heartRateReported = false;
        dataPhaseStarted = false;
        todayDataRequested = false;
        sleepCommandSent = false;
        versionRequested = false;
        inSleepSegment = false;
        gattClosed = false;
        receivedPackets = 0;
        totalSleepMinutes = 0;
        deepSleepMinutes = 0;
        lightSleepMinutes = 0;
        startTime = "";
        endTime = "";
        enableNotificationOfCharacteristic(dataCallback);
        // Drops a timeout still pending from an earlier session.
        handler12.removeMessages(1);
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        int Month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0 to 11, so this adds one and gives 1 to 12.
        if (Month != 12) {
            Month = Month + 1;
        } else {
            Month = 0;
        }
        // Keeps the last two decimal digits of the year, 0 to 99 for years 2000 to 2099.
        Year = Year % 2000;
        int Day = calendar.get(Calendar.DAY_OF_MONTH);
        int Hour = calendar.get(Calendar.HOUR_OF_DAY);
        int Minute = calendar.get(Calendar.MINUTE);
        int Second = calendar.get(Calendar.SECOND);
        // Each field's decimal digits are read as hex, matching how StringToByteArray later parses
        // the same text, so a second of 45 counts as 0x45 = 69. The fifteen bytes are summed and
        // only the low byte is kept.
        int crc = 0;
        crc += Integer.parseInt(Year + "", 16);
        crc += 0x01;
        crc += Integer.parseInt(Month + "", 16);
        crc += Integer.parseInt(Day + "", 16);
        crc += Integer.parseInt(Hour + "", 16);
        crc += Integer.parseInt(Minute + "", 16);
        crc += Integer.parseInt(Second + "", 16);
        crc += 0x00;
        crc += 0x00;
        crc += 0x00;
        crc += 0x00;
        crc += 0x00;
        crc += 0x00;
        crc += 0x00;
        crc += 0x00;
        crc = (crc & 0xff);


        // Command text: 01, year, month, day, hour, minute, second, eight zero bytes and the
        // checksum. A single-digit field such as 5 still parses as 0x05.
        String value = "01 " + Year + " " + Month + " " + calendar.get(calendar.DAY_OF_MONTH) + " " + calendar.get(calendar.HOUR_OF_DAY) + " " + calendar.get(calendar.MINUTE) + " " + calendar.get(calendar.SECOND) + " 00 00 00 00 00 00 00 00 " + Integer.toHexString(crc);
        Logger.e(tag, "value sleep------------- " + value);

        // The write runs 3 s later on a new thread, so this callback returns without waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                writeDataToCharacteristic(dataCallback, StringToByteArray(value));
            }
        }).start();

    }

    /**
     * Only type 4 is handled. Each frame is space-separated hex whose first byte picks the branch,
     * and a branch may write the next command. Results go to deviceCallback, and the method always
     * returns null.
     */
    @Override
    public String parse(int type, String value) {
        Logger.e(tag, "UUID_TYPE===" + type + "   data==" + value);
        JSONObject jsonObject = new JSONObject();
        switch (type) {
            case 4:
                String[] data = value.split(" ");
                if (data[0].equals("48")) {   //步数数据
                    // The first step frame also sends the first sleep request; its checksum is
                    // 0x44+0x01+0x0F+0x95 = 233 = 0xE9.
                    if (!sleepCommandSent) {
                        sleepCommandSent = true;
                        int crc = (0x44 + 0x01 + 0x0F + 0x00 + 0x95 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00) & 0xff;
                        String value6 = "44 01 0F 00 95 00 00 00 00 00 00 00 00 00 00 " + Integer.toHexString(crc);
                        Logger.e(tag, "value sleep------------- " + value6);
                        writeDataToCharacteristic(deviceCallback, StringToByteArray(value6));
                    }

                    // Steps, calorie and distance are 24-bit big-endian values in bytes 1–3, 7–9
                    // and 10–12, so 00 30 39 gives 12345. A frame shorter than 13 bytes throws out
                    // of parse.
                    int step = Integer.parseInt(data[1], 16) * 256 * 256 + Integer.parseInt(data[2], 16) * 256 + Integer.parseInt(data[3], 16);
                    int dist = Integer.parseInt(data[10], 16) * 256 * 256 + Integer.parseInt(data[11], 16) * 256 + Integer.parseInt(data[12], 16);
                    int calorie = Integer.parseInt(data[7], 16) * 256 * 256 + Integer.parseInt(data[8], 16) * 256 + Integer.parseInt(data[9], 16);
                    try {
                        jsonObject.put("deviceType", 1);
                        jsonObject.put("step", step);
                        // The division keeps the fraction and the point is a dot in any locale, so
                        // 12345 gives "12.3".
                        jsonObject.put("calorie", new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(calorie / 1000.0));
                        jsonObject.put("dist", dist);
                        deviceCallback.onParseCallback(0, jsonObject.toString(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (data[0].equals("44")) {
                    // Byte 2 of an F0 frame is how many data frames follow. Before the second
                    // request it replaces the count. The first F0 after that request adds to the
                    // count and starts the data phase, and any later F0 replaces it again.
                    if (data[1].equals("F0")) {
                        if (todayDataRequested && !dataPhaseStarted) {
                            dataPhaseStarted = true;
                            totalPackets = totalPackets + Integer.parseInt(data[2], 16);
                        } else {
                            totalPackets = Integer.parseInt(data[2], 16);
                        }
                        // Leaving here keeps header frames out of receivedPackets.
                        break;
                    } else {
                        // Byte 4 is a 15-minute slot of the day, byte 7 the sleep marker, byte 8 a
                        // minute count used both as an offset and as a duration, and byte 9 a
                        // level compared with 50.
                        int flag = Integer.parseInt(data[8], 16);
                        int sleep = Integer.parseInt(data[7], 16);
                        int index = Integer.parseInt(data[4], 16);
                        Logger.e(tag, "index  " + index);
                        // 前一天18:00之后或当天12:00之前的数据
                        if (!dataPhaseStarted && index >= 72 || dataPhaseStarted && index < 48) {
                            // Marker 1 opens a segment; only the first one in a session sets
                            // startTime.
                            if (sleep == 1) {
                                inSleepSegment = true;
                                if (TextUtils.isEmpty(startTime)) {
                                    Calendar c = Calendar.getInstance();
                                    int day = c.get(Calendar.DAY_OF_MONTH);
                                    if (!dataPhaseStarted) {
                                        // The Calendar is lenient, so day minus one rolls back
                                        // across month and year; day 1 becomes the last day of the
                                        // previous month.
                                        c.set(Calendar.DAY_OF_MONTH, day - 1);
                                    }
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    day = c.get(Calendar.DAY_OF_MONTH);
                                    // Start minute of the day is the slot's end minus flag: slot
                                    // 90 with flag 5 gives 91 × 15 − 5 = 1360, which is 22:40.
                                    int hour = (index + 1) * 15 - flag;
                                    int minute = hour % 60;
                                    hour = hour / 60;
                                    // The conditional adds one to the 0-based month, so 2 becomes
                                    // "03".
                                    startTime = parseTimeToMillis(year + "-" + addZeroForNum("" + (month != 12 ? month + 1 : 0), 2) + "-" + addZeroForNum("" + day, 2) + " " + addZeroForNum("" + hour, 2) + ":" + addZeroForNum("" + minute, 2));

                                    Logger.e(tag, "startTime  ===" + startTime);

                                }

                            } else if (sleep == 2) {
                                // Marker 2 closes the segment and adds its own minutes here: light
                                // if byte 9 is above 50, otherwise deep. endTime is overwritten on
                                // each closing frame, so the last one counts.
                                inSleepSegment = false;
                                totalSleepMinutes = totalSleepMinutes + flag;
                                if (Integer.parseInt(data[9], 16) > 50) {
                                    lightSleepMinutes = lightSleepMinutes + flag;
                                } else {
                                    deepSleepMinutes = deepSleepMinutes + flag;
                                }
                                Calendar c = Calendar.getInstance();
                                int day = c.get(Calendar.DAY_OF_MONTH);
                                if (!dataPhaseStarted) {
                                    c.set(Calendar.DAY_OF_MONTH, day - 1);
                                }
                                int year = c.get(Calendar.YEAR);
                                int month = c.get(Calendar.MONTH);
                                day = c.get(Calendar.DAY_OF_MONTH);
                                // End minute of the day is the slot's start plus flag: slot 10
                                // with flag 7 gives 157, which is 02:37.
                                int hour = index * 15 + flag;
                                int minute = hour % 60;
                                hour = hour / 60;
                                endTime = parseTimeToMillis(year + "-" + addZeroForNum("" + (month != 12 ? month + 1 : 0), 2) + "-" + addZeroForNum("" + day, 2) + " " + addZeroForNum("" + hour, 2) + ":" + addZeroForNum("" + minute, 2));
                                Logger.e(tag, "endTime  ===" + endTime);
                            }

                            // Frames inside an open segment add their minutes, including the
                            // opening frame. The closing frame already added its own above and has
                            // cleared the flag.
                            if (inSleepSegment) {
                                totalSleepMinutes = totalSleepMinutes + flag;
                                if (Integer.parseInt(data[9], 16) > 50) {
                                    lightSleepMinutes = lightSleepMinutes + flag;
                                } else {
                                    deepSleepMinutes = deepSleepMinutes + flag;
                                }
                            }
                        }

                    }
                    // Every data frame is counted, inside the time window or not, so the total can
                    // reach the announced count.
                    receivedPackets++;
                    Logger.e(tag, "count  " + receivedPackets);
                    // The first data frame of the session sends the second sleep request; its
                    // checksum is 0x44+0x0F+0x72 = 197 = 0xC5.
                    if (!todayDataRequested) {
                        todayDataRequested = true;
                        Logger.e(tag, "isGetTodayData  " + todayDataRequested);
                        int crc = (0x44 + 0x00 + 0x0F + 0x00 + 0x72 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00) & 0xff;
                        String value6 = "44 00 0F 00 72 00 00 00 00 00 00 00 00 00 00 " + Integer.toHexString(crc);
                        writeDataToCharacteristic(deviceCallback, StringToByteArray(value6));
                    }
                    // The counts can only trigger the summary after the second header, since
                    // dataPhaseStarted is false before it.
                    if (receivedPackets == totalPackets && dataPhaseStarted) {
                        // The summary is built on a new thread 2 s later and reads the fields at
                        // that time; minutes become seconds, so 90 deep minutes give 5400.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                JSONObject object2 = new JSONObject();
                                try {
                                    object2.put("deviceType", 2);
                                    object2.put("deepSleep", deepSleepMinutes * 60);//深睡
                                    object2.put("lightSleep", lightSleepMinutes * 60);//浅睡
                                    object2.put("effectDuration", (deepSleepMinutes + lightSleepMinutes) * 60);//有效睡眠
                                    object2.put("duration", totalSleepMinutes * 60);//睡着
                                    object2.put("takeOff", (totalSleepMinutes - deepSleepMinutes - lightSleepMinutes) * 60);//脱离佩戴
                                    object2.put("start_at", startTime);//开始时间
                                    Logger.e(tag, "endTime------------- " + endTime);
                                    object2.put("end_at", endTime);//结束时间
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (deviceCallback != null) {
                                    deviceCallback.onParseCallback(0, object2.toString(), true);
                                }
                                // The heart-rate request goes out once, with checksum
                                // 0x69+0x01+0x01 = 107 = 0x6B. Then a 45 s timeout is armed so the
                                // link closes if no reading arrives.
                                if (!crcSent) {
                                    crcSent = true;
                                    int crc5 = (0x69 + 0x01 + 0x01 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00) & 0xff;
                                    Logger.e(tag, "crc------------- " + crc5);
                                    String value5 = "69 01 01 00 00 00 00 00 00 00 00 00 00 00 00 " + Integer.toHexString(crc5);
                                    writeDataToCharacteristic(deviceCallback, StringToByteArray(value5));
                                }

                                if(!gattClosed){
                                    handler12.sendEmptyMessageDelayed(1, 45000);
                                }
                            }
                        }).start();

                    }

                } else if (data[0].equals("69")) {
                    try {
                        // A reply 69 01 00 carries the heart rate in byte 3. Zero readings are
                        // ignored; the first nonzero one is reported once and the connection is
                        // closed.
                        if (data[1].equals("01")) {
                            if (data[2].equals("00")) {
                                int heartRate = 0;
                                Logger.e(tag, "测试心率返回  " + heartRate);
                                heartRate = Integer.parseInt(data[3], 16);
                                if (heartRate != 0 && !heartRateReported) {
                                    heartRateReported = true;
                                    JSONObject json = new JSONObject();
                                    json.put("deviceType", 8);
                                    json.put("HeartRate", heartRate);
                                    if (deviceCallback != null) {
                                        deviceCallback.onParseCallback(0, json.toString(), true);
                                    }
                                    if(!gattClosed){
                                        closeBluetoothGatt();
                                    }
                                    handler12.removeMessages(1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (data[0].equals("01")) {
                    // The 01 reply to the time sync triggers, once per session, the 48 request
                    // that the step frame answers.
                    int crc3 = (0x30 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00 + 0x00) & 0xff;
                    Logger.e(tag, "crc------------- " + crc3);
                    String value3 = "48 00 00 00 00 00 00 00 00 00 00 00 00 00 00 " + crc3;
                    if (!versionRequested) {
                        versionRequested = true;
                        writeDataToCharacteristic(deviceCallback, StringToByteArray(value3));
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] value) {
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, value);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] value) {
        super.writeDataToDescriptor(dataCallback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID, value);
    }
}
