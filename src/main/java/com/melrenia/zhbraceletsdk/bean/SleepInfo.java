package com.melrenia.zhbraceletsdk.bean;

/**
 * Sleep response of the bracelet.
 */
public class SleepInfo {
}
