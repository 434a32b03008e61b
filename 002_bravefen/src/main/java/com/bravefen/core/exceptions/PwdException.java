package com.bravefen.core.exceptions;

/**
 * A stored password or key that could not be decoded.
 */
public class PwdException extends Exception {

    private static final long serialVersionUID = 1L;
}
