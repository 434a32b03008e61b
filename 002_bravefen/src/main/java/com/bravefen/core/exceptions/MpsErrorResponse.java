package com.bravefen.core.exceptions;

import com.bravefen.core.util.MpsResponse;

/**
 * The body of a REST error: the status code and the error text.
 */
public class MpsErrorResponse extends MpsResponse {

    public MpsErrorResponse(final int status, final String message) {
        super(status, message);
    }
}
