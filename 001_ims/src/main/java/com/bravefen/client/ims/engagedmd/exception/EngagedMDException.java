package com.bravefen.client.ims.engagedmd.exception;

/**
 * A request to post a patient to EngagedMD that cannot be handled.
 */
public class EngagedMDException extends Exception {

	private static final long serialVersionUID = 1L;

	public EngagedMDException(final String message) {
		super(message);
	}
}
