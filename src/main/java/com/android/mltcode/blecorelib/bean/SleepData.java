package com.android.mltcode.blecorelib.bean;

/**
 * Sleep of one night as the parser builds it; see SleepBean.
 */
public class SleepData extends SleepBean {
}
