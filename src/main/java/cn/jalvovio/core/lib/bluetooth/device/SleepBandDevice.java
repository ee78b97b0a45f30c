/*
 * Talks to a BLE device that reports steps, sleep and heart rate. Once services are found, it
 * enables notifications and, after three seconds, writes a clock command. After that, each
 * notification line passed to parse decides the next command: a "01" reply triggers a "48"
 * request, and the first "48" packet reports activity and asks for a first sleep batch. The first
 * sleep record asks for a second batch, and once every counted record has arrived the sleep totals
 * are reported and a "69" command is sent. Progress lives in instance flags and counters, most of
 * which onServicesDiscovered resets, so one instance follows one session at a time.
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
 * 智能睡眠手环设备实现类
 */
public class SleepBandDevice extends BaseBluetoothDevice {

    /**
     * service uuid
     */
    private static final String SERVICE_UUID = "6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E";

    /*** read or write uuid */
    private static final String WRITE_CHARACTERISTIC_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * 通知
     */
    private static final String NOTIFY_CHARACTERISTIC_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    /*** descriptor uuid */
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Handed to the base class by the constructor; the MAC starts empty.
     */
    private String deviceName = "T91";
    private String deviceMac30 = "";
    /**
     * One-shot guard so the "69" command after the sleep report is written at most once per
     * session.
     */
    private boolean finishSent = false;
    /**
     * One-shot guard so only the first nonzero heart rate is reported.
     */
    private boolean heartRateSent = false;
    /**
     * One-shot guard so the "48" request answering a "01" reply is written once.
     */
    private boolean replySent = false;
    /**
     * Expected sleep record count. The first F0 header sets it, and the second header's count is
     * added once endPhase starts. onServicesDiscovered does not reset it.
     */
    private int totalNumber = 0;
    /**
     * Sleep records received across both batches, compared with totalNumber to detect the end.
     */
    private int packetCount = 0;
    /**
     * False while the first batch arrives, whose records are dated yesterday and kept from slot 72
     * up. True after the second F0 header, whose records are dated today and kept below slot 48.
     */
    private boolean endPhase = false;
    /**
     * Set when the second batch request is written after the first sleep record; it makes the next
     * F0 header switch on endPhase.
     */
    private boolean todayDataRequested = false;
    /**
     * Guards the single "44 01" request written on the first "48" packet.
     */
    private boolean initSent = false;
    /**
     * True from a type 1 record until a type 2 record; while true, each kept record's span is
     * summed.
     */
    private boolean inSleepSession = false;
    /**
     * Sleep minutes. Every span added here is also added to exactly one of lightTime or deepTime.
     */
    private int totalTime = 0;
    private int deepTime = 0;
    private int lightTime = 0;
    /**
     * Epoch milliseconds as decimal strings, or empty. startTime is fixed by the first type 1
     * record, and endTime is overwritten by each type 2 record, so the last one wins.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Set by closeBluetoothGatt and cleared on service discovery, so the delayed close does not
     * close a second time.
     */
    private boolean isClosed = false;
    /**
     * Uses the Looper of the thread that builds the device. Message 1 is the close scheduled 45
     * seconds after the sleep report; it is removed when the connection closes or a heart rate
     * arrives.
     */
    Handler handler11 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!isClosed)
                    closeBluetoothGatt();
            }
        }
    };

    /**
     * Delegates with a null config.
     */
    public SleepBandDevice(Context context) {
        this(context, null);
    }

    public SleepBandDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac30);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as a
     * string. It returns "" when parsing fails. SimpleDateFormat is lenient by default, so an hour
     * of 24 or more rolls into the next day.
     */
    private String parseTimeToMillis(String src) {
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(src);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            res = String.valueOf(date.getTime());
        }
        return res;
    }

    /**
     * Left-pads with zeros until the string reaches strLength, e.g. "7" with 2 gives "07". Longer
     * strings come back unchanged.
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
     * Splits on single spaces and reads each token as hex. The byte cast keeps only the low 8
     * bits, so "E9" becomes -23. An empty token from a double space throws NumberFormatException.
     */
    public byte[] StringToByteArray(String data) {
        String[] strValue = data.split(" ");
        byte[] buf = new byte[strValue.length];
        for (int i = 0; i < buf.length; ++i) {
            buf[i] = (byte)Integer.parseInt(strValue[i], 16);
            Logger.e(tag, "StringToByteArray　" + i+ "  " +buf[i]);
        }
        return buf;
    }

    @Override
    public void closeBluetoothGatt() {
        // Marking closed and dropping message 1 before closing keeps the handler from closing
        // again.
        isClosed = true;
        handler11.removeMessages(1);
        super.closeBluetoothGatt();
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        Logger.e(tag, "enableNotificationOfCharacteristic ------------- ");
        // Notifications come from the notify characteristic; writes go to a separate
        // characteristic.
        super.enableNotificationOfCharacteristic(callback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        super.enableNotificationOfDescriptor(callback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(final DataCallback callback) {
        // parse and the delayed threads write through this stored callback.
        deviceCallback = callback;
        // Resets per-session state so a reconnect starts a fresh exchange; totalNumber and endTime
        // are not touched.
        startTime = "";
        finishSent = false;
        heartRateSent = false;
        endPhase = false;
        todayDataRequested = false;
        initSent = false;
        replySent = false;
        inSleepSession = false;
        isClosed = false;
        packetCount = 0;
        totalTime = 0;
        deepTime = 0;
        lightTime = 0;
        // The clock command waits three seconds on its own thread rather than waiting for a
        // confirmation of this step.
        enableNotificationOfCharacteristic(callback);//3秒后发指令
        handler11.removeMessages(1);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the else branch adds one.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        if (month == 12) {
            month = 0;
        } else {
            month = month + 1;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int heartRate = 0;
        // Each decimal field is read as hex, matching how the command string is later converted:
        // hour 15 counts as 0x15, and year 2024 as 0x24. The constant 0x01 is the command byte.
        // The sum is cut to its low byte.
        int crc = (Integer.parseInt(("" + year % 2000), 16) + 0x01 + Integer.parseInt(("" + month), 16) + Integer.parseInt(("" + day), 16) + Integer.parseInt(("" + hour), 16) + Integer.parseInt(("" + minute), 16) + Integer.parseInt(("" + second), 16) + heartRate + 0 + 0 + 0 + 0 + 0 + 0 + 0 + 0) & 0xFF;
        // Builds sixteen space-separated tokens: command 01, six clock fields written as decimal
        // digits, eight zero bytes, then the checksum in hex.
        final String sleep_time_sub = "01" + " " + (year % 2000) + " " + month + " " + day + " " + hour + " " + minute + " " + second + " " + "00 00 00 00 00 00 00 00" + " " + Integer.toHexString(crc);
        Logger.e(tag, "value sleep------------- " + sleep_time_sub);
        // The delay runs off the calling thread so service discovery returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                writeDataToCharacteristic(callback, StringToByteArray(sleep_time_sub));
            }
        }).start();
    }

    @Override
    public String parse(int type, String data) {
        // data is a notification rendered as space-separated hex bytes; the first byte selects the
        // branch.
        Logger.e(tag, "UUID_TYPE===" + type+"   data=="+data);
        JSONObject jsonObject = new JSONObject();
        String crcStr = "";
        String value = "";
        int crc = 0;
        switch (type) {
            // Only type 4 is handled; every other type just returns null.
            case 4:
                String[] values = data.split(" ");
                if (values[0].equals("48")) {
                    if (!initSent) {
                        initSent = true;
                        // 0x44+0x01+0x0F+0x95 = 0xE9, which fits a byte, so crcStr is "e9".
                        crc = 0x44 + 0x01 + 0x0F + 0x95;
                        crcStr = Integer.toHexString(crc);
                        int b = crc & 0xFF;
                        Logger.e(tag, "crc------------- " + b);
                        value = "44" + " " + "01" + " " + "0F" + " " + "00" + " " + "95" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + crcStr;
                        Logger.e(tag, "value sleep------------- " + value);
                        writeDataToCharacteristic(deviceCallback, StringToByteArray(value));
                    }
                    // Bytes 1 to 3 form a big-endian 24-bit count, e.g. "00 01 F4" gives 500.
                    // Distance uses bytes 10 to 12 the same way, and calories use bytes 7 to 9.
                    int SportSteps = Integer.parseInt(values[1], 16) * 256 * 256 + Integer.parseInt(values[2], 16) * 256 + Integer.parseInt(values[3], 16);
                    int sportDistance = Integer.parseInt(values[10], 16) * 256 * 256 + Integer.parseInt(values[11], 16) * 256 + Integer.parseInt(values[12], 16);
                    // The division keeps the fraction for formatting, e.g. 2500 → "2.5".
                    double calories = (Integer.parseInt(values[7], 16) * 256 * 256 + Integer.parseInt(values[8], 16) * 256 + Integer.parseInt(values[9], 16)) / 1000.0;
                    //步数
                    try {
                        jsonObject.put("deviceType", 1);
                        jsonObject.put("step", SportSteps);
                        // Locale.US forces a dot as the decimal separator whatever the phone's
                        // locale.
                        DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                        jsonObject.put("calorie", decimalFormat.format(calories));
                        jsonObject.put("dist", sportDistance);
                        // Activity results go out as deviceType 1.
                        deviceCallback.onParseCallback(0, jsonObject.toString(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (values[0].equals("44")) {
                    // An F0 record is a batch header whose third byte is the number of records
                    // that follow.
                    if (values[1].equals("F0")) {
                        int time = Integer.parseInt(values[2], 16);
                        // The first header replaces the count. The header that follows the second
                        // request adds its count and starts endPhase.
                        if (todayDataRequested && !endPhase) {
                            endPhase = true;
                            totalNumber += time;
                        } else {
                            totalNumber = Integer.parseInt(values[2], 16);
                        }
                    } else {
                        // Data record: byte 4 is the quarter-hour slot, byte 7 the record type,
                        // byte 8 the span in minutes, and byte 9 the light-sleep level.
                        int timeSpan = Integer.parseInt(values[8], 16);
                        int type_ = Integer.parseInt(values[7], 16);
                        int index = Integer.parseInt(values[4], 16);
                        Logger.e(tag,"index  "+index);
                        // Slot × 15 gives minutes after midnight: slot 72 is 18:00 and slot 48 is
                        // 12:00. Only yesterday evening and this morning count.
                        if (!endPhase && index >= 72 || endPhase && index < 48) {
                            if (type_ == 1) {
                                inSleepSession = true;
                                // Only the first type 1 record of a session sets the start.
                                if (TextUtils.isEmpty(startTime)) {
                                    Calendar calendar = Calendar.getInstance();
                                    int today = calendar.get(Calendar.DATE);
                                    if (!endPhase) {
                                        // Calendar is lenient by default, so day 0 rolls back to
                                        // the last day of the previous month.
                                        calendar.set(Calendar.DATE, today - 1);
                                    }
                                    int year = calendar.get(Calendar.YEAR);
                                    int month = calendar.get(Calendar.MONTH);
                                    int day = calendar.get(Calendar.DATE);
                                    if (month == 12) {
                                        month = 0;
                                    } else {
                                        month = month + 1;
                                    }
                                    // The start is the slot's end minus the span: slot 90 with
                                    // span 10 gives 91 × 15 − 10 = 1355 minutes, which is 22:35.
                                    int _sum = (index + 1) * 15 - timeSpan;
                                    int hour = (_sum) / 60;
                                    int minute = (_sum) % 60;
                                    startTime = parseTimeToMillis(year + "-" + addZeroForNum(month + "", 2) + "-" + addZeroForNum(day + "", 2) + " " + addZeroForNum(hour + "", 2) + ":" + addZeroForNum(minute + "", 2));
                                    Logger.e(tag, "startTime  ===" + startTime);
                                }
                            } else if (type_ == 2) {
                                // A type 2 record closes the session and adds its own span.
                                inSleepSession = false;
                                totalTime += timeSpan;
                                // A level above 50 counts as light sleep; 50 or below counts as
                                // deep sleep.
                                int lightSleep = Integer.parseInt(values[9], 16);
                                if (lightSleep > 50) {
                                    lightTime += timeSpan;
                                } else {
                                    deepTime += timeSpan;
                                }
                                Calendar calendar = Calendar.getInstance();
                                int today = calendar.get(Calendar.DATE);
                                if (!endPhase) {
                                    calendar.set(Calendar.DATE, today - 1);
                                }
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int day = calendar.get(Calendar.DATE);
                                if (month == 12) {
                                    month = 0;
                                } else {
                                    month = month + 1;
                                }
                                // The end is the slot's start plus the span: slot 28 with span 5
                                // gives 425 minutes, which is 07:05.
                                int _sum = index * 15 + timeSpan;
                                int hour = (_sum) / 60;
                                int minute = (_sum) % 60;
                                endTime = parseTimeToMillis(year + "-" + addZeroForNum(month + "", 2) + "-" + addZeroForNum(day + "", 2) + " " + addZeroForNum(hour + "", 2) + ":" + addZeroForNum(minute + "", 2));
                                Logger.e(tag, "endTime  ===" + endTime);
                            }
                            // A type 1 record also lands here, because inSleepSession was just
                            // set, so its span is counted too.
                            if (inSleepSession) {
                                totalTime += timeSpan;
                                int lightSleep = Integer.parseInt(values[9], 16);
                                if (lightSleep > 50) {
                                    lightTime += timeSpan;
                                } else {
                                    deepTime += timeSpan;
                                }
                            }
                        }
                        // Every non-header record counts here, whether or not the slot filter kept
                        // it.
                        packetCount++;
                        Logger.e(tag, "count  " + packetCount);
                        Logger.e(tag, "totalNumber  " + totalNumber);
                        Logger.e(tag, "totalTime  " + totalTime);
                        Logger.e(tag, "deepTime  " + deepTime);
                        Logger.e(tag, "lightTime  " + lightTime);
                        // After the first record of the first batch, the second batch is requested
                        // exactly once.
                        if (!todayDataRequested) {
                            todayDataRequested = true;
                            Logger.e(tag, "isGetTodayData  " + todayDataRequested);
                            // 0x44+0x00+0x0F+0x72 = 0xC5, so crcStr is "c5".
                            crc = 0x44 + 0x00 + 0x0F + 0x72;
                            crcStr = Integer.toHexString(crc);
                            value = "44" + " " + "00" + " " + "0F" + " " + "00" + " " + "72" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + crcStr;
                            Logger.e(tag, "value sleep------------- " + value);
                            writeDataToCharacteristic(deviceCallback, StringToByteArray(value));
                        }
                        // The report waits for the second header's count to be included, so the
                        // first batch alone cannot complete it.
                        if (packetCount == totalNumber && endPhase) {
                            // The report runs on a separate thread after a two-second pause.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    //睡眠
                                    JSONObject jsonObject1 = new JSONObject();
                                    try {
                                        jsonObject1.put("deviceType", 2);
                                        // Minutes are converted to seconds for the report, which
                                        // goes out as deviceType 2.
                                        jsonObject1.put("deepSleep", deepTime * 60);
                                        jsonObject1.put("lightSleep", lightTime * 60);
                                        jsonObject1.put("effectDuration", (deepTime + lightTime) * 60);
                                        jsonObject1.put("duration", totalTime * 60);
                                        jsonObject1.put("takeOff", (totalTime - deepTime - lightTime) * 60);
                                        jsonObject1.put("start_at", startTime);
                                        Logger.e(tag, "endTime------------- " + endTime);
                                        jsonObject1.put("end_at", endTime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (deviceCallback != null)
                                        deviceCallback.onParseCallback(0, jsonObject1.toString(), true);
                                    if (!finishSent) {
                                        finishSent = true;
                                        // 0x69+1+1 = 0x6B, so crcStr is "6b".
                                        int crc = 0x69 + 1 + 1;
                                        String crcStr = Integer.toHexString(crc);
                                        int b = crc & 0xFF;
                                        Logger.e(tag, "crc------------- " + b);
                                        String value = "69" + " " + "01" + " " + "01" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + crcStr;
                                        writeDataToCharacteristic(deviceCallback, StringToByteArray(value));
                                    }
                                    // If no heart rate reply closes the link first, the handler
                                    // closes it 45 seconds later.
                                    if (!isClosed)
                                        handler11.sendEmptyMessageDelayed(1, 45 * 1000);
                                }
                            }).start();
                        }
                    }
                } else if (values[0].equals("69")) {
                    try {
                        // A heart rate reply has bytes 1 and 2 equal to "01" and "00"; byte 3 is
                        // the rate. Short packets throw and are caught below.
                        if (values[1].equals("01") && values[2].equals("00")) {
                            int result = 0;
                            Logger.e(tag, "测试心率返回  " + result);
                            int heartRate = Integer.parseInt(values[3], 16);
                            // A zero rate is skipped, so the device can send later readings until
                            // a nonzero one arrives.
                            if(heartRate!=0&&!heartRateSent) {
                                heartRateSent=true;
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("deviceType", 8);
                                jsonObject1.put("HeartRate", heartRate);
                                if (deviceCallback != null)
                                    deviceCallback.onParseCallback(0, jsonObject1.toString(), true);
                                // Closing here also clears message 1, so the 45-second close never
                                // fires.
                                if (!isClosed)
                                    closeBluetoothGatt();
                                handler11.removeMessages(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(values[0].equals("01")){
                    // crc is 0x30, and String.valueOf gives "48" in decimal, which
                    // StringToByteArray then reads as the byte 0x48.
                    crc = 0x00 + 0x30;
                    crcStr = String.valueOf(crc);
                    int b = crc & 0xFF;
                    Logger.e(tag, "crc------------- " + b);
                    String value4 = "48" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + "00" + " " + crcStr;
                    if(!replySent){
                        replySent=true;
                        writeDataToCharacteristic(deviceCallback, StringToByteArray(value4));
                    }
                }
                break;
        }
        // Results reach the caller only through deviceCallback; the return value is always null.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        // Reads use the notify characteristic, the same one parse receives data from.
        super.readDataFromCharacteristic(callback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        super.readDataFromDescriptor(callback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        // Every command goes to the write characteristic under the same service.
        super.writeDataToCharacteristic(callback, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        super.writeDataToDescriptor(callback, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID, DESCRIPTOR_UUID, data);
    }
}
