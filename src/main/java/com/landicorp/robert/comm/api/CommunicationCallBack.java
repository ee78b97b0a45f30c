package com.landicorp.robert.comm.api;

/**
 * Events of an open device link: data received, a send acknowledged, errors, timeouts, progress of
 * multi-part data and health data the device pushes.
 */
public interface CommunicationCallBack {

    void onReceive(byte[] data);

    void onSendOK();

    void onError(int code, String message);

    void onTimeout();

    void onProgress(byte[] data);

    void onHealthDataChange(byte[] data);
}
