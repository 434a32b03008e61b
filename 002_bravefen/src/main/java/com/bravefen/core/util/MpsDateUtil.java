package com.bravefen.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the services write them.
 */
public final class MpsDateUtil {

    private MpsDateUtil() {
    }

    /** The current time in the pattern of SimpleDateFormat. */
    public static String getCurrentString(final String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The date in the pattern of SimpleDateFormat. */
    public static String getStringFormattedDate(final Date date, final String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
