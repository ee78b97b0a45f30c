package com.solmeza.multi.nativedatabase;

/**
 * The single readings of a day's heart-rate record. The day frame (0x09 0x02) carries only the
 * resting rate, so ProtocalCallBack.onHealthHeartRate hands null here.
 */
public class HealthHeartRateAndItems {
}
