package com.bravefen.client.ims.mthl7.bo;

/**
 * One HL7 message received by an MTHL7 listener: the name of its file (without extension), its text, and whether the
 * listener's checks rejected it.
 */
public class Hl7ListenerReceiveMessage {

	private final String fileName;
	private final String message;
	private final boolean isErrorMessage;

	public Hl7ListenerReceiveMessage(final String fileName, final String message, final boolean isErrorMessage) {
		this.fileName = fileName;
		this.message = message;
		this.isErrorMessage = isErrorMessage;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMessage() {
		return message;
	}

	/** Named so for the listener route's simple expression ${body.getisErrorMessage}. */
	public boolean getisErrorMessage() {
		return isErrorMessage;
	}
}
