/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * Told of what the scale sends.
 */
package com.hcoor.sdk;

public interface IDataListener {
    void onNotificationBodyInfo(BodyInfo bodyInfo);

    /** state 0: the weight has settled; any other value: still changing. */
    void onNotificationWeight(int state, float weight);

    void onReadHardwareID(String id);

    void onReadHardwareSoftVar(int version);

    void onResetHardwareId(int result);

    void onScaleUser(int user);

    void onSetHardwareId(int result);
}
