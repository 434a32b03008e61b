/*
 * Checked exception that carries only a message.
 */
package com.bravefen.core.exceptions;

public class ImsException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImsException(final String message) {
        super(message);
    }
}
