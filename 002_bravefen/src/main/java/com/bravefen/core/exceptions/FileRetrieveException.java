package com.bravefen.core.exceptions;

/**
 * A file that cannot be read from cloud storage.
 */
public class FileRetrieveException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileRetrieveException(final String message) {
        super(message);
    }
}
