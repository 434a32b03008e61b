/*
 * Mutable holder with one private field and one public getter and setter pair per column, and no
 * logic. The field and accessor names are the contract: renaming one changes the property that a
 * column alias must match. Ids and numeric keys are BigDecimal, the times of the exchange are
 * java.sql.Timestamp, and the patient's birth date alone is a java.util.Date.
 */
package com.bravefen.client.ims.healthinfoexchange.bo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A received clinical message (row of surescripts_CI_receive_master): its sender (source), its recipient
 * (destination), its software and times, its text and the patient it is about (the p fields as the message gives
 * them).
 */
public class SurescriptsCiReceiveMaster {

	/**
	 * BigDecimal.equals also compares scale, so new BigDecimal("5") and new BigDecimal("5.0") are
	 * not equal while compareTo returns 0; use compareTo when matching tran ids.
	 */
	private BigDecimal tranId;
	private String messageId;
	/**
	 * relatesToMessageId and messageId are Strings, so matching them by equals is exact, with case
	 * and spacing counted.
	 */
	private String relatesToMessageId;
	/**
	 * The source block names the sender by direct address, qualifier and SPI only; the destination
	 * block further down mirrors it for the recipient and adds address lines, city, state and zip.
	 */
	private String sourceDirectAddress;
	private String sourceQualifier;
	private String sourceSpi;
	/**
	 * senderMtTranId and receiverMtTranId are BigDecimal while the message ids are Strings; a
	 * setter declared BigDecimal cannot take a String, so keep each type when mapping.
	 */
	private BigDecimal senderMtTranId;
	/**
	 * The unprefixed name, NPI, organisation, phone and fax fields are separate from the
	 * p-prefixed patient fields below and carry no value of theirs.
	 */
	private String firstName;
	private String lastName;
	private String middleName;
	private String prefix;
	private String suffix;
	private String npi;
	private String organizationName;
	private String phoneNo;
	private String faxNumber;
	private String destinationDirectAddress;
	private String destinationQualifier;
	private String destinationSpi;
	private BigDecimal receiverMtTranId;
	private String destinationAddressLine1;
	private String destinationAddressLine2;
	private String destinationCity;
	private String destinationState;
	private String destinationZip;
	/**
	 * officeId has the same BigDecimal type as DoctorOfficeMaster.getOfficeId(), so a value from
	 * that lookup can be set here as it is.
	 */
	private BigDecimal officeId;
	private BigDecimal providerId;
	private String senderSoftware;
	private String senderSoftwareCompany;
	private String senderSoftwareVersion;
	/**
	 * messageSentTime, receiveDateTime and createdDate are java.sql.Timestamp, which keeps time of
	 * day down to fractions of a second, unlike pBdate.
	 */
	private Timestamp messageSentTime;
	private Timestamp receiveDateTime;
	private Timestamp createdDate;
	private BigDecimal createdById;
	private String subjectLine;
	/**
	 * htmlText and plainText are separate fields; either may be null, since nothing here derives
	 * one from the other.
	 */
	private String htmlText;
	private String plainText;
	/**
	 * BigDecimal, the type that HieRepo.getPatientIdByPatientSSN returns and that
	 * getPatientIdByDemographics lists, so either result can be set here directly.
	 */
	private BigDecimal patientId;
	/**
	 * A String, the argument type of HieRepo.getPatientIdByPatientSSN.
	 */
	private String patientSsn;
	private String pFirstName;
	private String pLastName;
	private String pGender;
	private String pZip;
	/**
	 * java.util.Date rather than Timestamp; a java.sql.Date or Timestamp value still fits, as both
	 * extend java.util.Date.
	 */
	private Date pBdate;

	public BigDecimal getTranId() {
		return tranId;
	}

