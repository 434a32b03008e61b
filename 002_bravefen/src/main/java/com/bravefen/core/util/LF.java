package com.bravefen.core.util;

/**
 * Log formatter: puts the tenant and service that a log line belongs to in front of its message. The message keeps
 * its {} placeholders for slf4j.
 */
public final class LF {

    private static final String VITAL = "[VITAL] ";

    private LF() {
    }

    public static String format(String message, String... context) {
        StringBuilder line = new StringBuilder();
        for (String part : context) {
            if (part != null) {
                line.append('[').append(part).append("] ");
            }
        }
        return line.append(message).toString();
    }

    public static String vital(String message, String... context) {
        return VITAL + format(message, context);
    }
}
