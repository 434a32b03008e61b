/*
 * Reads data for the health information exchange jobs: the direct addresses and message versions
 * of doctor offices, the text of a status code, the patient ids that match an SSN or demographic
 * criteria, and the header of a verify reply to a received message. Each method unwraps the shared
 * EntityManager into a Hibernate Session and runs one native SQL query. None of them writes, and
 * the class-level @Transactional runs every public method in a transaction, joining the caller's
 * if one is open.
 */
package com.bravefen.client.ims.healthinfoexchange.repository.impl;

import com.bravefen.client.ims.healthinfoexchange.bo.DoctorOfficeMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.VerificationMessageHeader;
import com.bravefen.client.ims.healthinfoexchange.repository.HieRepo;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class HieRepoImpl implements HieRepo {

	/** The software that the verify replies name as theirs (the program, as its out-messages name it). */
	private static final String SOFTWARE_DEVELOPER = "Example Health Corp";
	private static final String SOFTWARE_PRODUCT = "IMS";
	private static final String SOFTWARE_VERSION = "14.0.0 SP1";

	/**
	 * A proxy that the container binds to the current transaction. Unwrapping it to a Session
	 * gives native queries with typed parameters and result transformers.
	 */
	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getDirectAddresses() {
		Session session = entityManager.unwrap(Session.class);
		// Rows with a NULL address drop out too, since NULL <> '' is not true. DISTINCT folds
		// offices that share an address into one entry.
		return session.createSQLQuery("SELECT DISTINCT direct_address FROM doctor_office_master WHERE direct_address <> ''")
				.list();
	}

	@Override
	public String getMessageVersion(final String directAddress) {
		Session session = entityManager.unwrap(Session.class);
		// TOP 1 keeps uniqueResult from throwing when several offices share the address. With no
		// ORDER BY, the database decides which office's version comes back; the result is null
		// when no office matches.
		return (String) session
				.createSQLQuery("SELECT TOP 1 message_version FROM doctor_office_master WHERE direct_address=:directAddress")
				.setParameter("directAddress", directAddress).uniqueResult();
	}

	@Override
	public String getStatus(final String code) {
		Session session = entityManager.unwrap(Session.class);
		// There is no TOP 1 here, so a status_code held by two rows makes uniqueResult throw
		// NonUniqueResultException. An unknown code gives null.
		return (String) session
				.createSQLQuery("SELECT message_status FROM surescripts_CI_status_master WHERE status_code=:code")
				.setParameter("code", code).uniqueResult();
	}

	/**
	 * From the latest received row of the message: its destination, source and id (as the reply's relates-to), with
	 * a reply id of its own and the current server time.
	 */
	@Override
	public VerificationMessageHeader getVerifyMessageHeader(final String messageId) {
		Session session = entityManager.unwrap(Session.class);
		// The aliases must match VerificationMessageHeader's property names for aliasToBean to set
		// them. The reply id is built in SQL: a latest row with tran_id 1234 gives messageId
		// VERIFY1234. ORDER BY tran_id DESC with TOP 1 picks that latest row when the same message
		// id was received more than once, and the result is null when it was never received.
		return (VerificationMessageHeader) session.createSQLQuery(
				"SELECT TOP 1 destination_directaddress AS destinationDirectAddress, destination_qualifier AS destinationQualifier, source_directaddress AS sourceDirectAddress, source_qualifier AS sourceQualifier, 'VERIFY' || CAST(tran_id AS VARCHAR(20)) AS messageId, message_id AS relatesToMessageId, :developer AS messageSoftwareDev, :product AS messageSoftwareProduct, :version AS messageSoftwareVersion, f_geteserverdatetime() AS messageSentTime FROM surescripts_CI_receive_master WHERE message_id=:messageId ORDER BY tran_id DESC")
				.setParameter("developer", SOFTWARE_DEVELOPER).setParameter("product", SOFTWARE_PRODUCT)
				.setParameter("version", SOFTWARE_VERSION).setParameter("messageId", messageId)
				.setResultTransformer(Transformers.aliasToBean(VerificationMessageHeader.class)).uniqueResult();
	}

	@Override
	public BigDecimal getPatientIdByPatientSSN(final String patientSsn) {
		Session session = entityManager.unwrap(Session.class);
		// Several patients with the same SSN still give one id, picked by the database because
		// there is no ORDER BY. The result is null when none matches.
		return (BigDecimal) session.createSQLQuery("SELECT TOP 1 patient_id FROM patient_master WHERE ssno=:ssn")
				.setParameter("ssn", patientSsn).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BigDecimal> getPatientIdByDemographics(final String criteria) {
		Session session = entityManager.unwrap(Session.class);
		// The criteria text is appended after WHERE 1=1 as it stands, so it has to begin with its
		// own conjunction, for example " AND ssno='123'", with literals quoted as
		// HieHelperService.addSingleQuote quotes them.
		return session.createSQLQuery("SELECT patient_id FROM patient_master WHERE 1=1" + criteria).list();
	}

	@Override
	public DoctorOfficeMaster getDoctorOfficeMaster(final String directAddress) {
		Session session = entityManager.unwrap(Session.class);
		// Only the office and group ids of the first office with the address are read. The result
		// is null when the address is unknown.
		return (DoctorOfficeMaster) session.createSQLQuery(
				"SELECT TOP 1 office_id AS officeId, doctor_group_id AS doctorGroupId FROM doctor_office_master WHERE direct_address=:directAddress")
				.setParameter("directAddress", directAddress)
				.setResultTransformer(Transformers.aliasToBean(DoctorOfficeMaster.class)).uniqueResult();
	}
}
