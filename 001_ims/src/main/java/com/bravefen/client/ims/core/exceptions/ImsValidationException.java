package com.bravefen.client.ims.core.exceptions;

/**
 * Data that a job received cannot be used as it is.
 */
public class ImsValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImsValidationException(final String message) {
		super(message);
	}
}
