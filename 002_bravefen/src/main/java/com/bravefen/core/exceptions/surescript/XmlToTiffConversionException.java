package com.bravefen.core.exceptions.surescript;

/**
 * Thrown when an XML document cannot be turned into a TIFF file.
 */
public class XmlToTiffConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlToTiffConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
