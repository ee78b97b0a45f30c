package com.landicorp.utils;

/**
 * com.landicorp.util.ByteUtils under the name some classes use.
 */
public class ByteUtils extends com.landicorp.util.ByteUtils {
}
