package com.solmeza.multi.nativedatabase;

/**
 * The per-interval items of a day's sport record. The day frame (0x09 0x01) carries only the day's
 * totals, so ProtocalCallBack.onHealthSport hands null here.
 */
public class HealthSportAndItems {
}
