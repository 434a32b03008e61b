/*
 * Holds each column as a private field. Only some fields have public accessors; apart from tranId,
 * which has a getter alone, each field with a getter also has a setter. The remaining fields have
 * no accessors, so Java callers can neither read nor change them through this class.
 */
package com.bravefen.client.ims.healthinfoexchange.bo;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A clinical message sent to another practice (row of surescripts_CI_send_master), as SurescriptsCiSendMasterRepo
 * reads it (every column, by alias) and as the replies and statuses of the server change it.
 */
public class SurescriptsCiSendMaster {

	/**
	 * No setter exists, so once filled, the key cannot be changed through this class's methods.
	 */
	private BigDecimal tranId;
	private String calledToEntity;
	private BigDecimal caseId;
	private Timestamp createdDate;
	private BigDecimal createdbyId;
	/**
	 * Spellings such as destinationDirectaddress, createdbyId, receiverPhnono and ssMessageid are
	 * the property names as they stand; renaming a field or accessor changes the name that a
	 * column alias has to match.
	 */
	private String destinationDirectaddress;
	private String destinationSpi;
	private String faxCoverPage;
	private String filename;
	private String htmlText;
	private String messageId;
	/**
	 * messageStatus and messageStatusText are separate Strings with their own setters, so updating
	 * one leaves the other as it was.
	 */
	private String messageStatus;
	private String messageStatusText;
	private String messageType;
	/**
	 * Use intValue() or intValueExact() to treat it as a count; the latter throws when the value
	 * has a fraction or exceeds the int range.
	 */
	private BigDecimal numberOfPages;
	private BigDecimal officeId;
	private BigDecimal patientId;
	private String plainText;
	private BigDecimal pnId;
	private String receiverAddressLine1;
	private String receiverAddressLine2;
	private String receiverCity;
	private String receiverFaxNumber;
	private String receiverFirstName;
	private String receiverLastName;
	private String receiverMiddleName;
	private BigDecimal receiverMtTranId;
	private String receiverNpi;
	private String receiverOrganizationName;
	private String receiverPhnono;
	private String receiverPrefix;
	private String receiverState;
	private String receiverSuffix;
	private String receiverZipCode;
	private String relatesToMessageId;
	private Timestamp sendDateTime;
	private String sendFax;
	/**
	 * A boxed Byte: it may be null, and unboxing null throws NullPointerException; as a byte its
	 * range is -128 to 127.
	 */
	private Byte sendRetry;
	private String sendType;
	private String sendUsmail;
	private BigDecimal senderMtTranId;
	private String sourceDirectAddress;
	private String sourceSpi;
	private String ssMessageid;
	private String subjectLine;

	public BigDecimal getTranId() {
		return tranId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(final String messageId) {
		this.messageId = messageId;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(final String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getMessageStatusText() {
		return messageStatusText;
	}

	public void setMessageStatusText(final String messageStatusText) {
		this.messageStatusText = messageStatusText;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(final String messageType) {
		this.messageType = messageType;
	}

	public BigDecimal getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(final BigDecimal numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public String getReceiverAddressLine1() {
		return receiverAddressLine1;
	}

	public void setReceiverAddressLine1(final String receiverAddressLine1) {
		this.receiverAddressLine1 = receiverAddressLine1;
	}

	public String getReceiverAddressLine2() {
		return receiverAddressLine2;
	}

	public void setReceiverAddressLine2(final String receiverAddressLine2) {
		this.receiverAddressLine2 = receiverAddressLine2;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public void setReceiverCity(final String receiverCity) {
		this.receiverCity = receiverCity;
	}

	public String getReceiverFaxNumber() {
		return receiverFaxNumber;
	}

	public void setReceiverFaxNumber(final String receiverFaxNumber) {
		this.receiverFaxNumber = receiverFaxNumber;
	}

	public String getReceiverFirstName() {
		return receiverFirstName;
	}

	public void setReceiverFirstName(final String receiverFirstName) {
		this.receiverFirstName = receiverFirstName;
	}

	public String getReceiverLastName() {
		return receiverLastName;
	}

	public void setReceiverLastName(final String receiverLastName) {
		this.receiverLastName = receiverLastName;
	}

	public String getReceiverMiddleName() {
		return receiverMiddleName;
	}

	public void setReceiverMiddleName(final String receiverMiddleName) {
		this.receiverMiddleName = receiverMiddleName;
	}

	public String getReceiverNpi() {
		return receiverNpi;
	}

	public void setReceiverNpi(final String receiverNpi) {
		this.receiverNpi = receiverNpi;
	}

	public String getReceiverOrganizationName() {
		return receiverOrganizationName;
	}

	public void setReceiverOrganizationName(final String receiverOrganizationName) {
		this.receiverOrganizationName = receiverOrganizationName;
	}

	public String getReceiverPhnono() {
		return receiverPhnono;
	}

	public void setReceiverPhnono(final String receiverPhnono) {
		this.receiverPhnono = receiverPhnono;
	}

	public String getReceiverPrefix() {
		return receiverPrefix;
	}

	public void setReceiverPrefix(final String receiverPrefix) {
		this.receiverPrefix = receiverPrefix;
	}

	public String getReceiverState() {
		return receiverState;
	}

	public void setReceiverState(final String receiverState) {
		this.receiverState = receiverState;
	}

	public String getReceiverSuffix() {
		return receiverSuffix;
	}

	public void setReceiverSuffix(final String receiverSuffix) {
		this.receiverSuffix = receiverSuffix;
	}

	public String getReceiverZipCode() {
		return receiverZipCode;
	}

	public void setReceiverZipCode(final String receiverZipCode) {
		this.receiverZipCode = receiverZipCode;
	}

	public String getSsMessageid() {
		return ssMessageid;
	}

	public void setSsMessageid(final String ssMessageid) {
		this.ssMessageid = ssMessageid;
	}
}
