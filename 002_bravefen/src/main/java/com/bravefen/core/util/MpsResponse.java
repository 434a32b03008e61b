package com.bravefen.core.util;

/**
 * The body of a REST answer: the status code and a message.
 */
public class MpsResponse {

    private final int status;
    private final String message;

    public MpsResponse(final int status, final String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
