/*
 * Has no members; its private constructor keeps the class from being instantiated.
 */
package com.util;

public final class Utils {

    private Utils() {
    }
}
