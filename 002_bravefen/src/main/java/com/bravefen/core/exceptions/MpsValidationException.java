package com.bravefen.core.exceptions;

/**
 * A configuration or request that cannot be used, found while a job runs.
 */
public class MpsValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MpsValidationException(final String message) {
        super(message);
    }
}
