/*
 * Receives one boolean outcome per time sync through onSyncTime.
 */
package com.zalvelio.sportwatch.ble.callback;

public interface SyncCallback {

    void onSyncTime(boolean success);
}
