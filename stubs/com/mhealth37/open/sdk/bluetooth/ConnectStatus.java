/*
 * Stand-in for the mhealth37 blood-pressure SDK (com.mhealth37.open.sdk), which no registry reached here serves.
 * The states of the link to the monitor.
 */
package com.mhealth37.open.sdk.bluetooth;

public enum ConnectStatus {
    STATUS_CONNECTING,
    STATUS_MEASURE_PREPARED,
    STATUS_DISCONNECTED
}
