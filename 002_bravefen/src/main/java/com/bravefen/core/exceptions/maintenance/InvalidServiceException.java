package com.bravefen.core.exceptions.maintenance;

import java.io.IOException;

/**
 * Thrown when Windows does not know the named service.
 */
public class InvalidServiceException extends IOException {

    private static final long serialVersionUID = 1L;

    public InvalidServiceException(String message) {
        super(message);
    }
}
