package com.bravefen.client.ims.sms.exception;

/**
 * An SMS event that cannot be handled; its message is what the client is told.
 */
public class SmsException extends Exception {

    private static final long serialVersionUID = 1L;

    public SmsException(final String message) {
        super(message);
    }
}
