package com.bravefen.core.exceptions.ccda;

/**
 * No patient matches the CCDA request; the REST API answers it with 404.
 */
public class PatientNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public PatientNotFoundException(final String message) {
        super(message);
    }
}
