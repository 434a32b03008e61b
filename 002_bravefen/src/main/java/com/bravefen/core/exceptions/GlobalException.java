package com.bravefen.core.exceptions;

/**
 * Error of the Mongo services: a code (see ErrorResponseEnum) and a message.
 */
public class GlobalException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;

    public GlobalException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
