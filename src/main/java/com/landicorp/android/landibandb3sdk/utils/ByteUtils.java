package com.landicorp.android.landibandb3sdk.utils;

/**
 * com.landicorp.util.ByteUtils under the name the band SDK uses.
 */
public class ByteUtils extends com.landicorp.util.ByteUtils {
}
