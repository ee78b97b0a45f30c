package com.dortano.config;

import com.dortano.protocols.ProtocolVersion;

/**
 * The SDK's settings. The keys come from the manifest entry of SN_BluetoothLeService; the cloud's
 * address from the system property dortano.server (none by default, so nothing is uploaded
 * until one is set).
 */
public class AppConfig {
    public static String accessKey;
    public static String secretKey;
    public static ProtocolVersion protocolVersion = ProtocolVersion.WL_1;

    /**
     * 0: one transport (BLE when the phone has it, else classic); 1 and 2: both.
     */
    public static int getConnectMode() {
        return 0;
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    public static boolean isDebug() {
        return Boolean.getBoolean("dortano.debug");
    }

    /**
     * 1: no token needed; 3: a stored token is enough; 2: the stored token must not have expired.
     */
    public static int getAuthMode() {
        return 2;
    }

    public static String getAuthUrl() {
        return System.getProperty("dortano.server", "") + "/auth/token";
    }

    public static String getUploadUrl() {
        return System.getProperty("dortano.server", "") + "/glucose/upload";
    }
}
