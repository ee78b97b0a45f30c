package com.seltavik.jkehrvip.modules.me.archives.model;

/**
 * One blood sugar reading.
 */
public class BloodSugarRecord extends VitalSignRecord {
}
