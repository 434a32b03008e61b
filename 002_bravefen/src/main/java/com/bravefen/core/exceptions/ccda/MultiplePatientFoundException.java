package com.bravefen.core.exceptions.ccda;

/**
 * More than one patient matches the CCDA request; the REST API answers it with 300.
 */
public class MultiplePatientFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public MultiplePatientFoundException(final String message) {
        super(message);
    }
}
