package com.bravefen.core.exceptions.ccda;

/**
 * The CCDA result cannot be given; the REST API answers it with 417.
 */
public class CcdaResultException extends Exception {

    private static final long serialVersionUID = 1L;

    public CcdaResultException(final String message) {
        super(message);
    }
}
