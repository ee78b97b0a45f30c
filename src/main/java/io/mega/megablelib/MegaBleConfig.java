package io.mega.megablelib;

import java.util.UUID;

/**
 * GATT layout of the ring: one root service holding the command and report pipes, and the DFU
 * service that switches the ring into its boot loader.
 */
class MegaBleConfig {

    static final UUID ROOT = UUID.fromString("3a2b0001-5a3c-4e7f-9b1d-6c0d2e4f8a10");
    static final UUID INDICATE = UUID.fromString("3a2b0002-5a3c-4e7f-9b1d-6c0d2e4f8a10");
    static final UUID NOTIFY = UUID.fromString("3a2b0003-5a3c-4e7f-9b1d-6c0d2e4f8a10");
    static final UUID READ = UUID.fromString("3a2b0004-5a3c-4e7f-9b1d-6c0d2e4f8a10");
    static final UUID WRITE = UUID.fromString("3a2b0005-5a3c-4e7f-9b1d-6c0d2e4f8a10");
    static final UUID WRITE_N = UUID.fromString("3a2b0006-5a3c-4e7f-9b1d-6c0d2e4f8a10");

    static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    static final UUID DFU_CTRL_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
