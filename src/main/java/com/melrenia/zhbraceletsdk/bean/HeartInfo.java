package com.melrenia.zhbraceletsdk.bean;

/**
 * Heart-rate response of the bracelet.
 */
public class HeartInfo {
}
