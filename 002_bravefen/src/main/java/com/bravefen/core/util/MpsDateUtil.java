package com.bravefen.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting shared by the services.
 */
public final class MpsDateUtil {

    private MpsDateUtil() {
    }

    /** The date in the given SimpleDateFormat pattern, for example "MM/dd/yyyy". */
    public static String getStringFormattedDate(final Date date, final String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
