/*
 * Writes the rows of surescripts_CI_receive_master in steps. insert stores the header under a
 * tran_id the caller has already assigned, updateDocumentBodyInformation later adds the subject,
 * texts and patient to that same row, and updateStatus sets its status text. Both updates find the
 * row by tran_id alone, so they change nothing unless insert ran first with the same id. Each
 * write calls ImsCommonRepo.authenticateSybase before running native SQL on a Session unwrapped
 * from the shared EntityManager.
 */
package com.bravefen.client.ims.healthinfoexchange.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiReceiveMaster;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiReceiveMasterRepo;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class SurescriptsCiReceiveMasterRepoImpl implements SurescriptsCiReceiveMasterRepo {

	/**
	 * A proxy that the container binds to the current transaction, so the writes for one message
	 * share that transaction when they are called within it.
	 */
	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Override
	public void insert(final SurescriptsCiReceiveMaster master) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// tran_id is not generated here but taken from the object, so it must be set before the
		// call; a null id goes in as NULL, and the later updates cannot find that row because
		// tran_id = NULL never matches. Numeric ids and times are bound with explicit types so
		// null values still have a known SQL type. The other columns bind by the Java type of
		// their value.
		session.createSQLQuery(
				"INSERT INTO surescripts_CI_receive_master (tran_id, message_id, relates_tomessage_id, source_directaddress, source_qualifier, source_spi, sender_mt_tran_id, first_name, last_name, middle_name, prefix, suffix, npi, organization_name, phone_no, fax_number, destination_directaddress, destination_qualifier, destination_spi, receiver_mt_tran_id, destination_addressline1, destination_addressline2, destination_city, destination_state, destination_zip, office_id, provider_id, sender_software, sender_software_company, sender_software_version, message_sent_time, receive_datetime, created_date, createdby_id)"
						+ " VALUES (:tranId, :messageId, :relatesToMessageId, :sourceDirectAddress, :sourceQualifier, :sourceSpi, :senderMtTranId, :firstName, :lastName, :middleName, :prefix, :suffix, :npi, :organizationName, :phoneNo, :faxNumber, :destinationDirectAddress, :destinationQualifier, :destinationSpi, :receiverMtTranId, :destinationAddressLine1, :destinationAddressLine2, :destinationCity, :destinationState, :destinationZip, :officeId, :providerId, :senderSoftware, :senderSoftwareCompany, :senderSoftwareVersion, :messageSentTime, :receiveDateTime, :createdDate, :createdById)")
				.setParameter("tranId", master.getTranId(), StandardBasicTypes.BIG_DECIMAL)
				.setParameter("messageId", master.getMessageId())
				.setParameter("relatesToMessageId", master.getRelatesToMessageId())
				.setParameter("sourceDirectAddress", master.getSourceDirectAddress())
				.setParameter("sourceQualifier", master.getSourceQualifier())
				.setParameter("sourceSpi", master.getSourceSpi())
				.setParameter("senderMtTranId", master.getSenderMtTranId(), StandardBasicTypes.BIG_DECIMAL)
				.setParameter("firstName", master.getFirstName()).setParameter("lastName", master.getLastName())
				.setParameter("middleName", master.getMiddleName()).setParameter("prefix", master.getPrefix())
				.setParameter("suffix", master.getSuffix()).setParameter("npi", master.getNpi())
				.setParameter("organizationName", master.getOrganizationName())
				.setParameter("phoneNo", master.getPhoneNo()).setParameter("faxNumber", master.getFaxNumber())
				.setParameter("destinationDirectAddress", master.getDestinationDirectAddress())
				.setParameter("destinationQualifier", master.getDestinationQualifier())
				.setParameter("destinationSpi", master.getDestinationSpi())
				.setParameter("receiverMtTranId", master.getReceiverMtTranId(), StandardBasicTypes.BIG_DECIMAL)
				.setParameter("destinationAddressLine1", master.getDestinationAddressLine1())
				.setParameter("destinationAddressLine2", master.getDestinationAddressLine2())
				.setParameter("destinationCity", master.getDestinationCity())
				.setParameter("destinationState", master.getDestinationState())
				.setParameter("destinationZip", master.getDestinationZip())
				.setParameter("officeId", master.getOfficeId(), StandardBasicTypes.BIG_DECIMAL)
				.setParameter("providerId", master.getProviderId(), StandardBasicTypes.BIG_DECIMAL)
				.setParameter("senderSoftware", master.getSenderSoftware())
				.setParameter("senderSoftwareCompany", master.getSenderSoftwareCompany())
				.setParameter("senderSoftwareVersion", master.getSenderSoftwareVersion())
				.setParameter("messageSentTime", master.getMessageSentTime(), StandardBasicTypes.TIMESTAMP)
				.setParameter("receiveDateTime", master.getReceiveDateTime(), StandardBasicTypes.TIMESTAMP)
				.setParameter("createdDate", master.getCreatedDate(), StandardBasicTypes.TIMESTAMP)
				.setParameter("createdById", master.getCreatedById(), StandardBasicTypes.BIG_DECIMAL).executeUpdate();
	}

	@Override
	public void updateDocumentBodyInformation(final SurescriptsCiReceiveMaster master) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// Only these ten body and patient columns change, so the header values written by insert
		// stay as they are. The birth date binds as DATE, which drops any time part on the value.
		// A tran_id with no row updates nothing and raises no error.
		session.createSQLQuery(
				"UPDATE surescripts_CI_receive_master SET subject_line=:subjectLine, html_text=:htmlText, plain_text=:plainText, patient_id=:patientId, patient_ssn=:patientSsn, p_first_name=:pFirstName, p_last_name=:pLastName, p_gender=:pGender, p_zip=:pZip, p_bdate=:pBdate WHERE tran_id=:tranId")
				.setParameter("subjectLine", master.getSubjectLine()).setParameter("htmlText", master.getHtmlText())
				.setParameter("plainText", master.getPlainText())
				.setParameter("patientId", master.getPatientId(), StandardBasicTypes.BIG_DECIMAL)
				.setParameter("patientSsn", master.getPatientSsn()).setParameter("pFirstName", master.getpFirstName())
				.setParameter("pLastName", master.getpLastName()).setParameter("pGender", master.getpGender())
				.setParameter("pZip", master.getpZip())
				.setParameter("pBdate", master.getpBdate(), StandardBasicTypes.DATE)
				.setParameter("tranId", master.getTranId(), StandardBasicTypes.BIG_DECIMAL).executeUpdate();
	}

	@Override
	public void updateStatus(final String messageStatus, final BigDecimal tranId) {
		// The row is found by tran_id alone. message_status is also the column name that
		// HieRepoImpl.getStatus reads from surescripts_CI_status_master for a status code. Unlike
		// the other writes, tranId binds untyped here, so a null id carries no known SQL type and
		// matches no row.
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		session.createSQLQuery("UPDATE surescripts_CI_receive_master SET message_status=:messageStatus WHERE tran_id=:tranId")
				.setParameter("messageStatus", messageStatus).setParameter("tranId", tranId).executeUpdate();
	}
}
