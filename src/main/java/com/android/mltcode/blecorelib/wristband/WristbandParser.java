/*
 * Decodes command packets from a wristband and turns each into a typed event passed to
 * BleManager2.getBleDevice().onDataCallback. Control enters through parse, which looks up the
 * handler method whose name CommandPacket supplies and invokes it reflectively with the command
 * id, the ack flag and the payload. Handlers read the payload through a ByteCursor, build a bean,
 * publish it, and write a SUCCESS acknowledgement when the packet's ack flag is 1. The OTA
 * handlers advance the shared OtaFirmwareData singleton. The bind handler installs fresh device
 * info, records firmware and UI versions in VersionManager, then queues a system-time write. A
 * DeviceControl set through setCallback receives shutdown and sync-finish notices.
 */
package com.android.mltcode.blecorelib.wristband;

import android.util.Log;

import com.android.mltcode.blecorelib.bean.AllDayHeartRate;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.Battery;
import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.CommandResponse;
import com.android.mltcode.blecorelib.bean.DeviceInfo2;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Gesture;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.HeartRateAlarm;
import com.android.mltcode.blecorelib.bean.HeartRateList;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NoticeWays;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepData;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsData;
import com.android.mltcode.blecorelib.bean.SyncStatus;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.Version;
import com.android.mltcode.blecorelib.bytes.ByteCursor;
import com.android.mltcode.blecorelib.ota.CommandAddress;
import com.android.mltcode.blecorelib.ota.OtaFirmwareData;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.cmd.ReceiveCommand;
import com.android.mltcode.blecorelib.device.DeviceControl;
import com.android.mltcode.blecorelib.util.BleLog;
import com.android.mltcode.blecorelib.listener.FirmwareCallback;
import com.android.mltcode.blecorelib.manager.BleCommandBuilder;
import com.android.mltcode.blecorelib.manager.BleManager2;
import com.android.mltcode.blecorelib.manager.CallbackData;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.CallbackMode;
import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.blecorelib.mode.DisplayMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;
import com.android.mltcode.blecorelib.version.VersionManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The handlers below are private and reached only through reflection in parse, so a handler's name
 * and its (byte, byte, byte[]) signature are part of the dispatch contract with CommandPacket.
 * Renaming one silently stops that command from being handled.
 */
public class WristbandParser {

    public WristbandParser() {
    }

    /**
     * Log tag passed to BleLog by the sleep, bind and version code paths.
     */
    private final String tag = "WristbandParser";

