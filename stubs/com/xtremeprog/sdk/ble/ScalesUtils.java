/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble), which no registry reached here serves.
 * Packs the profile sent to the scale and decodes the frames it sends. The vendor's frame layout
 * is not known here beyond what its driver reads (the high nibble of byte 0 gives the frame kind;
 * a frame whose bytes 2 and 3 are zero carries the weight in bytes 4-5), so this stand-in reads
 * its own layout, every figure a big-endian unsigned 16-bit number:
 *   weight frame (kind 0x1): bytes 4-5 weight in tenths of a kg;
 *   result frame: bytes 4-5 weight (0.1 kg), 6-7 body fat (0.1 %), 8-9 water (0.1 %),
 *   10-11 muscle (0.1 kg), 12-13 bone (0.1 kg), 14-15 BMR (kcal); BMI is worked out from the
 *   weight and the user's height.
 * The profile command is this stand-in's own too: 0xFE, sex, age, height (cm), one byte each.
 */
package com.xtremeprog.sdk.ble;

public class ScalesUtils {
    private static final int RESULT_FRAME_LENGTH = 16;

    public static byte[] packageDownData(User user) {
        return new byte[] {(byte) 0xFE, (byte) user.getSex(), (byte) user.getAge(), (byte) user.getHeight()};
    }

    /** The weight in kg of a weight frame, or 0 when the frame is too short. */
    public static float parseWeight(byte[] data) {
        if (data == null || data.length < 6) {
            return 0f;
        }
        return word(data, 4) / 10f;
    }

    /** The result a result frame holds, or null when it is too short or weighs nothing. */
    public static EvaluationResultBean decodeUpdata(byte[] data, User user) {
        if (data == null || data.length < RESULT_FRAME_LENGTH) {
            return null;
        }
        float weight = word(data, 4) / 10f;
        if (weight == 0f) {
            return null;
        }
        float bmi = 0f;
        if (user != null && user.getHeight() > 0) {
            float metres = user.getHeight() / 100f;
            bmi = weight / (metres * metres);
        }
        return new EvaluationResultBean(weight, word(data, 6) / 10f, word(data, 8) / 10f,
                word(data, 10) / 10f, word(data, 12) / 10f, word(data, 14), bmi);
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static int word(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }
}
