package com.bravefen.client.ims.noah.exception;

/**
 * A Noah trigger or Noah message that cannot be handled: missing data, an unknown tenant or a failed call to the
 * release client.
 */
public class NoahException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoahException(final String message) {
        super(message);
    }
}