    /**
     * The payload's first byte is the switch state. Any value outside 0..1, including negative
     * signed bytes, is coerced to 0, so a malformed byte still produces an event rather than an
     * index error.
     */
    @ReceiveCommand
    private void receiveLightScreenSwitch(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        int mode = c.readByte();
        if (mode > 1 || mode < 0) {
            mode = 0;
        }

        SwithMode sw = SwithMode.values()[mode];
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.LIGHT_SCREEN_SWITCH, sw));
        sendAck(cmd, needAck);
    }

    /**
     * Only a first byte of exactly 1 raises TAKE_PHOTO, but the acknowledgement is sent for any
     * value. An empty payload throws on data[0], and parse catches that through
     * InvocationTargetException.
     */
    @ReceiveCommand
    private void receiveTakePhoto(byte cmd, byte needAck, byte[] data) {
        if (data[0] == 1) {
            BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.TAKE_PHOTO, 0));
        }
        sendAck(cmd, needAck);
    }

    /**
     * Same pattern as the photo handler: FIND_PHONE fires only for a first byte of 1, and the ack
     * follows regardless.
     */
    @ReceiveCommand
    private void receiveFindPhone(byte cmd, byte needAck, byte[] data) {
        if (data[0] == 1) {
            BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.FIND_PHONE, 0));
        }
        sendAck(cmd, needAck);
    }

    /**
     * Each acknowledgeX handler (D through S, sixteen in all) ignores its payload and only sends
     * the ack when requested. They exist so those handler names resolve in parse.
     */
    @ReceiveCommand
    private void acknowledgeD(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeE(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeF(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeG(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeH(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeI(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeJ(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeK(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeL(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeM(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeN(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeO(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeP(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeQ(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeR(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    @ReceiveCommand
    private void acknowledgeS(byte cmd, byte needAck, byte[] data) {
        acknowledge(cmd, needAck, data);
    }

    /**
     * Payload is the id of the command being answered followed by a result code that indexes
     * ResultMode. Payloads under two bytes, or codes outside ResultMode's range, are dropped
     * without an event. This handler never sends an ack.
     */
    @ReceiveCommand
    private void receiveResponse(byte cmd, byte needAck, byte[] data) {
        if (data.length < 2) {
            return;
        }
        CommandResponse response = new CommandResponse();
        response.setRequestCmdId(data[0]);
        // data[1] is a signed byte, so a code of 0x80 or above becomes negative here and fails the
        // isIndexOf check below.
        int resCode = data[1];
        if (!isIndexOf(ResultMode.values(), resCode)) {
            return;
        }
        response.setResult(ResultMode.values()[resCode]);
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.RESPONSE, response));
    }

    /**
     * Shared body of the acknowledgeX handlers; the payload is deliberately not read.
     */
    private void acknowledge(byte cmd, byte needAck, byte[] data) {
        sendAck(cmd, needAck);
    }

    /**
     * Bounds check used before every values()[i] lookup. It rejects negatives, which arise
     * whenever a payload byte is 0x80 or above, because bytes are signed.
     */
    private static boolean isIndexOf(Object[] values, int index) {
        return index >= 0 && index < values.length;
    }

    /**
     * Reads {@code size} bytes and builds a string from the non-zero ones.
     */
    private String readString(ByteCursor c, int size) {
        String result = "";
        ArrayList<Byte> byteList = new ArrayList<>();
        byte oneByte;
        // Exactly size bytes are always consumed, even when they are zero, so the cursor lands on
        // the next field. Zero bytes are dropped wherever they occur, not only at the end; for
        // example bytes 'V','1',0,'2' yield "V12".
        for (int i = 0; i < size; ++i) {
            oneByte = c.readByte();
            if (oneByte != 0) {
                byteList.add(oneByte);
            }
        }
        if (byteList.size() > 0) {
            int j = 0;
            byte[] byteArrays = new byte[byteList.size()];
            for (Byte b : byteList) {
                byteArrays[j++] = b;
            }
            // The bytes are decoded with the platform default charset. With no non-zero bytes the
            // result stays the empty string.
            result = new String(byteArrays);
        }
        return result;
    }

    /**
     * Only a flag of exactly 1 triggers a write; 0 or any other value sends nothing. The reply
     * echoes the received command id with ResultMode.SUCCESS on the service and write
     * characteristic from CommandAddress.
     */
    private void sendAck(byte cmd, byte needAck) {
        if (needAck == 1) {
            Command command = Command.newInstance();
            command.service = CommandAddress.SERVICE_UUID;
            command.characteristic = CommandAddress.WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = BleCommandBuilder.getWriteResponseBytes(cmd, ResultMode.SUCCESS);
            BleManager2.getBleDevice().writeData(command);
        }
    }

    @ReceiveCommand
    private void receiveBloodOxygen(byte cmd, byte needAck, byte[] data) {
        // Offset 0: the blood-oxygen payload starts directly with its date header.
        parseBloodOxygen(cmd, needAck, data, 0);
    }

    /**
     * Header is year offset from 2000, month, day and record count. The count only gates parsing:
     * the number of records comes from how many bytes remain, read as 3-byte records. A count of
     * zero or less, including a signed byte of 0x80 or above, returns with neither an event nor an
     * ack.
     */
    private void parseBloodOxygen(byte cmd, byte needAck, byte[] data, int offset) {
        ByteCursor c = new ByteCursor(data);
        c.skip(offset);
        int year = c.readByte() + 2000;
        int month = c.readByte();
        int day = c.readByte();
        int size = c.readByte();
        String dateStr;
        List<BloodOxygen> bloodOxygens;
        if (size <= 0) {
            return;
        }
        bloodOxygens = new ArrayList<>(size);
        while (c.hasMore()) {
            BloodOxygen bloodOxygen = new BloodOxygen();
            // The same header date is stamped on every record. %02d pads month and day, so month 3
            // is written as "03".
            dateStr = String.format("%d-%02d-%02d", year, month, day);
            bloodOxygen.setDate(dateStr);
            // Record layout is a 2-byte timestamp followed by a single signed value byte.
            bloodOxygen.setTimestamps(c.readShort());
            bloodOxygen.setValue(c.readByte());
            bloodOxygens.add(bloodOxygen);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.BLOOD_OXYGEN, bloodOxygens));
        sendAck(cmd, needAck);
    }


    /**
     * Expands the lower seven bits of {@code mode} into one flag per weekday.
     */
    private byte[] toRepeatBits(int mode) {
        // Bit i of mode sets repeats[i]. For example mode 0x41 (65) sets repeats[0] and repeats[6]
        // and leaves the rest 0. Bit 7 is ignored.
        byte[] repeats = new byte[7];
        if ((mode & 0x01) > 0) {
            repeats[0] = 1;
        }
        if ((mode & 0x02) > 0) {
            repeats[1] = 1;
        }
        if ((mode & 0x04) > 0) {
            repeats[2] = 1;
        }
        if ((mode & 0x08) > 0) {
            repeats[3] = 1;
        }
        if ((mode & 0x10) > 0) {
            repeats[4] = 1;
        }
        if ((mode & 0x20) > 0) {
            repeats[5] = 1;
        }
        if ((mode & 0x40) > 0) {
            repeats[6] = 1;
        }
        return repeats;
    }

    @ReceiveCommand
    private void receiveBloodPressure(byte cmd, byte needAck, byte[] data) {
        parseBloodPressure(cmd, needAck, data, 0);
    }

    /**
     * Same header and count gate as blood oxygen. Each record here is 4 bytes: a 2-byte timestamp,
     * then the low value, then the high value, both signed bytes.
     */
    private void parseBloodPressure(byte cmd, byte needAck, byte[] data, int offset) {
        ByteCursor c = new ByteCursor(data);
        c.skip(offset);
        int year = c.readByte() + 2000;
        int month = c.readByte();
        int day = c.readByte();
        int size = c.readByte();
        String dateStr;
        List<BloodPressure> bloodPressures;
        if (size <= 0) {
            return;
        }
        bloodPressures = new ArrayList<>(size);
        while (c.hasMore()) {
            BloodPressure bloodPressure = new BloodPressure();
            dateStr = String.format("%d-%02d-%02d", year, month, day);
            bloodPressure.setDate(dateStr);
            bloodPressure.setTimestamps(c.readShort());
            bloodPressure.setLow(c.readByte());
            bloodPressure.setHigh(c.readByte());
            bloodPressures.add(bloodPressure);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.BLOOD_PRESSURE, bloodPressures));
        sendAck(cmd, needAck);
    }

    /**
     * Reads a 16-bit mask. Bits 0..14 map to MessageMode.values()[i]; for example 0x0005 turns
     * types 0 and 2 ON and the other thirteen OFF. Bit 15, where readShort's sign lives, is never
     * tested. No ack is sent for this command.
     */
    @ReceiveCommand
    private void receiveMsgSwitch(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        int mode = c.readShort();
        List<MsgSwith> ms = new ArrayList<>(15);
        for (int i = 0; i < 15; ++i) {
            int checkMode = 1 << i;
            SwithMode m = (mode & checkMode) > 0 ? SwithMode.ON : SwithMode.OFF;
            MsgSwith sw = new MsgSwith();
            sw.setMode(m);
            sw.setType(MessageMode.values()[i]);
            ms.add(sw);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.MSG_SWITCH, ms));
    }

    /**
     * Header is year offset, month, day and a count that is not used. Every remaining 3 bytes form
     * a record of timestamp and state. SLEEP_DATA is published even when no segments result.
     */
    private void parseSleep(byte cmd, byte needAck, byte[] data, int offset) {
        ByteCursor c = new ByteCursor(data);
        c.skip(offset);
        int year = c.readByte() + 2000;
        int month = c.readByte();
        int day = c.readByte();
        int size = c.readByte();
        // t and state hold the previous record. t starts at 0, so the first record only seeds them
        // and never closes a segment.
        short t = 0;
        byte state = 0;
        String dateStr = String.format("%d-%02d-%02d", year, month, day);
        SleepData sleepData = new SleepData();
        sleepData.setDate(dateStr);
        // Each record marks a state change; a sleep segment runs from the previous record to this one.
        while (c.hasMore()) {
            short time = c.readShort();
            byte st = c.readByte();
            // Example: records (100,1), (160,2), (200,0) yield state 1 from 100 to 160 and state 2
            // from 160 to 200. The final state 0 has no end and is never emitted. A predecessor at
            // timestamp 0, or with a state outside SleepMode, is also skipped.
            if (t > 0 && isIndexOf(SleepMode.values(), state)) {
                Sleep sleep = new Sleep();
                sleep.setMode(SleepMode.values()[state]);
                sleep.setStartTimestamps(t);
                sleep.setEndTimestamps(time);
                sleep.setDate(dateStr);
                sleepData.addSleep(sleep);
            }
            BleLog.d(tag, "sleep state:" + st + " time:" + time);
            t = time;
            state = st;
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.SLEEP_DATA, sleepData));
        Log.e("testtest", cmd + "=sleep=" + needAck);
        sendAck(cmd, needAck);
    }

    /**
     * Payload is a switch byte then a heart rate masked to 0..255. An invalid switch drops the
     * packet; no ack is sent either way.
     */
    @ReceiveCommand
    private void receiveAllDayHeartRate(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        AllDayHeartRate allDayHeartRate = new AllDayHeartRate();
        int mode = c.readByte();
        if (!isIndexOf(SwithMode.values(), mode)) {
            return;
        }
        allDayHeartRate.mode = SwithMode.values()[mode];
        allDayHeartRate.heartRate = c.readByte() & 0xFF;
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.ALL_DAY_HEART_RATE, allDayHeartRate));
    }

    /**
     * Unlike the blood readings there is no count gate, so an empty body still publishes an empty
     * HeartRateList and sends the ack. Records are a 2-byte timestamp plus one rate byte.
     */
    private void parseHeartRate(byte cmd, byte needAck, byte[] data, int offset) {
        ByteCursor c = new ByteCursor(data);
        c.skip(offset);
        int year = c.readByte() + 2000;
        int month = c.readByte();
        int day = c.readByte();
        int size = c.readByte();
        String dateStr;
        HeartRateList heartRateList;
        heartRateList = new HeartRateList();
        while (c.hasMore()) {
            Heartrate heartrate = new Heartrate();
            dateStr = String.format("%d-%02d-%02d", year, month, day);
            heartrate.setDate(dateStr);
            heartrate.setTimestamps(c.readShort());
            // Masking keeps rates above 127 positive: byte 0xB4 becomes 180 instead of -76.
            heartrate.setHeartrate(c.readByte() & 0xFF);
            heartRateList.addHeartrate(heartrate);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.HEART_RATE, heartRateList));
        sendAck(cmd, needAck);
        Log.e("testtest", cmd + "=heartRate=" + needAck);
    }

    /**
     * Same layout and rules as the all-day heart-rate handler: switch byte, unsigned rate, invalid
     * switch dropped, no ack.
     */
    @ReceiveCommand
    private void receiveHeartRateAlarm(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        HeartRateAlarm heartRateAlarm = new HeartRateAlarm();
        int mode = c.readByte();
        if (!isIndexOf(SwithMode.values(), mode)) {
            return;
        }
        heartRateAlarm.mode = SwithMode.values()[mode];
        heartRateAlarm.heartRate = (int) c.readByte() & 0xFF;
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.HEART_RATE_ALARM, heartRateAlarm));
    }

    /**
     * Up to three fields are read in order, each only if enough bytes remain: a 3-byte protocol
     * version, a 10-byte firmware string and a 5-byte UI string. Missing fields stay unset. With 8
     * bytes after the offset, the protocol version is read, firmware is skipped (only 5 left), and
     * the UI string is read from those 5.
     */
    private void parseVersion(byte cmd, byte needAck, byte[] data, int offset) {
        ByteCursor c = new ByteCursor(data);
        c.skip(offset);
        Version version = new Version();

        if (c.canRead(3)) {
            // Unlike readString, these three bytes are kept as they are, zeros included.
            version.setProtocolVersion(
                    new String(
                            new byte[]{
                                    c.readByte(),
                                    c.readByte(),
                                    c.readByte()
                            }
                    )
            );
        }

        if (c.canRead(10)) {
            version.setFirewareVersion(readString(c, 10));
        }

        if (c.canRead(5)) {
            version.setUiVersion(readString(c, 5));
        }

        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.VERSION, version));
        sendAck(cmd, needAck);
    }

    /**
     * Payload is the switch byte then start hour, start minute, end hour and end minute. An
     * invalid switch drops the packet. No ack is sent.
     */
    @ReceiveCommand
    private void receiveNotRemind(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        NotRemind nr = new NotRemind();
        int opened = c.readByte();
        if (!isIndexOf(SwithMode.values(), opened)) {
            return;
        }
        nr.setOpened(SwithMode.values()[opened]);
        nr.setStartHour(c.readByte());
        nr.setStartMin(c.readByte());
        nr.setEndHour(c.readByte());
        nr.setEndMin(c.readByte());
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.NOT_REMIND, nr));
    }

    /**
     * The leading count byte is not used. Alarms are read while at least 7 fixed bytes remain:
     * type, switch, hour, minute, repeat mask, vibration time and content length, followed by that
     * many GBK text bytes. A record whose text is cut short stops the loop, yet alarms parsed so
     * far are still published and acked.
     */
    private void parseAlarms(byte cmd, byte needAck, byte[] data, int offset) {
        ByteCursor c = new ByteCursor(data);
        c.skip(offset);
        int size = c.readByte();
        List<Alarm> alarms = new ArrayList<>();
        while (c.canRead(7)) {
            Alarm a = new Alarm();
            int type = c.readByte();
            int opened = c.readByte();
            int hour = c.readByte();
            int munite = c.readByte();
            int repeat = c.readByte();
            int vtime = c.readByte();
            int contentSize = c.readByte();
            // A negative length, from a signed byte of 0x80 or above, is treated like zero: no
            // text is read.
            if (contentSize > 0) {
                if (!c.canRead(contentSize)) {
                    break;
                }
                byte[] contents = new byte[contentSize];
                for (int i = 0; i < contentSize; ++i) {
                    contents[i] = c.readByte();
                }
                // If GBK is unavailable the exception is only printed and the alarm keeps no
                // content.
                try {
                    a.setContent(new String(contents, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The switch is checked only after the text is consumed, so skipping a bad record
            // leaves the cursor aligned on the next one.
            if (!isIndexOf(SwithMode.values(), opened)) {
                continue;
            }
            a.setType(type);
            a.setOpened(SwithMode.values()[opened]);
            a.setHour(hour);
            a.setMunite(munite);
            a.setRepeat(toRepeatBits(repeat));
            a.setVibrationTime(vtime);
            alarms.add(a);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.CLOCK, alarms));
        sendAck(cmd, needAck);
    }

    /**
     * Payload is a BatteryMode index then a level byte stored as-is, so signed. An invalid mode
     * drops the packet. The level is copied into the current device info, when one exists, before
     * the event is published. No ack is sent.
     */
    @ReceiveCommand
    private void receiveBattery(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        Battery b = new Battery();
        int modeIndex = c.readByte();
        if (!isIndexOf(BatteryMode.values(), modeIndex)) {
            return;
        }
        b.mode = BatteryMode.values()[modeIndex];
        byte level = c.readByte();
        b.level = level;

        if (BleManager2.getBleDevice().getDeviceInfo() != null) {
            BleManager2.getBleDevice().getDeviceInfo().setBattery(b.level);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.BATTERY, b));
    }

    /**
     * Reads a 4-byte step goal with ByteCursor's byte order and publishes it; no ack.
     */
    @ReceiveCommand
    private void receiveStepTarget(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        int step = c.readInt();
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.STEP_TARGET, step));
    }

    /**
     * A first byte of 0 means the device refused the update and the listener, if any, gets a
     * failure. A 1 carries the maximum packet size and the starting offset; both are stored on
     * OtaFirmwareData before writeNextData begins sending. Other values are ignored.
     */
    @ReceiveCommand
    private void receiveOtaUpdate(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        byte supported = c.readByte();
        if (supported == 0) {
            FirmwareCallback firmwareCallback = OtaFirmwareData.getInstance().getListener();
            if (firmwareCallback != null) {
                firmwareCallback.fail("ota update reject");
            }
        } else if (supported == 1) {
            int maxPackSize = c.readInt();
            int offset = c.readInt();
            OtaFirmwareData.getInstance().setMaxPackSize(maxPackSize);
            OtaFirmwareData.getInstance().setOffset(offset);
            OtaFirmwareData.getInstance().writeNextData();
        }
    }

    /**
     * Payload is a status byte and a 4-byte offset. Status 0 reports progress using whatever
     * setOffset returns. Any other status only updates the offset. In both cases writeNextData is
     * called, so sending continues whatever the status.
     */
    @ReceiveCommand
    private void receiveOtaProgress(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        byte status = c.readByte();
        int offset = c.readInt();
        if (status == 0) {
            FirmwareCallback firmwareCallback = OtaFirmwareData.getInstance().getListener();
            if (firmwareCallback != null) {
                firmwareCallback.onProgress(OtaFirmwareData.getInstance().setOffset(offset));
            }
        } else {
            OtaFirmwareData.getInstance().setOffset(offset);
        }
        OtaFirmwareData.getInstance().writeNextData();
    }

    /**
     * Status 0 reports finish; any other value reports failure with the status number.
     * advanceHeader runs in both cases, after the listener has been told.
     */
    @ReceiveCommand
    private void receiveOtaFinish(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        byte status = c.readByte();
        FirmwareCallback firmwareCallback = OtaFirmwareData.getInstance().getListener();
        if (status == 0) {
            if (firmwareCallback != null) {
                firmwareCallback.finish();
            }
        } else {
            if (firmwareCallback != null) {
                firmwareCallback.fail("oat update fail status " + status);
            }
        }
        OtaFirmwareData.getInstance().advanceHeader();
    }

    /**
     * Bits 0..6 of the first byte map to TimeStyleMode.values()[i]; for example 0x03 turns the
     * first two styles ON. Bit 7 is ignored, and no ack is sent.
     */
    @ReceiveCommand
    private void receiveTimeStyle(byte cmd, byte needAck, byte[] data) {
        int mode = data[0];


        List<TimeStyleItem> items = new ArrayList<>(7);
        for (int i = 0; i < 7; ++i) {
            int checkMode = 1 << i;
            SwithMode sw = (mode & checkMode) > 0 ? SwithMode.ON : SwithMode.OFF;
            TimeStyleItem item = new TimeStyleItem()
                    .setMode(sw)
                    .setStyleMode(TimeStyleMode.values()[i]);
            items.add(item);
        }

        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.TIME_STYLE, items));
    }

    /**
     * A 16-bit mask marks which of ten DisplayMode entries are enabled (bits 0..9). A count byte
     * follows but is not used, then a list of shown items. Each item's display order is its
     * position in that list. No ack is sent.
     */
    @ReceiveCommand
    private void receiveDisplayItems(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        List<DisplayItem> items = new ArrayList<>(10);
        int mode = c.readShort();
        for (int i = 0; i < 10; ++i) {
            int checkMode = 1 << i;
            DisplayAbleMode de = (mode & checkMode) > 0 ? DisplayAbleMode.ENABLE : DisplayAbleMode.DISABLE;
            DisplayItem item = new DisplayItem()
                    .setEnabled(de)
                    .setDisplayMode(DisplayMode.values()[i]);
            items.add(item);
        }


        int size = c.readByte();
        // Remaining bytes are 1-based indexes of the items currently shown.
        int index = 0;
        while (c.hasMore()) {
            // Example: trailing bytes 3,1 give item 2 index 0 and item 0 index 1. Values 0 or
            // above 10 are skipped without using up an index. A repeated item keeps the later
            // index.
            int t = c.readByte() - 1;
            if (t < items.size() && t >= 0) {
                items.get(t).setIndex(index++);
                items.get(t).setDisplay(true);
            }
        }


        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.DISPLAY_ITEMS, items));
    }

    /**
     * A sex byte above 0 means FEMALE. Zero, or any byte of 0x80 or above since it reads negative,
     * means MALE. Age, walk unit, height and weight are unsigned 0..255. An ack follows.
     */
    @ReceiveCommand
    private void receivePerson(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        Person p = new Person();
        byte sex = c.readByte();
        p.setSex(sex > 0 ? SexMode.FEMALE : SexMode.MALE);
        p.setAge((int) c.readByte() & 0xFF);
        p.setWalkUnit((int) c.readByte() & 0xFF);
        p.setHeight((int) c.readByte() & 0xFF);
        p.setWeight((int) c.readByte() & 0xFF);
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.PERSON, p));
        sendAck(cmd, needAck);
    }

    /**
     * The count byte is not used. Records are 5 bytes (type, switch, hour, minute, repeat mask)
     * with no vibration time or text, read while any byte remains. A record with an invalid switch
     * is skipped after it is fully read. Publishes the same CLOCK mode as parseAlarms.
     */
    @ReceiveCommand
    private void receiveClock(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        int size = c.readByte();
        List<Alarm> alarms = new ArrayList<>();
        while (c.hasMore()) {
            int type = c.readByte();
            int opened = c.readByte();
            int hour = c.readByte();
            int munite = c.readByte();
            int repeat = c.readByte();
            if (!isIndexOf(SwithMode.values(), opened)) {
                continue;
            }
            Alarm alarm = new Alarm();
            alarm.setType(type);
            alarm.setOpened(SwithMode.values()[opened]);
            alarm.setHour(hour);
            alarm.setMunite(munite);
            alarm.setRepeat(toRepeatBits(repeat));
            alarms.add(alarm);
        }

        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.CLOCK, alarms));
        sendAck(cmd, needAck);
    }

    /**
     * Layout is a switch byte, start hour and minute, end hour and minute, a repeat mask expanded
     * by toRepeatBits, and a 2-byte duration. An invalid switch drops the packet with no ack.
     */
    @ReceiveCommand
    private void receiveLongSit(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        Longsit ls = new Longsit();
        int openMode = c.readByte();
        if (!isIndexOf(SwithMode.values(), openMode)) {
            return;
        }
        ls.setMode(SwithMode.values()[openMode]);
        ls.setStartHour(c.readByte());
        ls.setStartMin(c.readByte());
        ls.setEndHour(c.readByte());
        ls.setEndMin(c.readByte());
        int repeatMode = c.readByte();
        ls.setRepeat(toRepeatBits(repeatMode));
        short time = c.readShort();
        ls.setDuration(time);
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.LONG_SIT, ls));
        sendAck(cmd, needAck);
    }

    @ReceiveCommand
    private void receiveNoticeWays(byte cmd, byte needAck, byte[] data) {
        // Bit 0 sets first and bit 1 sets second, as SwithMode index 1 when the bit is on and 0
        // otherwise. For example 0x02 gives first index 0 and second index 1.
        int type = data[0];
        int calling = type & 0x01;
        int message = type & 0x02;
        NoticeWays nw = new NoticeWays();
        nw.first = SwithMode.values()[calling > 0 ? 1 : 0];
        nw.second = SwithMode.values()[message > 0 ? 1 : 0];
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.NOTICE_WAYS, nw));
        sendAck(cmd, needAck);
    }

    @ReceiveCommand
    private void receiveGesture(byte cmd, byte needAck, byte[] data) {
        // Same decoding as notice ways: bit 0 fills first and bit 1 fills second.
        int type = data[0];
        Gesture g = new Gesture();
        int lg = type & 0x01;
        g.first = SwithMode.values()[lg > 0 ? 1 : 0];
        int rg = type & 0x02;
        g.second = SwithMode.values()[rg > 0 ? 1 : 0];
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.GESTURE, g));
        sendAck(cmd, needAck);
    }

    /**
     * Only modes 0 and 1 are accepted; anything else returns with no event and no ack. The
     * optional second byte gives the data type, defaulting to 0. The event is published and acked
     * before the FINISH notice goes to the callback's sync listener.
     */
    @ReceiveCommand
    private void receiveSyncStatus(byte cmd, byte needAck, byte[] data) {
        int mode = data[0];
        int dataType = 0;
        if (mode > 1 || mode < 0) return;
        if (data.length > 1) dataType = data[1];
        SyncStatus ss = new SyncStatus();
        ss.setStatusMode(SyncStatusMode.values()[mode]);
        ss.setDataType(dataType);
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.SYSNC_STATUS, ss));
        sendAck(cmd, needAck);
        if (ss.getStatusMode() == SyncStatusMode.FINISH) {
            callback.syncListener.onSyncFinish();
        }
    }


    /**
     * The count byte is not used. Each record is 17 bytes: a 2-byte timestamp, a mode byte, a
     * 2-byte duration, then 4-byte step, distance and calorie values. A record with an unknown
     * SportsMode is skipped only after all 17 bytes are read, so alignment holds.
     */
    @ReceiveCommand
    private void receiveSports(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        int year = c.readByte() + 2000;
        int month = c.readByte();
        int day = c.readByte();
        int size = c.readByte();
        SportsData sportsData = new SportsData();
        String dateStr = String.format("%d-%02d-%02d", year, month, day);
        sportsData.setDate(dateStr);
        while (c.hasMore()) {
            Sports s = new Sports();
            int timestamps = c.readShort();
            int mode = c.readByte();
            int sportsTime = c.readShort();
            int step = c.readInt();
            int distance = c.readInt();
            int calorie = c.readInt();
            if (!isIndexOf(SportsMode.values(), mode)) {
                continue;
            }

            s.setTimestamps(timestamps);
            s.setMode(SportsMode.values()[mode]);
            s.setSportsTime(sportsTime);
            s.setStep(step);
            s.setDistance(distance);
            s.setCalorie(calorie);
            sportsData.addSport(s);
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.SPORTS_DATA, sportsData));
        Log.e("testtest", cmd + "==" + needAck);
        sendAck(cmd, needAck);
    }


    @ReceiveCommand
    private void receiveSleep(byte cmd, byte needAck, byte[] data) {
        // Offset 0: sleep payloads start with their date header.
        parseSleep(cmd, needAck, data, 0);
    }

    @ReceiveCommand
    private void receiveHeartRate(byte cmd, byte needAck, byte[] data) {
        // Offset 0: heart-rate payloads start with their date header.
        parseHeartRate(cmd, needAck, data, 0);
    }

    /**
     * The first byte is read unsigned. onShutdown runs only for 0 and only when a callback is set.
     * The SHUTDOWN event is published for any value, and no ack is sent.
     */
    @ReceiveCommand
    private void receiveShutdown(byte cmd, byte needAck, byte[] data) {
        int res = data[0] & 0xff;
        if (res == 0 && callback != null) {
            callback.onShutdown();
        }
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.SHUTDOWN, res));
    }

    /**
     * The first byte is a ResultMode index. An invalid value returns before any event, time sync
     * or ack. Three bytes are skipped after it.
     */
    @ReceiveCommand
    private void receiveBind(byte cmd, byte needAck, byte[] data) {
        ByteCursor c = new ByteCursor(data);
        c.skip(0);
        byte res = c.readByte();

        Log.e("testtest", "result:" + res);
        if (!isIndexOf(ResultMode.values(), res)) {
            return;
        }

        c.skip(3);
        String version = null;
        // Only a 0 result installs a new DeviceInfo2, replacing any earlier one. It reads a
        // 10-byte firmware version into that info and VersionManager's latest version, skips 4
        // bytes, then reads a 5-byte UI string as the target version. Each read needs enough bytes
        // left.
        if (res == 0) {
            DeviceInfo2 info = new DeviceInfo2();
            BleManager2.getBleDevice().deviceInfo = info;
            if (c.canRead(10)) {
                version = readString(c, 10);
                BleManager2.getBleDevice().getDeviceInfo().setVersion(version);
                VersionManager.getInstance().setLatestVersion(VersionManager.parseVersion(version));
            }
            // This skip happens even when the firmware string was not read, so the UI read then
            // starts 4 bytes after the header.
            c.skip(4);

            if (c.canRead(5)) {
                String ui = readString(c, 5);
                VersionManager.getInstance().setTargetVersion(
                        VersionManager.parseVersionWithDefaultMajor(ui)
                );
            }
            BleLog.i(tag, "verson=" + version);
        }
        // Published for every valid result. version is null unless a successful bind carried a
        // firmware string.
        BindResult result = new BindResult();
        result.result = ResultMode.values()[res];
        result.version = version;
        BleManager2.getBleDevice().onDataCallback(new CallbackData<>(CallbackMode.BIND_RESULT, result));
        // Every valid bind result, including failures, queues a system-time write tagged
        // "setSystemTime" ahead of the bind ack.
        Command command = Command.newInstance();
        command.service = CommandAddress.SERVICE_UUID;
        command.characteristic = CommandAddress.WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = BleCommandBuilder.getWriteSysTimeBytes(false);
        command.tag = "setSystemTime";
        BleManager2.getBleDevice().writeData(command);
        sendAck(cmd, needAck);
    }

    @ReceiveCommand
    private void receiveVersion(byte cmd, byte needAck, byte[] data) {
        parseVersion(cmd, needAck, data, 0);
    }

    @ReceiveCommand
    private void receiveAlarms(byte cmd, byte needAck, byte[] data) {
        parseAlarms(cmd, needAck, data, 0);
    }

    /**
     * Dispatches the packet to the handler that CommandPacket names for its command id.
     */
    public void parse(CommandPacket packet) {
        try {
            String names = Integer.toHexString(packet.getCmd() & 0xff).toUpperCase();
            if (names.length() == 1) {
                names = "0" + names;
            }
            // The handler name comes from the packet, not from the hex command id built above.
            String methodName = packet.getHandlerName();
            // Only methods declared on this class with exactly (byte, byte, byte[]) parameters are
            // found.
            Method m = WristbandParser.class.getDeclaredMethod(methodName, byte.class, byte.class, byte[].class);
            m.invoke(this, packet.getCmd(), packet.getNeedAck(), packet.getData());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until setCallback is called; the shutdown and sync-status handlers read it.
     */
    private DeviceControl callback;

    /**
     * Replaces any previously set callback; later packets use the new one.
     */
    public void setCallback(DeviceControl callback) {
        this.callback = callback;
    }
}
