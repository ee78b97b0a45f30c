package com.cynenix.micms.utils;

/**
 * util.ByteUtils2 under the name of the utils package.
 */
public class ByteUtils2 extends com.cynenix.micms.util.ByteUtils2 {
}
