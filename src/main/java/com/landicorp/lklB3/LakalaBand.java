/*
 * Public methods all go through exchange, which writes the command code and parameters to the link
 * and then waits on the replies queue that the CommunicationCallBack methods fill from the link
 * side. onReceive queues each band reply, while onError, onTimeout and cancelCommand queue the
 * empty FAILED marker, which exchange rejects for being under two bytes. A connectDeviceSync call
 * must come first to set link; before that, every exchange fails at once. exchange and the connect
 * and disconnect methods synchronize on the instance, so only one exchange runs at a time. send,
 * readInt, readText and readByte turn exchange's data, or its null, into the typed results.
 */
package com.landicorp.lklB3;

import android.content.Context;

import com.landicorp.params.PersonalParams;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.link.SyncQueue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The band, driven over the BLE link of CommunicationManagerBase. Every call is one exchange: the
 * request [command, 2 bytes big-endian][parameters] and the reply [status, 2 bytes: 0x9000 for
 * success][data]. Calls block until the reply or TIMEOUT; getters give null (or 0) and setters
 * false when the band does not answer with success. Numbers in parameters and data are big-endian;
 * texts are UTF-8. Data the band sends on its own (link progress frames) goes to the
 * HeathDataChangeListener.
 */
public class LakalaBand implements CommunicationCallBack {

    /**
     * Status word for success, compared against the first two bytes of each reply, high byte
     * first.
     */
    static final int OK = 0x9000;
    /**
     * Used both for the send in link.exchangeData and for the wait on replies, so one call can
     * spend this long in each step.
     */
    private static final long TIMEOUT = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Failure marker queued by the error, timeout and cancel paths; at zero bytes it fails the
     * two-byte check in exchange, so the waiting call returns null.
     */
    private static final byte[] FAILED = new byte[0];

    /**
     * Command codes, sent as the first two request bytes; the high byte groups them as used below:
     * 01 records and files, 02 device, 03 health, 04 settings, 05 card.
     */
    static final int CMD_GET_TLV = 0x0101;
    static final int CMD_READ_FILE = 0x0102;
    static final int CMD_DELETE_FILE = 0x0103;
    static final int CMD_WRITE_FILE = 0x0104;
    static final int CMD_HISTORY_SLEEP = 0x0105;
    static final int CMD_HISTORY_SPORT = 0x0106;
    static final int CMD_BATTERY = 0x0201;
    static final int CMD_DEVICE_INFO = 0x0202;
    static final int CMD_BIND = 0x0203;
    static final int CMD_FIND = 0x0204;
    static final int CMD_RESTORE = 0x0205;
    static final int CMD_SYS_TIME = 0x0206;
    static final int CMD_DORMANT_TIME = 0x0207;
    static final int CMD_BT_SPEED = 0x0208;
    static final int CMD_HEART_RATE = 0x0301;
    static final int CMD_HEART_RATE_START = 0x0302;
    static final int CMD_HEART_RATE_STOP = 0x0303;
    static final int CMD_GET_HEART_WARNING = 0x0304;
    static final int CMD_SET_HEART_WARNING = 0x0305;
    static final int CMD_STEP_LENGTH = 0x0306;
    static final int CMD_GET_PERSONAL = 0x0307;
    static final int CMD_SET_PERSONAL = 0x0308;
    static final int CMD_GET_SPORT_TARGET = 0x0309;
    static final int CMD_SET_SPORT_TARGET = 0x030A;
    static final int CMD_GET_ALARM = 0x0401;
    static final int CMD_SET_ALARM = 0x0402;
    static final int CMD_GET_APP_DATA = 0x0403;
    static final int CMD_SET_APP_DATA = 0x0404;
    static final int CMD_GET_BALANCE_REMIND = 0x0405;
    static final int CMD_SET_BALANCE_REMIND = 0x0406;
    static final int CMD_GET_BATCH_NUM = 0x0407;
    static final int CMD_SET_BATCH_NUM = 0x0408;
    static final int CMD_GET_DISPLAY_FLAG = 0x0409;
    static final int CMD_SET_DISPLAY_FLAG = 0x040A;
    static final int CMD_GET_HAND_UP_LIGHT = 0x040B;
    static final int CMD_SET_HAND_UP_LIGHT = 0x040C;
    static final int CMD_GET_HAND_UP_CTRL = 0x040D;
    static final int CMD_SET_HAND_UP_CTRL = 0x040E;
    static final int CMD_GET_NOON_BREAK = 0x040F;
    static final int CMD_SET_NOON_BREAK = 0x0410;
    static final int CMD_GET_REMIND = 0x0411;
    static final int CMD_SET_REMIND = 0x0412;
    static final int CMD_GET_RUNNING_FLAG = 0x0413;
    static final int CMD_SET_RUNNING_FLAG = 0x0414;
    static final int CMD_GET_SITTING_REMIND = 0x0415;
    static final int CMD_SET_SITTING_REMIND = 0x0416;
    static final int CMD_GET_TOUCH_LIGHT = 0x0417;
    static final int CMD_SET_TOUCH_LIGHT = 0x0418;
    static final int CMD_SET_CALL_REMIND = 0x0419;
    static final int CMD_SET_SMS_REMIND = 0x041A;
    static final int CMD_SET_SOCIAL_REMIND = 0x041B;
    static final int CMD_SET_MERCHANT_NAME = 0x041C;
    static final int CMD_POWER_ON = 0x0501;
    static final int CMD_POWER_OFF = 0x0502;
    static final int CMD_APDU = 0x0503;
    static final int CMD_SEL78_READ = 0x0504;
    static final int CMD_SEL78_WRITE = 0x0505;
    static final int CMD_FLUSH_BALANCE = 0x0506;
    /** EMV kernel operations run on the band: 0x0600 + operation number. */
    static final int CMD_EMV = 0x0600;

