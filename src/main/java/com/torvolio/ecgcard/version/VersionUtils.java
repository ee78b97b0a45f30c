/*
 * Compares version strings by removing every uppercase V and every dot, then comparing the
 * remaining digits as integers.
 */
package com.torvolio.ecgcard.version;

import android.text.TextUtils;

public class VersionUtils {
    /**
     * @return 1:version1的版本比version2的高; 0:version1与version2的版本一样;-1:version1的版本比version2的低;
     */
    public static int compareVersion(String version1, String version2) {
        // A null or empty version on either side returns -1, even when both are empty.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return -1;
        }
        if (version1.equalsIgnoreCase(version2)) {
            return 0;
        }

        // For example, "V1.10" becomes 110 and "V1.9" becomes 19, so the result is 1. Any
        // character left other than digits, such as a lowercase v, makes parseInt throw
        // NumberFormatException.
        String replace1 = version1.replaceAll("V", "");
        String replace2 = replace1.replace(".", "");
        String replace3 = version2.replaceAll("V", "");
        String replace4 = replace3.replace(".", "");
        int i1 = Integer.parseInt(replace2);
        int i2 = Integer.parseInt(replace4);
        if (i1 > i2) {
            return 1;
        } else if (i1 == i2) {
            return 0;
        } else {
            return -1;
        }
    }

}
