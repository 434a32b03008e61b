/*
 * Checked exception that carries only a message.
 */
package com.bravefen.core.exceptions;

public class MpsException extends Exception {

    private static final long serialVersionUID = 1L;

    public MpsException(final String message) {
        super(message);
    }
}
