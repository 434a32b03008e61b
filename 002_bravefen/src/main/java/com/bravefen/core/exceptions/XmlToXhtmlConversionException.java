package com.bravefen.core.exceptions;

/**
 * Thrown when a XML to XHTML conversion fails.
 */
public class XmlToXhtmlConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlToXhtmlConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
