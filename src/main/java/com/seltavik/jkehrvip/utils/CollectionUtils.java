package com.seltavik.jkehrvip.utils;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtils {

    /** True for null and for a collection with no elements. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
