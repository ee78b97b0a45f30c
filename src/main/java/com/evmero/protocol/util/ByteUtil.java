package com.evmero.protocol.util;

/**
 * ByteUtils2 under the name some operates use.
 */
public class ByteUtil extends ByteUtils2 {
}
