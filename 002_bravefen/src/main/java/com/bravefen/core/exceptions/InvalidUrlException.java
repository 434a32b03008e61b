package com.bravefen.core.exceptions;

/**
 * A URL that cannot be used; the REST API answers it with 400.
 */
public class InvalidUrlException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidUrlException(final String message) {
        super(message);
    }
}
