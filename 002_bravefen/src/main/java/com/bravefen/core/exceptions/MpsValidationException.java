package com.bravefen.core.exceptions;

/**
 * A request that cannot be processed: missing configuration, credentials or data.
 */
public class MpsValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MpsValidationException(final String message) {
        super(message);
    }
}
