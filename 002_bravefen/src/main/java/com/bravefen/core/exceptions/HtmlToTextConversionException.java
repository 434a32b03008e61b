package com.bravefen.core.exceptions;

/**
 * Thrown when a HTML to text conversion fails.
 */
public class HtmlToTextConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public HtmlToTextConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
