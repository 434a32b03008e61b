package com.bravefen.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing with a pattern.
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
        return stringFormatedDate(date, pattern);
    }

    /** The date written with the pattern, for example "yyyyMMdd". */
    public static String stringFormatedDate(final Date date, final String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The date cut to what the pattern holds, for example the day alone with "yyyy-MM-dd". */
    public static Date getDate(final Date date, final String pattern) throws ParseException {
        return getDate(stringFormatedDate(date, pattern), pattern);
    }

    /** The date that the text gives in the pattern. */
    public static Date getDate(final String date, final String pattern) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(date);
    }
}
