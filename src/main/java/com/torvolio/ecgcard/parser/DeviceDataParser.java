/*
 * Decodes raw device byte payloads into hardware version, serial, battery level, ECG samples, BFR
 * and double-touch values.
 */
package com.torvolio.ecgcard.parser;

import java.util.List;

public interface DeviceDataParser {
    String parseHardVersion(byte[] bytes);

    String parseSerial(byte[] bytes);

    int parseBattery(byte[] bytes);

    List<Float> parseEcgData(byte[] bytes);

    int parseBFRData(byte[] bytes);

    int parseDoubleTouchData(byte[] bytes);

}
