package com.bravefen.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers shared by the services.
 */
public final class MpsDateUtil {

    private MpsDateUtil() {
    }

    /** The date in the pattern of SimpleDateFormat. */
    public static String getStringFormattedDate(final Date date, final String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
