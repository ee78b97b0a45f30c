package com.dortano.protocols;

import android.os.Bundle;

import com.dortano.bluetoothle.BleConnection;
import com.dortano.classic.ClassicConnection;
import com.dortano.config.DeviceManager2;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.ErrorHandler;
import com.dortano.handler.SnBluetoothHandler;
import com.dortano.upload.BloodSugarDb;
import com.dortano.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The meter's wire protocol. A frame is 53 4E, then the payload {length, command, data...} where
 * length counts the bytes after it (command, data and checksum), then the checksum: the low byte
 * of the payload's sum. Frames may arrive split or joined; receive puts them back together.
 * <p>
 * Commands the app sends are in MeterCommand and RecordCommand. The meter sends:
 * <ul>
 * <li>0x81 strip inserted; 0x82 blood applied, testing;</li>
 * <li>0x83 a reading and 0x84 a stored record, both {yy mm dd hh mi ss, glucose ×10 (2),
 * temperature ×10 (2, signed), record number (2)}, big-endian; 0x85 the end of the stored
 * records;</li>
 * <li>0x86 the meter's time {yy mm dd hh mi ss} after setting it, or {result} under
 * TRUE_METRIX_AIR; 0x87 {result} of clearing the memory; 0x88 {code} after changing the strip
 * code; 0x89 {0 off, 1 shutting down}; 0x8A {error code}; 0x8B {battery %}.</li>
 * </ul>
 */
public class ProtocolManager {
    public static final byte HEAD_1 = 0x53;
    public static final byte HEAD_2 = 0x4E;

    static final int STRIP_INSERTED = 0x81;
    static final int TESTING = 0x82;
    static final int RESULT = 0x83;
    static final int RECORD = 0x84;
    static final int RECORD_END = 0x85;
    static final int TIME = 0x86;
    static final int CLEARED = 0x87;
    static final int CODE = 0x88;
    static final int POWER = 0x89;
    static final int ERROR = 0x8A;
    static final int BATTERY = 0x8B;

    private static ProtocolVersion protocol = ProtocolVersion.WL_1;
    private static final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private static final ArrayList<BloodSugarData> records = new ArrayList<BloodSugarData>();

    public static void setProtocol(ProtocolVersion version) {
        protocol = version;
        synchronized (pending) {
            pending.reset();
        }
        records.clear();
    }

    /**
     * Frames the command and writes it to the meter's transport.
     */
    public static void send(int command, byte[] data) {
        byte[] payload = new byte[data.length + 2];
        payload[0] = (byte) (data.length + 2);
        payload[1] = (byte) command;
        System.arraycopy(data, 0, payload, 2, data.length);
        byte[] frame = new byte[payload.length + 3];
        frame[0] = HEAD_1;
        frame[1] = HEAD_2;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        frame[frame.length - 1] = HexUtil.checksum(payload, 0, payload.length);
        Bundle log = new Bundle();
        log.putByteArray("msgbuf", payload);
        ErrorHandler.send(8192, log);
        if (DeviceManager2.isBleDevice()) {
            BleConnection.getBlueToothBleConnection(SnBluetoothHandler.getmContext()).write(frame);
        } else {
            ClassicConnection.write(frame);
        }
    }

    /**
     * Bytes as they came from the transport.
     */
    public static void receive(byte[] bytes) {
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        synchronized (pending) {
            pending.write(bytes, 0, bytes.length);
            byte[] buffer = pending.toByteArray();
            int start = 0;
            while (true) {
                while (start + 1 < buffer.length && !(buffer[start] == HEAD_1 && buffer[start + 1] == HEAD_2)) {
                    start++;
                }
                if (start + 2 >= buffer.length) {
                    break;
                }
                int length = buffer[start + 2] & 0xFF;
                int end = start + 3 + length;
                if (length < 2 || end > buffer.length) {
                    if (length < 2) {
                        start += 2;
                        continue;
                    }
                    break;
                }
                byte[] payload = new byte[length];
                System.arraycopy(buffer, start + 2, payload, 0, length);
                if (HexUtil.checksum(payload, 0, length) == buffer[end - 1]) {
                    frames.add(payload);
                    start = end;
                } else {
                    start += 2;
                }
            }
            pending.reset();
            pending.write(buffer, start, buffer.length - start);
        }
        for (byte[] payload : frames) {
            handle(payload);
        }
    }

    private static void handle(byte[] payload) {
        Bundle log = new Bundle();
        log.putByteArray("msgbuf", payload);
        ErrorHandler.send(8193, log);
        int command = payload[1] & 0xFF;
        byte[] data = new byte[payload.length - 2];
        System.arraycopy(payload, 2, data, 0, data.length);
        Bundle bundle = new Bundle();
        switch (command) {
            case STRIP_INSERTED:
                ErrorHandler.send(8207);
                break;
            case TESTING:
                ErrorHandler.send(8208);
                break;
            case RESULT: {
                BloodSugarData reading = toData(data, "-1");
                BloodSugarDb.saveAndUpload(reading, false, null);
                bundle.putSerializable("msgarg", reading);
                ErrorHandler.send(8198, bundle);
                break;
            }
            case RECORD: {
                BloodSugarData record = toData(data, "1");
                records.add(record);
                bundle.putSerializable("msgarg", record);
                ErrorHandler.send(8206, bundle);
                break;
            }
            case RECORD_END: {
                ArrayList<BloodSugarData> all = new ArrayList<BloodSugarData>(records);
                records.clear();
                if (!all.isEmpty()) {
                    BloodSugarDb.saveBatch(all, true, null);
                }
                if (SnBluetoothHandler.historyCallback != null) {
                    SnBluetoothHandler.historyCallback.onReceiveHistoryData(all);
                }
                break;
            }
            case TIME:
                if (protocol == ProtocolVersion.TRUE_METRIX_AIR) {
                    bundle.putInt("msgarg", data[0] & 0xFF);
                } else {
                    bundle.putByteArray("msgbuf", data);
                }
                ErrorHandler.send(8200, bundle);
                break;
            case CLEARED:
                ErrorHandler.report(8202, data[0] & 0xFF);
                break;
            case CODE:
                bundle.putByte("msgarg", data[0]);
                ErrorHandler.send(8203, bundle);
                break;
            case POWER:
                ErrorHandler.report(8204, data[0] & 0xFF);
                break;
            case ERROR:
                ErrorHandler.report(8205, data[0] & 0xFF);
                break;
            case BATTERY:
                ErrorHandler.report(8210, data[0] & 0xFF);
                break;
            default:
                break;
        }
    }

    private static BloodSugarData toData(byte[] data, String isHistory) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + (data[0] & 0xFF), (data[1] & 0xFF) - 1, data[2] & 0xFF, data[3] & 0xFF,
                data[4] & 0xFF, data[5] & 0xFF);
        BloodSugarData reading = new BloodSugarData();
        reading.setCreatTime(new Date(calendar.getTimeInMillis()));
        reading.setBloodSugarValue(((data[6] & 0xFF) << 8 | (data[7] & 0xFF)) / 10f);
        reading.setTemperature((short) ((data[8] & 0xFF) << 8 | (data[9] & 0xFF)) / 10f);
        reading.setDataNum((data[10] & 0xFF) << 8 | (data[11] & 0xFF));
        reading.setIsHistory(isHistory);
        return reading;
    }
}
