package com.bravefen.client.ims.engagedmd.bo;

import java.util.Date;

/**
 * Patient record with optional partner fields. Here the dates are Date and hasPartner is a
 * nullable Short. EngagedMdPatientDataPost instead holds the dates as String and hasPartner as
 * boolean, and adds practiceId.
 */
public class EngagedMdPatientData {

	private String emrId;
	private String firstname;
	private String lastname;
	private String email;
	private String personalId;
	private Date birthday;
	/**
	 * Boxed, so it can be null. Turning it into a primitive or a boolean needs a null check first.
	 */
	private Short hasPartner;
	private String partnerEmrId;
	private String partnerFirstName;
	private String partnerLastName;
	private String partnerEmail;
	private Date partnerBirthday;
	private String partnerPersonalId;

	/**
	 * @return the emrId
	 */
	public String getEmrId() {
		return emrId;
	}

	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		// The property names here are "firstname" and "lastname", not "firstName" and "lastName"
		// as in EngagedMdPatientDataPost. Any copying by property name between the two classes
		// must account for the case difference.
		return firstname;
	}

	/**
	 * @return the lastname
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the personalId
	 */
	public String getPersonalId() {
		return personalId;
	}

	/**
	 * @return the birthday
	 */
	public Date getBirthday() {
		return birthday;
	}

	/**
	 * @return the hasPartner
	 */
	public Short getHasPartner() {
		return hasPartner;
	}

	/**
	 * @return the partnerEmrId
	 */
	public String getPartnerEmrId() {
		return partnerEmrId;
	}

	/**
	 * @return the partnerFirstName
	 */
	public String getPartnerFirstName() {
		return partnerFirstName;
	}

	/**
	 * @return the partnerLastName
	 */
	public String getPartnerLastName() {
		return partnerLastName;
	}

	/**
	 * @return the partnerEmail
	 */
	public String getPartnerEmail() {
		return partnerEmail;
	}

	/**
	 * @return the partnerBirthday
	 */
	public Date getPartnerBirthday() {
		return partnerBirthday;
	}

	/**
	 * @return the partnerPersonalId
	 */
	public String getPartnerPersonalId() {
		return partnerPersonalId;
	}

	/**
	 * @param emrId the emrId to set
	 */
	public void setEmrId(String emrId) {
		this.emrId = emrId;
	}

	/**
	 * @param firstname the firstname to set
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/**
	 * @param lastname the lastname to set
	 */
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param personalId the personalId to set
	 */
	public void setPersonalId(String personalId) {
		this.personalId = personalId;
	}

	/**
	 * @param birthday the birthday to set
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * @param hasPartner the hasPartner to set
	 */
	public void setHasPartner(Short hasPartner) {
		this.hasPartner = hasPartner;
	}

	/**
	 * @param partnerEmrId the partnerEmrId to set
	 */
	public void setPartnerEmrId(String partnerEmrId) {
		this.partnerEmrId = partnerEmrId;
	}

	/**
	 * @param partnerFirstName the partnerFirstName to set
	 */
	public void setPartnerFirstName(String partnerFirstName) {
		this.partnerFirstName = partnerFirstName;
	}

	/**
	 * @param partnerLastName the partnerLastName to set
	 */
	public void setPartnerLastName(String partnerLastName) {
		this.partnerLastName = partnerLastName;
	}

	/**
	 * @param partnerEmail the partnerEmail to set
	 */
	public void setPartnerEmail(String partnerEmail) {
		this.partnerEmail = partnerEmail;
	}

	/**
	 * @param partnerBirthday the partnerBirthday to set
	 */
	public void setPartnerBirthday(Date partnerBirthday) {
		this.partnerBirthday = partnerBirthday;
	}

	/**
	 * @param partnerPersonalId the partnerPersonalId to set
	 */
	public void setPartnerPersonalId(String partnerPersonalId) {
		this.partnerPersonalId = partnerPersonalId;
	}

	/**
	 * Leaves every field null, hasPartner included.
	 */
	public EngagedMdPatientData() {

	}

	/**
	 * Arguments are positional. Ten Strings and two Dates sit in adjacent slots, so swapping
	 * firstName and lastName, or birthday and partnerBirthday, still compiles. The firstName and
	 * lastName parameters are stored in the fields firstname and lastname.
	 */
	public EngagedMdPatientData(String emrId, String firstName, String lastName, String email, String personalId,
			Date birthday, Short hasPartner, String partnerEmrId, String partnerFirstName, String partnerLastName,
			String partnerEmail, Date partnerBirthday, String partnerPersonalId) {
		this.emrId = emrId;
		this.firstname = firstName;
		this.lastname = lastName;
		this.email = email;
		this.personalId = personalId;
		this.birthday = birthday;
		this.hasPartner = hasPartner;
		this.partnerEmrId = partnerEmrId;
		this.partnerFirstName = partnerFirstName;
		this.partnerLastName = partnerLastName;
		this.partnerEmail = partnerEmail;
		this.partnerBirthday = partnerBirthday;
		this.partnerPersonalId = partnerPersonalId;
	}
}
