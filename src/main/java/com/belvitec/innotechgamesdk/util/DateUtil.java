/*
 * A thin wrapper that fixes the pattern passed to Utils.getCurrentDateString.
 */
package com.belvitec.innotechgamesdk.util;

public class DateUtil {
    /**
     * Today's date, as yyyy-MM-dd.
     */
    public static String getCurrentDateString() {
        return Utils.getCurrentDateString("yyyy-MM-dd");
    }
}
