package com.seltavik.jkehrvip.modules.me.archives.model;

/**
 * One weight reading.
 */
public class WeightRecord extends VitalSignRecord {
}
