/*
 * Exposes getters only, so callers can only read its fields; any filling has to write the private
 * fields by reflection.
 */
package com.bravefen.client.ims.healthinfoexchange.bo;

import java.sql.Timestamp;

/**
 * The header of the verify reply to a received message (filled by the query's aliases): from the message's
 * destination back to its source.
 */
public class VerificationMessageHeader {

	/**
	 * Destination and source each pair a direct address with a qualifier, all as Strings.
	 */
	private String destinationDirectAddress;
	private String destinationQualifier;
	private String sourceDirectAddress;
	private String sourceQualifier;
	private String messageId;
	private String relatesToMessageId;
	private String messageSoftwareDev;
	private String messageSoftwareProduct;
	private String messageSoftwareVersion;
	/**
	 * A java.sql.Timestamp, holding the date, the time of day and fractions of a second.
	 */
	private Timestamp messageSentTime;

	public String getDestinationDirectAddress() {
		return destinationDirectAddress;
	}

	public String getDestinationQualifier() {
		return destinationQualifier;
	}

	public String getSourceDirectAddress() {
		return sourceDirectAddress;
	}

	public String getSourceQualifier() {
		return sourceQualifier;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getRelatesToMessageId() {
		return relatesToMessageId;
	}

	public String getMessageSoftwareDev() {
		return messageSoftwareDev;
	}

	public String getMessageSoftwareProduct() {
		return messageSoftwareProduct;
	}

	public String getMessageSoftwareVersion() {
		return messageSoftwareVersion;
	}

	public Timestamp getMessageSentTime() {
		return messageSentTime;
	}
}
