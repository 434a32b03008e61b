package com.bravefen.core.exceptions;

/**
 * A file that cannot be deleted from cloud storage.
 */
public class FileDeleteException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileDeleteException(final String message) {
        super(message);
    }
}
