package com.melrenia.zhbraceletsdk.bean;

/**
 * Blood-oxygen heart response of the bracelet.
 */
public class WoHeartInfo {
}
