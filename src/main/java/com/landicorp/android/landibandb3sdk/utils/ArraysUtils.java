/*
 * Joins two arrays into a new one, first's bytes then second's, so {1,2} and {3} give {1,2,3}; a
 * null argument throws NullPointerException.
 */
package com.landicorp.android.landibandb3sdk.utils;

public class ArraysUtils {

    public static byte[] mergeByteArray(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
