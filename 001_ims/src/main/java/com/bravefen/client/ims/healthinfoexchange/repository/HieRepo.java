package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.DoctorOfficeMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.VerificationMessageHeader;

import java.math.BigDecimal;
import java.util.List;

/**
 * The practice's data that the HIE jobs read: its doctors' direct addresses, the status codes, the patients.
 */
public interface HieRepo {

	/**
	 * The direct addresses of the offices' doctors.
	 */
	public List<String> getDirectAddresses();

	/**
	 * The message version that the doctor of the direct address sends with.
	 */
	public String getMessageVersion(String directAddress);

	/**
	 * The message status of a status code of the server, or null for an unknown code.
	 */
	public String getStatus(String code);

	/**
	 * The header of the verify reply to the received message with this id.
	 */
	public VerificationMessageHeader getVerifyMessageHeader(String messageId);

	public BigDecimal getPatientIdByPatientSSN(String patientSsn);

	/**
	 * The patients matching the criteria, which are appended as they are to the patient query ("AND ...").
	 */
	public List<BigDecimal> getPatientIdByDemographics(String criteria);

	public DoctorOfficeMaster getDoctorOfficeMaster(String directAddress);
}
