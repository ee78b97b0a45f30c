/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * Told the result code of an SDK call (0 for success).
 */
package com.kitnew.ble;

public interface QNResultCallback {
    void onCompete(int code);
}
