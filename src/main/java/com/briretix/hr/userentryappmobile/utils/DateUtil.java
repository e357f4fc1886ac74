/*
 * Formats the current wall-clock time in the device's default time zone as text that sorts in time
 * order.
 */
package com.briretix.hr.userentryappmobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss", e.g. "2024-04-03 08:05:09".
     */
    public static String getCurrentTimeStamp() {
        // Locale.US keeps ASCII digits whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
