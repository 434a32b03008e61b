package com.bravefen.core.exceptions;

/**
 * An XML document has no element of the asked name.
 */
public class TagNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public TagNotFoundException(final String message) {
        super(message);
    }
}
