/*
 * GlobalException subtype that only forwards a code and a message to its parent.
 */
package com.bravefen.core.exceptions;

public class UnauthorizedException extends GlobalException {
    private static final long serialVersionUID = 4605248472852741653L;

    public UnauthorizedException(String code, String message) {
        super(code, message);
    }

}
