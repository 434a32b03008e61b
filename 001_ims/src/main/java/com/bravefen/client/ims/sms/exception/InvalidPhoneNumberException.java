package com.bravefen.client.ims.sms.exception;

/**
 * A phone number that no SMS can be sent to.
 */
public class InvalidPhoneNumberException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPhoneNumberException(final String message) {
        super(message);
    }
}