	public void setTranId(final BigDecimal tranId) {
		this.tranId = tranId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(final String messageId) {
		this.messageId = messageId;
	}

	public String getRelatesToMessageId() {
		return relatesToMessageId;
	}

	public void setRelatesToMessageId(final String relatesToMessageId) {
		this.relatesToMessageId = relatesToMessageId;
	}

	public String getSourceDirectAddress() {
		return sourceDirectAddress;
	}

	public void setSourceDirectAddress(final String sourceDirectAddress) {
		this.sourceDirectAddress = sourceDirectAddress;
	}

	public String getSourceQualifier() {
		return sourceQualifier;
	}

	public void setSourceQualifier(final String sourceQualifier) {
		this.sourceQualifier = sourceQualifier;
	}

	public String getSourceSpi() {
		return sourceSpi;
	}

	public void setSourceSpi(final String sourceSpi) {
		this.sourceSpi = sourceSpi;
	}

	public BigDecimal getSenderMtTranId() {
		return senderMtTranId;
	}

	public void setSenderMtTranId(final BigDecimal senderMtTranId) {
		this.senderMtTranId = senderMtTranId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(final String middleName) {
		this.middleName = middleName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(final String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(final String suffix) {
		this.suffix = suffix;
	}

	public String getNpi() {
		return npi;
	}

	public void setNpi(final String npi) {
		this.npi = npi;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(final String organizationName) {
		this.organizationName = organizationName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(final String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(final String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getDestinationDirectAddress() {
		return destinationDirectAddress;
	}

	public void setDestinationDirectAddress(final String destinationDirectAddress) {
		this.destinationDirectAddress = destinationDirectAddress;
	}

	public String getDestinationQualifier() {
		return destinationQualifier;
	}

	public void setDestinationQualifier(final String destinationQualifier) {
		this.destinationQualifier = destinationQualifier;
	}

	public String getDestinationSpi() {
		return destinationSpi;
	}

	public void setDestinationSpi(final String destinationSpi) {
		this.destinationSpi = destinationSpi;
	}

	public BigDecimal getReceiverMtTranId() {
		return receiverMtTranId;
	}

	public void setReceiverMtTranId(final BigDecimal receiverMtTranId) {
		this.receiverMtTranId = receiverMtTranId;
	}

	public String getDestinationAddressLine1() {
		return destinationAddressLine1;
	}

	public void setDestinationAddressLine1(final String destinationAddressLine1) {
		this.destinationAddressLine1 = destinationAddressLine1;
	}

	public String getDestinationAddressLine2() {
		return destinationAddressLine2;
	}

	public void setDestinationAddressLine2(final String destinationAddressLine2) {
		this.destinationAddressLine2 = destinationAddressLine2;
	}

	public String getDestinationCity() {
		return destinationCity;
	}

	public void setDestinationCity(final String destinationCity) {
		this.destinationCity = destinationCity;
	}

	public String getDestinationState() {
		return destinationState;
	}

	public void setDestinationState(final String destinationState) {
		this.destinationState = destinationState;
	}

	public String getDestinationZip() {
		return destinationZip;
	}

	public void setDestinationZip(final String destinationZip) {
		this.destinationZip = destinationZip;
	}

	public BigDecimal getOfficeId() {
		return officeId;
	}

	public void setOfficeId(final BigDecimal officeId) {
		this.officeId = officeId;
	}

	public BigDecimal getProviderId() {
		return providerId;
	}

	public void setProviderId(final BigDecimal providerId) {
		this.providerId = providerId;
	}

	public String getSenderSoftware() {
		return senderSoftware;
	}

	public void setSenderSoftware(final String senderSoftware) {
		this.senderSoftware = senderSoftware;
	}

	public String getSenderSoftwareCompany() {
		return senderSoftwareCompany;
	}

	public void setSenderSoftwareCompany(final String senderSoftwareCompany) {
		this.senderSoftwareCompany = senderSoftwareCompany;
	}

	public String getSenderSoftwareVersion() {
		return senderSoftwareVersion;
	}

	public void setSenderSoftwareVersion(final String senderSoftwareVersion) {
		this.senderSoftwareVersion = senderSoftwareVersion;
	}

	public Timestamp getMessageSentTime() {
		return messageSentTime;
	}

	public void setMessageSentTime(final Timestamp messageSentTime) {
		this.messageSentTime = messageSentTime;
	}

	public Timestamp getReceiveDateTime() {
		return receiveDateTime;
	}

	public void setReceiveDateTime(final Timestamp receiveDateTime) {
		this.receiveDateTime = receiveDateTime;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(final Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public BigDecimal getCreatedById() {
		return createdById;
	}

	public void setCreatedById(final BigDecimal createdById) {
		this.createdById = createdById;
	}

	public String getSubjectLine() {
		return subjectLine;
	}

	public void setSubjectLine(final String subjectLine) {
		this.subjectLine = subjectLine;
	}

	public String getHtmlText() {
		return htmlText;
	}

	public void setHtmlText(final String htmlText) {
		this.htmlText = htmlText;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(final String plainText) {
		this.plainText = plainText;
	}

	public BigDecimal getPatientId() {
		return patientId;
	}

	public void setPatientId(final BigDecimal patientId) {
		this.patientId = patientId;
	}

	public String getPatientSsn() {
		return patientSsn;
	}

	public void setPatientSsn(final String patientSsn) {
		this.patientSsn = patientSsn;
	}

	/**
	 * The lowercase p after get keeps the JavaBeans property name pFirstName: Introspector leaves
	 * "pFirstName" as it is, whereas getPFirstName would give the property "PFirstName", because
	 * names starting with two capitals are not decapitalized. The same holds for the other p
	 * accessors.
	 */
	public String getpFirstName() {
		return pFirstName;
	}

	public void setpFirstName(final String pFirstName) {
		this.pFirstName = pFirstName;
	}

	public String getpLastName() {
		return pLastName;
	}

	public void setpLastName(final String pLastName) {
		this.pLastName = pLastName;
	}

	public String getpGender() {
		return pGender;
	}

	public void setpGender(final String pGender) {
		this.pGender = pGender;
	}

	public String getpZip() {
		return pZip;
	}

	public void setpZip(final String pZip) {
		this.pZip = pZip;
	}

	public Date getpBdate() {
		return pBdate;
	}

	public void setpBdate(final Date pBdate) {
		this.pBdate = pBdate;
	}
}
