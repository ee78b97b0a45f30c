package com.landicorp.ble;

/**
 * Settings of a file download over the link; the BLE link offers no downloads, so it holds none.
 */
public class DownloadParam {
}
