package com.bravefen.core.exceptions;

/**
 * A value that cannot be assigned where a task puts it.
 */
public class IllegalAssignmentException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
