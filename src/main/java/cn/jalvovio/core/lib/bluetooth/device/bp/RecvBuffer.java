package cn.jalvovio.core.lib.bluetooth.device.bp;

import cn.jalvovio.core.lib.bluetooth.device.callback.MeasureCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Data store of the blood-pressure monitor on the serial link, the twin of DeviceDataSync.
 * Received bytes queue up in buffer (0..255 each); every complete result frame found there is
 * taken out and reported as {"deviceType":3,"gaoya":systolic,"diya":diastolic,"xinlv":pulse}.
 *
 * The monitor's frame layout is not in the tree; this one is assumed. A result frame has 7
 * bytes: 0xAA, 0x01, systolic high byte, systolic low byte, diastolic, pulse, and a checksum that
 * is the low byte of the sum of the five bytes between head and checksum. Bytes before a head
 * byte are dropped, and so is the head byte of a frame that is no result or fails its checksum.
 */
public class RecvBuffer {

    private static final int HEAD = 0xAA;
    private static final int RESULT = 0x01;
    private static final int FRAME_LENGTH = 7;

    /**
     * Static like DeviceDataSync's queue: one queue for all instances, emptied by each new one.
     */
    public static Vector<Integer> buffer = new Vector<Integer>();

    private MeasureCallback dataCallback;

    public RecvBuffer() {
        buffer.clear();
    }

    public void setmDataCallBack(MeasureCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public synchronized void write(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            buffer.add(data[i] & 0xFF);
        }
        while (true) {
            while (!buffer.isEmpty() && buffer.get(0) != HEAD) {
                buffer.remove(0);
            }
            if (buffer.size() < FRAME_LENGTH) {
                return;
            }
            int sum = 0;
            for (int i = 1; i < FRAME_LENGTH - 1; i++) {
                sum += buffer.get(i);
            }
            if (buffer.get(1) != RESULT || (sum & 0xFF) != buffer.get(FRAME_LENGTH - 1)) {
                buffer.remove(0);
                continue;
            }
            int systolic = (buffer.get(2) << 8) | buffer.get(3);
            int diastolic = buffer.get(4);
            int pulse = buffer.get(5);
            for (int i = 0; i < FRAME_LENGTH; i++) {
                buffer.remove(0);
            }
            report(systolic, diastolic, pulse);
        }
    }

    private void report(int systolic, int diastolic, int pulse) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", 3);
            json.put("gaoya", systolic);
            json.put("diya", diastolic);
            json.put("xinlv", pulse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dataCallback != null) {
            dataCallback.getData(json.toString());
        }
    }
}
