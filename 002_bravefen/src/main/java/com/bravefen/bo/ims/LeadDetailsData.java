/*
 * Holds one submitted lead as a mutable bean: each property is a private field whose getter
 * returns exactly what its setter stored. Nothing is validated, trimmed, converted or defaulted,
 * so any property that was never set reads back as null.
 */
package com.bravefen.bo.ims;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A lead that a web form submits: the person, how to reach them, what they are interested in and their attachments.
 */
public class LeadDetailsData {

    private String firstName;
    private String lastName;
    private String middleName;
    private String aka;
    /**
     * Kept as a BigDecimal rather than text. BigDecimal.equals also compares scale, so a stored 5
     * and a stored 5.0 are not equal, although compareTo treats them as the same.
     */
    private BigDecimal referredBy;
    /**
     * A single String rather than a list, so more than one procedure has to travel inside this one
     * value; no format for that is imposed here.
     */
    private String interestedProcedures;
    /**
     * Also a BigDecimal, and the same equals and scale rule applies as for referredBy.
     */
    private BigDecimal assignTo;
    private String entryFrom;
    /**
     * java.util.Date is mutable, and neither the getter nor the setter makes a copy. Changing the
     * Date after setDateOfBirth, or changing the one that the getter returns, changes the stored
     * birth date as well.
     */
    private Date dateOfBirth;
    private String sex;
    private String streetAddress;
    private String zip;
    private String phoneHome;
    private String phoneWork;
    private String phoneCell;
    /**
     * Free text, not tied to phoneHome, phoneWork or phoneCell. Nothing here checks that the
     * preferred phone names one of them or that that number is filled in.
     */
    private String preferredPhone;
    private String fax;
    private String email;
    private String preferredCommunication;
    private BigDecimal referralSource;
    private BigDecimal preferredOfficeId;
    private BigDecimal preferredProviderId;
    /**
     * A Boolean wrapper, so it has three states: true, false, and null when never set. Unboxing a
     * null value, for example in an if test, throws NullPointerException.
     */
    private Boolean isUrgent;
    private String interestLevel;
    /**
     * The element type is Object, so the compiler checks nothing about what an attachment is;
     * readers must inspect or cast each element.
     */
    private List<Object> attachments;
    private String messageNote;
    private String reasonForAppointment;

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

    public String getAka() {
        return aka;
    }

    public void setAka(final String aka) {
        this.aka = aka;
    }

    public BigDecimal getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(final BigDecimal referredBy) {
        this.referredBy = referredBy;
    }

    public String getInterestedProcedures() {
        return interestedProcedures;
    }

    public void setInterestedProcedures(final String interestedProcedures) {
        this.interestedProcedures = interestedProcedures;
    }

    public BigDecimal getAssignTo() {
        return assignTo;
    }

    public void setAssignTo(final BigDecimal assignTo) {
        this.assignTo = assignTo;
    }

    public String getEntryFrom() {
        return entryFrom;
    }

    public void setEntryFrom(final String entryFrom) {
        this.entryFrom = entryFrom;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * The caller's Date instance itself is stored, so it is shared with the caller from then on.
     */
    public void setDateOfBirth(final Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(final String sex) {
        this.sex = sex;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(final String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(final String zip) {
        this.zip = zip;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public void setPhoneHome(final String phoneHome) {
        this.phoneHome = phoneHome;
    }

    public String getPhoneWork() {
        return phoneWork;
    }

    public void setPhoneWork(final String phoneWork) {
        this.phoneWork = phoneWork;
    }

    public String getPhoneCell() {
        return phoneCell;
    }

    public void setPhoneCell(final String phoneCell) {
        this.phoneCell = phoneCell;
    }

    public String getPreferredPhone() {
        return preferredPhone;
    }

    public void setPreferredPhone(final String preferredPhone) {
        this.preferredPhone = preferredPhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(final String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getPreferredCommunication() {
        return preferredCommunication;
    }

    public void setPreferredCommunication(final String preferredCommunication) {
        this.preferredCommunication = preferredCommunication;
    }

    public BigDecimal getReferralSource() {
        return referralSource;
    }

    public void setReferralSource(final BigDecimal referralSource) {
        this.referralSource = referralSource;
    }

    public BigDecimal getPreferredOfficeId() {
        return preferredOfficeId;
    }

    public void setPreferredOfficeId(final BigDecimal preferredOfficeId) {
        this.preferredOfficeId = preferredOfficeId;
    }

    public BigDecimal getPreferredProviderId() {
        return preferredProviderId;
    }

    public void setPreferredProviderId(final BigDecimal preferredProviderId) {
        this.preferredProviderId = preferredProviderId;
    }

    /**
     * Returns the wrapper unchanged, null included; test for null before using the value as a
     * boolean.
     */
    public Boolean getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(final Boolean isUrgent) {
        this.isUrgent = isUrgent;
    }

    public String getInterestLevel() {
        return interestLevel;
    }

    public void setInterestLevel(final String interestLevel) {
        this.interestLevel = interestLevel;
    }

    public List<Object> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the caller's list itself, so later adds or removes by the caller show through
     * getAttachments. A null argument stays null; it is not replaced by an empty list.
     */
    public void setAttachments(final List<Object> attachments) {
        this.attachments = attachments;
    }

    public String getMessageNote() {
        return messageNote;
    }

    public void setMessageNote(final String messageNote) {
        this.messageNote = messageNote;
    }

    public String getReasonForAppointment() {
        return reasonForAppointment;
    }

    public void setReasonForAppointment(final String reasonForAppointment) {
        this.reasonForAppointment = reasonForAppointment;
    }
}
