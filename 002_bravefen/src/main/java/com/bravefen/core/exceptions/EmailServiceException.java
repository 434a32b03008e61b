package com.bravefen.core.exceptions;

/**
 * Thrown when a mail cannot be sent or a mailbox cannot be read.
 */
public class EmailServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmailServiceException(String message) {
        super(message);
    }

    public EmailServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
