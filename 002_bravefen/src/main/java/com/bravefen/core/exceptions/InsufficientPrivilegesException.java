package com.bravefen.core.exceptions;

import java.io.IOException;

/**
 * Thrown when a Windows command is refused with "Access is denied".
 */
public class InsufficientPrivilegesException extends IOException {

    private static final long serialVersionUID = 1L;

    public InsufficientPrivilegesException(String message) {
        super(message);
    }
}
