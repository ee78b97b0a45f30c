package com.android.mltcode.blecorelib.manager;

/**
 * BleCommandBuilder under the name apps use.
 */
public class d extends BleCommandBuilder {
}
