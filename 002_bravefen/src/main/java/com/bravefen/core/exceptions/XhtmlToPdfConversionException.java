package com.bravefen.core.exceptions;

/**
 * Thrown when a XHTML to PDF conversion fails.
 */
public class XhtmlToPdfConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public XhtmlToPdfConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