    /**
     * Created on first use inside the synchronized getInstance, so two threads cannot create two
     * instances.
     */
    private static LakalaBand instance;

    /**
     * Application context from the first getInstance call; it is null when that first call came
     * from EmvTradeApi, which passes null.
     */
    private final Context context;
    /**
     * Receives replies and failure markers from the link callbacks; exchange clears it before each
     * send and takes one item after.
     */
    private final SyncQueue<byte[]> replies = new SyncQueue<byte[]>();
    /**
     * Replaced by each connectDeviceSync call, also when opening fails; it is null until the first
     * connect and is never reset to null.
     */
    private CommunicationManagerBase link;
    /**
     * May be null; onHealthDataChange reads it once into a local before the null check.
     */
    private HeathDataChangeListener healthListener;

    private LakalaBand(Context context) {
        this.context = context;
    }

    /**
     * The band; the context is kept from the first call.
     */
    public static synchronized LakalaBand getInstance(Context context) {
        // Later calls return the same instance and ignore their context, so the first caller
        // decides which context the link gets.
        if (instance == null) {
            instance = new LakalaBand(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * kcal burnt by the steps: 40 cal per walking step scaled by weight and height against a
     * reference height of 170 cm (160 cm for women, who burn 10 % less); running steps count 1.3
     * times.
     */
    public static double getCalorie(boolean female, int height, int weight, int age, int runSteps, int walkSteps) {
        // Worked case: a man 170 cm tall, 60 kg, 1000 walking steps: 1000 * 40 * 60 * 170 / 170 /
        // 60 = 40000 cal, which is 40 kcal; 100 running steps count as 130 walking ones.
        double reference = female ? 160 : 170;
        double calories = (walkSteps + runSteps * 1.3) * 40 * weight * height / reference / 60;
        // The women's 10 % cut is applied before the cal-to-kcal division by 1000; age does not
        // enter the result.
        return (female ? calories * 0.9 : calories) / 1000;
    }

    // ---------------------------------------------------------------- link

    public void connectDevice(final String address, final BluetoothConnectListener listener) {
        // Runs the blocking connect on a new thread and calls the listener on that thread, with
        // code 1 on success and 0 on any failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = connectDeviceSync(address);
                listener.isConnected(connected, connected ? 1 : 0);
            }
        }).start();
    }

