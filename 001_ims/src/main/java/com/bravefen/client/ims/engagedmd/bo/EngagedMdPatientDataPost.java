package com.bravefen.client.ims.engagedmd.bo;

/**
 * Flat form of a patient record that adds practiceId. Dates are plain Strings and hasPartner is a
 * primitive boolean.
 */
public class EngagedMdPatientDataPost {
	
	/**
	 * Has no counterpart in EngagedMdPatientData, so it must be set separately.
	 */
	private String practiceId;
	private String emrId;
	private String firstName;
	private String lastName;
	private String email;
	private String personalId;
	/**
	 * No format is checked here; whatever string is set is returned unchanged, and it is null when
	 * never set.
	 */
	private String birthday;
	/**
	 * Primitive, so it is false unless set and can never be null.
	 */
	private boolean hasPartner;
	private String partnerEmrId;
	private String partnerFirstName;
	private String partnerLastName;
	private String partnerEmail;
	/**
	 * Like birthday, the string is stored without any format check and is null when never set.
	 */
	private String partnerBirthday;
	private String partnerPersonalId;
	
	/**
	 * @return the practiceId
	 */
	public String getPracticeId() {
		return practiceId;
	}
	/**
	 * @return the emrId
	 */
	public String getEmrId() {
		return emrId;
	}
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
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
	public String getBirthday() {
		return birthday;
	}
	/**
	 * @return the hasPartner
	 */
	public boolean isHasPartner() {
		// The boolean getter is named isHasPartner, so bean-style tools see the property as
		// "hasPartner".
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
	public String getPartnerBirthday() {
		return partnerBirthday;
	}
	/**
	 * @return the partnerPersonalId
	 */
	public String getPartnerPersonalId() {
		return partnerPersonalId;
	}
	/**
	 * @param practiceId the practiceId to set
	 */
	public void setPracticeId(String practiceId) {
		this.practiceId = practiceId;
	}
	/**
	 * @param emrId the emrId to set
	 */
	public void setEmrId(String emrId) {
		this.emrId = emrId;
	}
	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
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
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * @param hasPartner the hasPartner to set
	 */
	public void setHasPartner(boolean hasPartner) {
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
	public void setPartnerBirthday(String partnerBirthday) {
		this.partnerBirthday = partnerBirthday;
	}
	/**
	 * @param partnerPersonalId the partnerPersonalId to set
	 */
	public void setPartnerPersonalId(String partnerPersonalId) {
		this.partnerPersonalId = partnerPersonalId;
	}
}
