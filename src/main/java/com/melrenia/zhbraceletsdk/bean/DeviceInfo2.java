package com.melrenia.zhbraceletsdk.bean;

/**
 * Device information the bracelet reports.
 */
public class DeviceInfo2 {
}
