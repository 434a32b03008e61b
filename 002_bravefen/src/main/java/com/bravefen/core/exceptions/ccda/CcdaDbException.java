package com.bravefen.core.exceptions.ccda;

/**
 * The practice database failed while building a CCDA; the REST API answers it with 500.
 */
public class CcdaDbException extends Exception {

    private static final long serialVersionUID = 1L;

    public CcdaDbException(final String message) {
        super(message);
    }
}
