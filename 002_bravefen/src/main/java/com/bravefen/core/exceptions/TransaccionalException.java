/*
 * GlobalException subtype with a code and a message, thrown by the Mongo save and delete services
 * when their repository step fails.
 */
package com.bravefen.core.exceptions;

public class TransaccionalException extends GlobalException {

    private static final long serialVersionUID = 7841006225640871449L;

    public TransaccionalException(String code, String message) {
        super(code, message);
    }

}
