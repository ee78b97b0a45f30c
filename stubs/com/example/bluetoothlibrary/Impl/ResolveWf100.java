/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.Impl;

/**
 * Reads the WF100's notifications, given as hex text. The first byte says what follows: 01 heart
 * rate (bpm), 02 volume, 03 battery (%), 04 time (yy mm dd hh mi ss), 05 version (hardware,
 * software).
 */
public class ResolveWf100 {

    public interface OnWF100DataListener {
        void Onvoice(String volume);

        void onfr1(int heartRate);

        void onquantity(String quantity);

        void ontime(String time);

        void onverion(String hardware, String software);
    }

    private OnWF100DataListener listener;

    public void setOnWF100DataListener(OnWF100DataListener listener) {
        this.listener = listener;
    }

    public void resolveBPData_wf(String hex) {
        int[] b = new int[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        if (listener == null || b.length < 2) {
            return;
        }
        switch (b[0]) {
            case 0x01:
                listener.onfr1(b[1]);
                break;
            case 0x02:
                listener.Onvoice(String.valueOf(b[1]));
                break;
            case 0x03:
                listener.onquantity(b[1] + "%");
                break;
            case 0x04:
                if (b.length >= 7) {
                    listener.ontime(String.format("20%02d-%02d-%02d %02d:%02d:%02d", b[1], b[2], b[3], b[4], b[5], b[6]));
                }
                break;
            case 0x05:
                if (b.length >= 3) {
                    listener.onverion(String.valueOf(b[1]), String.valueOf(b[2]));
                }
                break;
            default:
                break;
        }
    }
}