    /**
     * Like the two-argument form, but waitSeconds and retryCount go to openDevice as its timeout
     * and retry count.
     */
    public void connectDevice(final String address, final int waitSeconds, final int retryCount,
                              final BluetoothConnectListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = connectDeviceSync(address, waitSeconds, retryCount);
                listener.isConnected(connected, connected ? 1 : 0);
            }
        }).start();
    }

    public synchronized boolean connectDeviceSync(String address) {
        // Each call fetches the link for the vendor raw BLE channel and registers this object as
        // its callback; openDevice returning 0 means the device opened.
        link = CommunicationManagerBase.getInstance(
                CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW, context);
        return link != null
                && link.openDevice(address, this, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) == 0;
    }

    /**
     * openDevice gets the timeout and retry count as given; any nonzero return, or no link at all,
     * gives false.
     */
    public synchronized boolean connectDeviceSync(String address, int timeout, int retryCount) {
        link = CommunicationManagerBase.getInstance(
                CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW, context);
        return link != null && link.openDevice(address, this, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX,
                timeout, retryCount) == 0;
    }

    /**
     * Closes the device but keeps the link reference, so exchange still calls exchangeData on it
     * and depends on that call to fail.
     */
    public synchronized void disconnectLink() {
        if (link != null) {
            link.closeDevice();
        }
    }

    /**
     * True only when a link exists and reports itself connected.
     */
    public boolean isConnected() {
        return link != null && link.isConnected();
    }

    /**
     * Not synchronized, so another thread can call it while exchange blocks; it stops the link
     * exchange and queues FAILED so the waiting exchange takes a failure. When nothing is waiting,
     * the marker stays queued until the next exchange clears the queue.
     */
    public void cancelCommand() {
        if (link != null) {
            link.cancelExchange();
        }
        replies.increase(FAILED);
    }

    public void setHeathDataChangeListener(HeathDataChangeListener listener) {
        healthListener = listener;
    }

    /**
     * Each frame from the band is queued for the exchange waiting on it; no check that it answers
     * the current request is made here.
     */
    @Override
    public void onReceive(byte[] data) {
        replies.increase(data);
    }

    @Override
    public void onSendOK() {
    }

    /**
     * Queues the failure marker so a waiting exchange takes a failure rather than a reply.
     */
    @Override
    public void onError(int code, String message) {
        replies.increase(FAILED);
    }

    /**
     * Same as onError: the waiting exchange receives FAILED and returns null.
     */
    @Override
    public void onTimeout() {
        replies.increase(FAILED);
    }

    /**
     * Progress frames from the link are passed on as health data, not queued as replies.
     */
    @Override
    public void onProgress(byte[] data) {
        onHealthDataChange(data);
    }

    @Override
    public void onHealthDataChange(byte[] data) {
        // Read once into a local so the null check and the call use the same listener.
        HeathDataChangeListener listener = healthListener;
        if (listener != null) {
            listener.onHeathDataChange(data);
        }
    }

    /**
     * One exchange; the reply data on success, else null.
     */
    synchronized byte[] exchange(int command, byte[] parameters) {
        // No connect has run yet: fail without sending anything or touching the queue.
        if (link == null) {
            return null;
        }
        // The request is [command high byte][command low byte][parameters]; getTLVData(57120)
        // builds 01 01 DF 20, and a null parameters array sends the two command bytes alone.
        byte[] request = new byte[2 + (parameters == null ? 0 : parameters.length)];
        request[0] = (byte) (command >> 8);
        request[1] = (byte) command;
        if (parameters != null) {
            System.arraycopy(parameters, 0, request, 2, parameters.length);
        }
        // exchangeData takes a List<Byte>, so the request is boxed byte by byte.
        List<Byte> list = new ArrayList<Byte>(request.length);
        for (byte b : request) {
            list.add(b);
        }
        // Drops a reply or FAILED marker left from an earlier cancelled or timed-out exchange so
        // it cannot be taken as this call's answer.
        replies.clear();
        // A nonzero return from the send means failure, and no reply is awaited.
        if (link.exchangeData(list, TIMEOUT) != 0) {
            return null;
        }
        // A null item, the FAILED marker, or a reply whose first two bytes are not 90 00 all end
        // in null below.
        byte[] reply = replies.decrease(TIMEOUT);
        // For example, a reply 90 00 05 passes and gives data {05}, while 6A 82 fails the status
        // check.
        if (reply == null || reply.length < 2 || (((reply[0] & 0xFF) << 8) | (reply[1] & 0xFF)) != OK) {
            return null;
        }
        // Strips the status word; a bare 90 00 yields an empty, non-null array, which send counts
        // as success.
        byte[] data = new byte[reply.length - 2];
        System.arraycopy(reply, 2, data, 0, data.length);
        return data;
    }

    /**
     * True whenever the band answered 90 00, whatever data followed.
     */
    private boolean send(int command, byte[] parameters) {
        return exchange(command, parameters) != null;
    }

    /**
     * Folds the reply big-endian into an int, so 00 64 gives 100; a failed exchange and an empty
     * reply both give 0, and with more than four bytes only the last four remain.
     */
    private int readInt(int command, byte[] parameters) {
        byte[] data = exchange(command, parameters);
        int value = 0;
        for (int i = 0; data != null && i < data.length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * Decodes the whole reply as UTF-8; null only on failure, an empty string when the band sent
     * no data.
     */
    private String readText(int command) {
        byte[] data = exchange(command, null);
        return data == null ? null : new String(data, UTF8);
    }

    /**
     * The first reply byte; failure and an empty reply both give 0, so 0 cannot be told apart from
     * failure.
     */
    private byte readByte(int command) {
        byte[] data = exchange(command, null);
        return data == null || data.length == 0 ? 0 : data[0];
    }

    /**
     * Four big-endian bytes, so 20 becomes 00 00 00 14.
     */
    private static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Prepends one byte; a null rest gives that byte alone, so concat(2, null) is {02}.
     */
    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[1 + (rest == null ? 0 : rest.length)];
        out[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, out, 1, rest.length);
        }
        return out;
    }

    // ---------------------------------------------------------------- records and files

    /**
     * The record the band keeps under tag, e.g. 57120 today's sport, 57152 today's sleep, 5 the
     * indexes of the stored sleep records.
     */
    public byte[] getTLVData(int tag) {
        // Only the low 16 bits of tag are sent, so 57152 goes as DF 40.
        return exchange(CMD_GET_TLV, new byte[]{(byte) (tag >> 8), (byte) tag});
    }

    public byte[] readFilesOrRecords(FileType type, byte[] parameters) {
        // The FileType ordinal goes first, so HEART_RECORD starts the parameters with 03; a null
        // parameters array sends the type alone.
        return exchange(CMD_READ_FILE, concat((byte) type.ordinal(), parameters));
    }

    public boolean delFilesOrRecords(FileType type) {
        // A single parameter byte: the FileType ordinal.
        return send(CMD_DELETE_FILE, new byte[]{(byte) type.ordinal()});
    }

    /**
     * The content follows the type byte in one exchange; a null content sends the type alone.
     */
    public boolean writeFile(FileType type, byte[] content) {
        return send(CMD_WRITE_FILE, concat((byte) type.ordinal(), content));
    }

    /**
     * Writes the file at path; false when it cannot be read.
     */
    public boolean writeFile(FileType type, String path) {
        // Reads the whole file into memory and sends it as a single exchange; a missing or
        // unreadable file raises IOException, which gives false.
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return writeFile(type, out.toByteArray());
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * The date goes as four big-endian bytes; whether the band accepted it is not reported.
     */
    public void setHistorySleepRecord(int date) {
        send(CMD_HISTORY_SLEEP, intBytes(date));
    }

    public void setHistorySportRecord(int date) {
        send(CMD_HISTORY_SPORT, intBytes(date));
    }

    // ---------------------------------------------------------------- device

    public int getBattery() {
        // A failed exchange also gives 0, the same as an empty battery reading.
        return readInt(CMD_BATTERY, null);
    }

    /**
     * Reply: nine texts, each [length][UTF-8] (sn, app version, production allocation, firmware
     * version, KSN, Lakala SN, band allocation, band type, card script version), then the
     * capability bits (2 bytes, bit 0 Bluetooth .. bit 13 running mode).
     */
    public GetDeviceInfo getDeviceInfo() {
        // A failed exchange, or any text running past the end of the reply, gives null for the
        // whole result.
        byte[] data = exchange(CMD_DEVICE_INFO, null);
        if (data == null) {
            return null;
        }
        String[] texts = new String[9];
        int p = 0;
        for (int i = 0; i < texts.length; i++) {
            // Each text needs its length byte plus that many bytes; any shortfall rejects the
            // reply instead of reading out of bounds.
            if (p >= data.length || p + 1 + (data[p] & 0xFF) > data.length) {
                return null;
            }
            // The length byte is read unsigned, so one text can hold up to 255 bytes.
            int length = data[p++] & 0xFF;
            texts[i] = new String(data, p, length, UTF8);
            p += length;
        }
        GetDeviceInfo info = new GetDeviceInfo();
        info.sn = texts[0];
        info.appVersion = texts[1];
        info.prodAllocation = texts[2];
        info.firmwareVersion = texts[3];
        info.ksn = texts[4];
        info.lakalasn = texts[5];
        info.bandAllocation = texts[6];
        info.bandType = texts[7];
        info.cardScirptVer = texts[8];
        // The capability word is optional; without it bandCap stays null.
        if (p + 2 <= data.length) {
            // Capability word read high byte first; 0x0021 sets supportBlueTooth (bit 0) and
            // supportHeart (bit 5).
            int bits = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
            GetDeviceInfo.BandCapability cap = new GetDeviceInfo.BandCapability();
            cap.supportBlueTooth = (bits & 1) != 0;
            cap.supportUSB = (bits & 1 << 1) != 0;
            cap.supportSE = (bits & 1 << 2) != 0;
            cap.supportLCD = (bits & 1 << 3) != 0;
            cap.supportGsensor = (bits & 1 << 4) != 0;
            cap.supportHeart = (bits & 1 << 5) != 0;
            cap.supportLongSitRemind = (bits & 1 << 6) != 0;
            cap.supportCallInRemind = (bits & 1 << 7) != 0;
            cap.supportMsgInRemind = (bits & 1 << 8) != 0;
            cap.supportHandUpRemind = (bits & 1 << 9) != 0;
            cap.supportLostRemind = (bits & 1 << 10) != 0;
            cap.supportWeChatSport = (bits & 1 << 11) != 0;
            cap.supportDoubleNums = (bits & 1 << 12) != 0;
            cap.supportRunningMode = (bits & 1 << 13) != 0;
            info.bandCap = cap;
        }
        return info;
    }

    /**
     * The bind key is sent raw; true only on 90 00.
     */
    public boolean deviceBinding(byte[] bindKey) {
        return send(CMD_BIND, bindKey);
    }

    /**
     * Sends the bind key raw and discards whether the band accepted it.
     */
    public void findBracelet(byte[] bindKey) {
        send(CMD_FIND, bindKey);
    }

    /**
     * Sends the types as the parameters and discards the outcome.
     */
    public void restoreFactory(byte[] types) {
        send(CMD_RESTORE, types);
    }

    /**
     * Parameters: year - 2000, month, day, hour, minute, second.
     */
    public void setSysTime(Date date) {
        // Fields come from the default time zone; MONTH gets 1 added because Calendar counts
        // months from 0, and each field is cut to one byte, so only years 2000 to 2255 fit.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        send(CMD_SYS_TIME, new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)});
    }

    public void setSysDormantTime(int always, int day, int night) {
        // Each int is cut to its low byte.
        send(CMD_DORMANT_TIME, new byte[]{(byte) always, (byte) day, (byte) night});
    }

    public void setBlueToothSpeed(byte level) {
        send(CMD_BT_SPEED, new byte[]{level});
    }

    // ---------------------------------------------------------------- health

    public int getHearRate() {
        // Folded by readInt, so a failed exchange reads as 0.
        return readInt(CMD_HEART_RATE, null);
    }

    /**
     * True when the band acknowledged with 90 00.
     */
    public boolean startRealTimeHeartRate() {
        return send(CMD_HEART_RATE_START, null);
    }

    public boolean stopRealTimeHeartRate() {
        return send(CMD_HEART_RATE_STOP, null);
    }

    /**
     * Folded by readInt, so a failed exchange reads as 0.
     */
    public int getHeartRateWarningValue() {
        return readInt(CMD_GET_HEART_WARNING, null);
    }

    public boolean setHeartRateWarningValue(byte value) {
        return send(CMD_SET_HEART_WARNING, new byte[]{value});
    }

    /**
     * Reply: walking and running stride in cm, one byte each.
     */
    public StepLenght getStepLenght() {
        // Needs at least two bytes; a reply 46 5A gives walk 70 and run 90, each read unsigned.
        byte[] data = exchange(CMD_STEP_LENGTH, null);
        if (data == null || data.length < 2) {
            return null;
        }
        StepLenght stepLenght = new StepLenght();
        stepLenght.walk = data[0] & 0xFF;
        stepLenght.run = data[1] & 0xFF;
        return stepLenght;
    }

    /**
     * Reply and parameters: height, weight, sex (one byte each) and the birthday as text.
     */
    public PersonalParams getPersonalParams() {
        // Needs at least three bytes; the birthday is the rest of the reply as UTF-8, empty when
        // exactly three bytes came. Height and weight are read unsigned, sex as a signed byte.
        byte[] data = exchange(CMD_GET_PERSONAL, null);
        if (data == null || data.length < 3) {
            return null;
        }
        PersonalParams params = new PersonalParams();
        params.height = data[0] & 0xFF;
        params.weight = data[1] & 0xFF;
        params.sex = data[2];
        params.birthday = new String(data, 3, data.length - 3, UTF8);
        return params;
    }

    public void setPersonalParams(PersonalParams params) {
        // A null birthday sends no text; height, weight and sex are cut to one byte each, so
        // values above 255 wrap. A null params throws NullPointerException.
        byte[] birthday = params.birthday == null ? new byte[0] : params.birthday.getBytes(UTF8);
        byte[] data = new byte[3 + birthday.length];
        data[0] = (byte) params.height;
        data[1] = (byte) params.weight;
        data[2] = (byte) params.sex;
        System.arraycopy(birthday, 0, data, 3, birthday.length);
        send(CMD_SET_PERSONAL, data);
    }

    public byte[] getCurrentSportTarget() {
        return exchange(CMD_GET_SPORT_TARGET, null);
    }

    public void setCurrentSportTarget(byte[] target) {
        send(CMD_SET_SPORT_TARGET, target);
    }

    // ---------------------------------------------------------------- settings

    public byte[] getAlarmClock(int index) {
        // The index is cut to a single byte.
        return exchange(CMD_GET_ALARM, new byte[]{(byte) index});
    }

    public void setAlarmClock(int index, byte[] clock) {
        // The index byte comes before the clock bytes; a null clock sends the index alone.
        send(CMD_SET_ALARM, concat((byte) index, clock));
    }

    public String getAppData() {
        return readText(CMD_GET_APP_DATA);
    }

    public void setAppData(String data) {
        // A null data throws NullPointerException before anything is sent.
        send(CMD_SET_APP_DATA, data.getBytes(UTF8));
    }

    public byte[] getBalanceRemind() {
        return exchange(CMD_GET_BALANCE_REMIND, null);
    }

    public void setBalanceRemind(byte[] remind) {
        send(CMD_SET_BALANCE_REMIND, remind);
    }

    public String getBatchNum() {
        return readText(CMD_GET_BATCH_NUM);
    }

    public void setBatchNum(String batchNum) {
        // A null batchNum throws NullPointerException before anything is sent.
        send(CMD_SET_BATCH_NUM, batchNum.getBytes(UTF8));
    }

    public byte getDisplayFlag() {
        // Read by readByte, so a failed exchange reads as 0.
        return readByte(CMD_GET_DISPLAY_FLAG);
    }

    public void setDisplayFlag(byte flag) {
        send(CMD_SET_DISPLAY_FLAG, new byte[]{flag});
    }

    public int getHandUpBackLightTime() {
        return readInt(CMD_GET_HAND_UP_LIGHT, null);
    }

    public void setHandUpBackLightTime(int time) {
        // Sent as four big-endian bytes; getHandUpBackLightTime folds the reply back with readInt.
        send(CMD_SET_HAND_UP_LIGHT, intBytes(time));
    }

    public byte[] getHandUpCtrl() {
        return exchange(CMD_GET_HAND_UP_CTRL, null);
    }

    public void setHandUpCtrl(byte[] ctrl) {
        send(CMD_SET_HAND_UP_CTRL, ctrl);
    }

    public byte[] getNoonBreak() {
        return exchange(CMD_GET_NOON_BREAK, null);
    }

    public void setNoonBreak(byte[] noonBreak) {
        send(CMD_SET_NOON_BREAK, noonBreak);
    }

    public byte[] getRemind() {
        return exchange(CMD_GET_REMIND, null);
    }

    public void setRemind(byte[] remind) {
        send(CMD_SET_REMIND, remind);
    }

    public byte getRunningDisplayFlag() {
        return readByte(CMD_GET_RUNNING_FLAG);
    }

    public void setRunningDisplayFlag(byte flag) {
        send(CMD_SET_RUNNING_FLAG, new byte[]{flag});
    }

    public byte[] getSittingRemind() {
        return exchange(CMD_GET_SITTING_REMIND, null);
    }

    public void setSittingRemind(byte[] remind) {
        send(CMD_SET_SITTING_REMIND, remind);
    }

    public int getTouchBackLightTime() {
        return readInt(CMD_GET_TOUCH_LIGHT, null);
    }

    public void setTouchBackLightTime(int time) {
        // Sent as four big-endian bytes, matching getTouchBackLightTime's readInt.
        send(CMD_SET_TOUCH_LIGHT, intBytes(time));
    }

    public void setCallRemind(byte[] remind) {
        send(CMD_SET_CALL_REMIND, remind);
    }

    public void setShortMsgRemind(byte[] remind) {
        send(CMD_SET_SMS_REMIND, remind);
    }

    public void setSocialRemind(byte[] remind) {
        send(CMD_SET_SOCIAL_REMIND, remind);
    }

    public void setMerchantName(String name) {
        // Sent as UTF-8 bytes; a null name throws NullPointerException.
        send(CMD_SET_MERCHANT_NAME, name.getBytes(UTF8));
    }

    // ---------------------------------------------------------------- card

    /**
     * Powers the card in the slot on; its answer to reset, or null.
     */
    public byte[] powerOn(ICCardSlot slot) {
        // The slot goes as its ordinal, so IC_SLOT_SLE sends 00.
        return exchange(CMD_POWER_ON, new byte[]{(byte) slot.ordinal()});
    }

    public void poweroff(ICCardSlot slot) {
        send(CMD_POWER_OFF, new byte[]{(byte) slot.ordinal()});
    }

    /**
     * Sends an APDU to the card; its response APDU, or null.
     */
    public byte[] communication(ICCardSlot slot, byte[] apdu) {
        // The slot byte precedes the APDU, so communication(IC_SLOT_SLE, 00 A4 04 00) sends 05 03
        // 00 00 A4 04 00.
        return exchange(CMD_APDU, concat((byte) slot.ordinal(), apdu));
    }

    public byte[] sel78Read(byte level) {
        return exchange(CMD_SEL78_READ, new byte[]{level});
    }

    public boolean sel78Write(byte level, byte[] data) {
        // The level byte precedes the data; a null data sends the level alone.
        return send(CMD_SEL78_WRITE, concat(level, data));
    }

    /**
     * Refreshes the balances of the given AID entries, or of all when aids is null.
     */
    public void flushBalance(byte[] aids) {
        // A null aids sends the command code with no parameters.
        send(CMD_FLUSH_BALANCE, aids);
    }

    /**
     * Runs an operation of the band's EMV kernel; the kernel's result code (0 success), or -1 when
     * the band does not answer. Reply: [result code, 4 bytes][output].
     */
    public int emv(int operation, byte[] parameters, ByteArrayOutputStream output) {
        // The band command is 0x0600 plus the operation, so CONTINUE_TRADE (8) sends 0x0608.
        byte[] data = exchange(CMD_EMV + operation, parameters);
        // A reply shorter than the four-byte result code counts as no answer.
        if (data == null || data.length < 4) {
            return -1;
        }
        if (output != null) {
            // Only the bytes after the result code are written; nothing is written when the call
            // fails.
            output.write(data, 4, data.length - 4);
        }
        // The result code is read big-endian and signed, so 00 00 00 02 returns 2.
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }
}
