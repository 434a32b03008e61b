/*
 * Reads and updates rows of the surescripts_CI_send_master table with native SQL. Each method
 * unwraps a Hibernate Session from the injected JPA EntityManager and runs one statement in it.
 * The class is @Transactional, so each call runs in a Spring-managed transaction. The six write
 * methods call authenticateSybase before their UPDATE, while get and getCount query directly.
 * Updates are keyed either by tran_id or by message_id, and each overload overwrites a different
 * set of columns.
 */
package com.bravefen.client.ims.healthinfoexchange.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiSendMaster;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiSendMasterRepo;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class SurescriptsCiSendMasterRepoImpl implements SurescriptsCiSendMasterRepo {

	/**
	 * Bound to the "entityManagerFactory" persistence unit. Every method unwraps it to a Hibernate
	 * Session so that it can run native queries and use result transformers.
	 */
	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	/**
	 * Used in this class only for authenticateSybase, which each update method calls before
	 * running its UPDATE.
	 */
	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Override
	public void update(final String messageStatus, final String messageStatusText, final String fileName,
			final Timestamp sendTime, final BigDecimal tranId, final BigDecimal attempts) {
		// Runs ahead of the statement in every write method; get and getCount skip this step.
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// The attempts argument is written into failed_count. The send time is bound with an
		// explicit TIMESTAMP type, so a null sendTime still has a type for the driver. The
		// affected-row count from executeUpdate is discarded, so an unknown tranId changes nothing
		// and raises no error.
		session.createSQLQuery(
				"UPDATE surescripts_CI_send_master SET message_status=:messageStatus,message_status_text=:messageStatusText,  filename=:filename, send_datetime=:sendTime, failed_count=:failedCount WHERE tran_id=:tranId")
				.setParameter("messageStatus", messageStatus).setParameter("messageStatusText", messageStatusText)
				.setParameter("filename", fileName).setParameter("sendTime", sendTime, StandardBasicTypes.TIMESTAMP)
				.setBigDecimal("tranId", tranId).setParameter("failedCount", attempts).executeUpdate();
	}

	@Override
	public void update(final String messageStatus, final String messageStatusText, final String messageId,
			final String ssMessageId, final BigDecimal tranId) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// Records the message id and the ss_messageid for one send keyed by tran_id; status
		// columns are overwritten in the same statement.
		session.createSQLQuery(
				"UPDATE surescripts_CI_send_master SET message_status=:messageStatus,message_status_text=:messageStatusText,  message_id=:messageId, ss_messageid=:ssMessageId WHERE tran_id=:tranId")
				.setParameter("messageStatus", messageStatus).setParameter("messageStatusText", messageStatusText)
				.setParameter("messageId", messageId).setParameter("ssMessageId", ssMessageId)
				.setBigDecimal("tranId", tranId).executeUpdate();
	}

	@Override
	public SurescriptsCiSendMaster get(final BigDecimal tranId) {
		Session session = entityManager.unwrap(Session.class);
		// Each column alias must match a property name on SurescriptsCiSendMaster, because
		// aliasToBean fills the bean through those names. Renaming a bean property without
		// changing its alias breaks the mapping.
		final String query = "SELECT  Tran_id as tranId, called_to_entity as calledToEntity, case_id as caseId, created_date as createdDate, createdby_id as createdbyId, destination_directaddress as destinationDirectaddress, destination_spi as destinationSpi, fax_cover_page as faxCoverPage, filename as filename, html_text as htmlText, message_id as messageId, message_status as messageStatus, message_status_text as messageStatusText, message_type as messageType, numberofpages as numberOfPages, office_id as officeId, patient_id as patientId, plain_text as plainText, pn_id as pnId, receiver_addressLine1 as receiverAddressLine1, receiver_addressLine2 as receiverAddressLine2, receiver_city as receiverCity, receiver_faxNumber as receiverFaxNumber, receiver_firstName as receiverFirstName, receiver_lastName as receiverLastName, receiver_middleName as receiverMiddleName, receiver_mt_tran_id as receiverMtTranId, receiver_npi as receiverNpi, receiver_organizationName as receiverOrganizationName, receiver_phnono as receiverPhnono, receiver_prefix as receiverPrefix, receiver_state as receiverState, receiver_suffix as receiverSuffix, receiver_zipCode as receiverZipCode, relates_tomessage_id as relatesToMessageId, send_datetime as sendDateTime, send_fax as sendFax, send_retry as sendRetry, send_type as sendType, send_usmail as sendUsmail, sender_mt_tran_id as senderMtTranId, source_directaddress as sourceDirectAddress, source_spi as sourceSpi, ss_messageid as ssMessageid, subject_line as subjectLine FROM surescripts_CI_send_master Where Tran_id=:tranId";

		// uniqueResult returns null when no row has this tran_id, and throws if more than one row
		// matches.
		return (SurescriptsCiSendMaster) session.createSQLQuery(query).setBigDecimal("tranId", tranId)
				.setResultTransformer(Transformers.aliasToBean(SurescriptsCiSendMaster.class)).uniqueResult();
	}
	
	@Override
	public Integer getCount(final String messageId) {
		Session session = entityManager.unwrap(Session.class);
		// Counts rows whose message_id or ss_messageid equals the argument. If one row has
		// message_id "A" and another has ss_messageid "A", getCount("A") returns 2. A single row
		// matching both columns is counted once.
		final String query = "select count(*) from surescripts_CI_send_master where  message_id=:messageId OR ss_messageid=:ssMessageId";
		
		// The same value is bound to both placeholders. The cast assumes the driver returns
		// count(*) as an Integer.
		return ((Integer)session.createSQLQuery(query)
				.setParameter("messageId", messageId)
				.setParameter("ssMessageId", messageId)
				.uniqueResult());
	}

	@Override
	public void update(final String messageStatus, final String messageStatusText, final String messageId) {
		// Matches on message_id rather than tran_id, so every row sharing that message id receives
		// the new status.
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		session.createSQLQuery(
				"UPDATE surescripts_CI_send_master SET message_status=:messageStatus,message_status_text=:messageStatusText WHERE message_id=:messageId")
				.setParameter("messageStatus", messageStatus).setParameter("messageStatusText", messageStatusText)
				.setParameter("messageId", messageId).executeUpdate();
	}

	@Override
	public void update(final String receiverFaxNumber, final BigDecimal numberOfPages, final String messageStatus,
			final String messageStatusText, final String messageType, final String messageId) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// Unlike the five-argument overload below, this one also overwrites receiver_faxNumber.
		session.createSQLQuery(
				"UPDATE surescripts_CI_send_master SET receiver_faxNumber=:receiverFaxNumber, numberofpages=:numberOfPages, message_status=:messageStatus,message_status_text=:messageStatusText, message_type=:messageType WHERE message_id=:messageId")
				.setParameter("receiverFaxNumber", receiverFaxNumber).setParameter("numberOfPages", numberOfPages)
				.setParameter("messageStatus", messageStatus).setParameter("messageStatusText", messageStatusText)
				.setParameter("messageType", messageType).setParameter("messageId", messageId).executeUpdate();
	}

	@Override
	public void update(final BigDecimal numberOfPages, final String messageStatus, final String messageStatusText,
			final String messageType, final String messageId) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// Leaves receiver_faxNumber and all other receiver columns unchanged; only page count,
		// status, status text and type are written.
		session.createSQLQuery(
				"UPDATE surescripts_CI_send_master SET numberofpages=:numberOfPages, message_status=:messageStatus,message_status_text=:messageStatusText, message_type=:messageType WHERE message_id=:messageId")
				.setParameter("numberOfPages", numberOfPages).setParameter("messageStatus", messageStatus)
				.setParameter("messageStatusText", messageStatusText).setParameter("messageType", messageType)
				.setParameter("messageId", messageId).executeUpdate();
	}

	@Override
	public void updateReceiverDetails(final SurescriptsCiSendMaster surescriptsCiSendMaster, final String messageId) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// Every listed column is overwritten with whatever the bean holds, so a field left unset
		// in the bean replaces the stored value. Receiver columns missing from this list, such as
		// receiver_mt_tran_id, are not touched. Placeholder names are lowercase except
		// receiverNpi, and each setParameter name must match its placeholder exactly.
		session.createSQLQuery(
				"UPDATE surescripts_CI_send_master SET  message_status =:messagestatus, message_status_text =:messagestatustext, message_type =:messagetype, numberofpages =:numberofpages, receiver_addressLine1 =:receiveraddressline1, receiver_addressLine2 =:receiveraddressline2, receiver_city =:receivercity, receiver_faxNumber =:receiverfaxnumber, receiver_firstName =:receiverfirstname, receiver_lastName =:receiverlastname, receiver_middleName =:receivermiddlename, receiver_organizationName =:receiverorganizationname, receiver_phnono =:receiverphnono, receiver_prefix =:receiverprefix, receiver_state =:receiverstate, receiver_suffix =:receiversuffix, receiver_zipCode =:receiverzipcode, receiver_npi= :receiverNpi WHERE message_id = :messageid")
				.setParameter("messageid", messageId)
				.setParameter("messagestatus", surescriptsCiSendMaster.getMessageStatus())
				.setParameter("messagestatustext", surescriptsCiSendMaster.getMessageStatusText())
				.setParameter("messagetype", surescriptsCiSendMaster.getMessageType())
				.setParameter("numberofpages", surescriptsCiSendMaster.getNumberOfPages())
				.setParameter("receiveraddressline1", surescriptsCiSendMaster.getReceiverAddressLine1())
				.setParameter("receiveraddressline2", surescriptsCiSendMaster.getReceiverAddressLine2())
				.setParameter("receivercity", surescriptsCiSendMaster.getReceiverCity())
				.setParameter("receiverfaxnumber", surescriptsCiSendMaster.getReceiverFaxNumber())
				.setParameter("receiverfirstname", surescriptsCiSendMaster.getReceiverFirstName())
				.setParameter("receiverlastname", surescriptsCiSendMaster.getReceiverLastName())
				.setParameter("receivermiddlename", surescriptsCiSendMaster.getReceiverMiddleName())
				.setParameter("receiverorganizationname", surescriptsCiSendMaster.getReceiverOrganizationName())
				.setParameter("receiverphnono", surescriptsCiSendMaster.getReceiverPhnono())
				.setParameter("receiverprefix", surescriptsCiSendMaster.getReceiverPrefix())
				.setParameter("receiverstate", surescriptsCiSendMaster.getReceiverState())
				.setParameter("receiversuffix", surescriptsCiSendMaster.getReceiverSuffix())
				.setParameter("receiverzipcode", surescriptsCiSendMaster.getReceiverZipCode())
				.setParameter("receiverNpi", surescriptsCiSendMaster.getReceiverNpi()).executeUpdate();
	}

}
