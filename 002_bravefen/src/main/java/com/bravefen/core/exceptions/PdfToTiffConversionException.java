package com.bravefen.core.exceptions;

/**
 * Thrown when a PDF to TIFF conversion fails.
 */
public class PdfToTiffConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PdfToTiffConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
