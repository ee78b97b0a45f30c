/*
 * Derives a topic from a MAC address; for example, AA:BB:CC:DD:EE:0F becomes aabbccddee0f.
 */
package com.torvolio.temp.connector.utils;

/**
 * 设备 topic：MAC 地址去掉冒号后的小写形式
 */
public class BleTopics {

    private BleTopics() {
    }

    public static String getTopicByMacAddress(String macAddress) {
        return macAddress.replace(":", "").toLowerCase();
    }
}
