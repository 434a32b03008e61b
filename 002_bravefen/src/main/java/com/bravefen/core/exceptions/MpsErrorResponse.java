package com.bravefen.core.exceptions;

/**
 * The body of a REST error: the status code and the error text.
 */
public class MpsErrorResponse {

    private final int status;
    private final String message;

    public MpsErrorResponse(final int status, final String message) {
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
