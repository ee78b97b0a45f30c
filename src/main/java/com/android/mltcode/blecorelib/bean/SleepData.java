package com.android.mltcode.blecorelib.bean;

/**
 * Sleep of one night as the parser builds it; see k.
 */
public class SleepData extends k {
}
