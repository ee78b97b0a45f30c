package com.android.mltcode.blecorelib.ota;

import java.util.UUID;

/**
 * GATT addresses of the band: one service with a write characteristic for commands and a notify
 * characteristic for the band's frames.
 */
public class CommandAddress {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fba0-0000-1000-8000-00805f9b34fb");

    public static final UUID WRITE_UUID = UUID.fromString("0000fba1-0000-1000-8000-00805f9b34fb");

    public static final UUID NOTIFY_UUID = UUID.fromString("0000fba2-0000-1000-8000-00805f9b34fb");
}
