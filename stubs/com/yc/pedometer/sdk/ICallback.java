/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Told what the band link does. OnResult status codes sent by this stand-in: 20 connected,
 * 19 disconnected, 6 services found and clock set, 8 user settings taken, 2 step sync done,
 * 5 sleep sync done, 23 heart-rate sync done.
 */
package com.yc.pedometer.sdk;

public interface ICallback {
    void OnResult(boolean isOk, int status);

    void OnDataResult(boolean isOk, int status, byte[] data);

    void onCharacteristicWriteCallback(int status);

    void onControlDialCallback(boolean isOk, int what, int arg);

    void onIbeaconWriteCallback(boolean isOk, int what, int status, String value);

    void onQueryDialModeCallback(boolean isOk, int what, int status, int dialId);
}
