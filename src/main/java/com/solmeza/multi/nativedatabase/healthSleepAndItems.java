package com.solmeza.multi.nativedatabase;

/**
 * The sleep phases of a night. The sleep frame (0x09 0x03) carries only the night's totals, so
 * ProtocalCallBack.onSleepData hands null here.
 */
public class healthSleepAndItems {
}
