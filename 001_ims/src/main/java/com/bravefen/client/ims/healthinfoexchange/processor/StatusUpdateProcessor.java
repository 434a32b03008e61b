/*
 * Polls the Meditab server for delivery statuses of messages sent from the tenant's doctors and
 * writes them into SurescriptsCiSendMaster rows. process sets the tenant context and loads the
 * doctors' direct addresses. getStatusUpdatesForDoctors then queries the server in a loop and
 * passes each non-empty batch to processOutMessagesStatuses. That method maps each entry back to a
 * local tranId and updates the matching row in memory. It then saves those rows and tells the
 * server which entries were found and which were not. The loop stops on an empty batch, on a lone
 * -1 entry, or when the batch size is at most the last entry's status code.
 */
package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiSendMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessageStatus;
import com.bravefen.client.ims.healthinfoexchange.repository.HieRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiSendMasterRepo;
import com.bravefen.client.ims.healthinfoexchange.service.impl.HieMeditabService;
import com.bravefen.core.exceptions.TagNotFoundException;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.xml.sax.SAXException;

/**
 * Prototype scope gives each lookup a new instance, so the Meditab id, tenant and configuration
 * set through the setters belong to that instance. process reads them directly, so they must be
 * set before it runs.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class StatusUpdateProcessor implements Processor {

	/**
	 * Compared case-insensitively with the server's message status; only these two values change a
	 * row's fields.
	 */
	private static final String ERROR_TEXT = "error";

	private static final String SENT_TEXT = "sent";

	private static final Logger logger = LoggerFactory.getLogger(StatusUpdateProcessor.class);

	private String meditabId;

	private String tenantId;

	private HieConfiguration hieConfiguration;

	@Autowired
	private SurescriptsCiSendMasterRepo ssCiSendMasterRepo;

	@Autowired
	private HieRepo hieRepo;

	@Override
	public void process(final Exchange exchange) throws Exception {
		logger.trace(LF.format("Process started to fetch status update.", getTenantId(), "Hie_Status_Update"));

		// The tenant is set before any repository call, so the lookups and updates below run with
		// this tenant set.
		TenantContext.setTenantId(getTenantId());

		logger.info(LF.format("Fetching CI doctor master list.", getTenantId(), "Hie_Status_Update"));

		final List<String> doctorsDriectAddressses = hieRepo.getDirectAddresses();
		// With no direct addresses the server is never queried.
		if (!CollectionUtils.isEmpty(doctorsDriectAddressses)) {
			getStatusUpdatesForDoctors(doctorsDriectAddressses);
		} else {
			logger.info(LF.format("Doctor direct address list is empty.", getTenantId(), "Hie_Status_Update"));
		}
	}

	private void getStatusUpdatesForDoctors(final List<String> doctorsDirectAddresses) {
		// All addresses go into one comma-separated string, so each query covers every doctor at
		// once.
		final String doctordirAddressString = String.join(",", doctorsDirectAddresses);

		logger.info(LF.format("Calling meditab server queryOutBoxMessageStatus method to fetch status update for doctors direct addresses: {}.", getTenantId(), "Hie_Status_Update"), doctordirAddressString);

		Boolean isMoreExist = true;

		// Each pass saves and acknowledges its batch before the next query is made.
		do {
			final List<OutMessageStatus> outMessageStatuses = HieMeditabService.callQueryOutMessageStatus(getMeditabId(), doctordirAddressString, getHieConfiguration().getMeditabServerUrl(),
					getHieConfiguration().getMeditabServerTimeout());
			logger.info("OutMessageStatus list is received from meditab server.");
			if (!CollectionUtils.isEmpty(outMessageStatuses)) {
				// If returned list size is 1 and first tranId is -1, there is no record to
				// update.
				if (outMessageStatuses.size() == 1 && "-1".equals(outMessageStatuses.get(0).getTranID())) {
					isMoreExist = false;
				} else {
					// Last tranId in the list will have the status code as number of rows to
					// process.
					if (outMessageStatuses.size() <= Integer.valueOf(outMessageStatuses.get(outMessageStatuses.size() - 1).getStatusCode())) {
						isMoreExist = false;
					}
				}

				// The lone -1 batch is also passed on; processOutMessagesStatuses checks for that
				// case itself and does nothing.
				processOutMessagesStatuses(outMessageStatuses);
			} else {
				isMoreExist = false;
				logger.info(LF.format("OutMessageStatus list is empty. for doctors direct addresses: {}.", getTenantId(), "Hie_Status_Update"), doctordirAddressString);
			}
		} while (isMoreExist);
	}

	private void processOutMessagesStatuses(final List<OutMessageStatus> outMessageStatuses) {

		if ((outMessageStatuses.size() == 1 && "-1".equals(outMessageStatuses.get(0).getTranID()))) {
			logger.info(LF.format("OutMessage status list size is 1 and tranId of 1st element is -1. So no record received from meditab server for update.", getTenantId(), "Hie_Status_Update"));
		} else {
			logger.trace(LF.format("Processing started for outMessageStatus list received.", getTenantId(), "Hie_Status_Update"));

			final List<SurescriptsCiSendMaster> ssCiSendMasters = new ArrayList<>();
			final List<String> failedIds = new ArrayList<>();
			final List<String> succeededIds = new ArrayList<>();

			String ssCiSendMasterTranId = null;
			for (final OutMessageStatus outMessageStatus : outMessageStatuses) {
				// A meditabTranID such as 3CI1045 splits into 3 and 1045, and the second part is
				// the local tranId. A value without CI yields one part and leaves the tranId null,
				// which is logged as an error.
				final String[] meditabTranIds = outMessageStatus.getMeditabTranID().split("CI");
				if (null != meditabTranIds && meditabTranIds.length > 1) {
					ssCiSendMasterTranId = meditabTranIds[1];
				}

				if (!StringUtils.isEmpty(ssCiSendMasterTranId)) {
					logger.trace(LF.format("SurescriptCiSendMaster TranId: {}.", getTenantId(), "Hie_Status_Update"), ssCiSendMasterTranId);
					processOutMessageStatus(ssCiSendMasterTranId, outMessageStatus, failedIds, succeededIds, ssCiSendMasters);
					// Reset after each use, so that an entry without CI is not matched to the
					// previous entry's tranId.
					ssCiSendMasterTranId = null;
				} else {
					logger.error(LF.format("ssCiSendMasterTranId is blank.", getTenantId(), "Hie_Status_Update"));
				}
			}
			// Rows are saved before the server is told which entries were read.
			updateSSCISendMasters(ssCiSendMasters);
			sendAcknowledgement(failedIds, succeededIds);
		}
	}

	/**
	 * Writes back status, status text, messageId and ssMessageid by tranId for each collected row.
	 * This includes rows whose fields this run left as they were.
	 */
	private void updateSSCISendMasters(final List<SurescriptsCiSendMaster> ssCiSendMasters) {
		if (!CollectionUtils.isEmpty(ssCiSendMasters)) {
			logger.info(LF.format("Updating SurescriptsCiSendMaster list.", getTenantId(), "Hie_Status_Update"));
			for (final SurescriptsCiSendMaster ssCiSendMaster : ssCiSendMasters) {
				logger.trace(LF.format("Updating status, messate_status_free text, messageId, ssMessageId for tranId: {}.", getTenantId(), "Hie_Status_Update"), ssCiSendMaster.getTranId());
				ssCiSendMasterRepo.update(ssCiSendMaster.getMessageStatus(), ssCiSendMaster.getMessageStatusText(), ssCiSendMaster.getMessageId(), ssCiSendMaster.getSsMessageid(),
						ssCiSendMaster.getTranId());
			}
		}
	}

	/**
	 * Each list is joined with commas, and an empty list is passed as null. The server is called
	 * only when at least one list has entries. The ids sent are the server's own tranIDs, not the
	 * local tranIds.
	 */
	private void sendAcknowledgement(final List<String> failedIds, final List<String> succeededIds) {
		String failedTrandIds = null;
		String succeededTranIds = null;
		if (!CollectionUtils.isEmpty(failedIds)) {
			failedTrandIds = String.join(",", failedIds);
		}

		if (!CollectionUtils.isEmpty(succeededIds)) {
			succeededTranIds = String.join(",", succeededIds);
		}

		if (!StringUtils.isEmpty(failedTrandIds) || !StringUtils.isEmpty(succeededTranIds)) {
			logger.info("Calling meditab server to post failed and succeeded tranId list.", getTenantId(), "Hie_Status_Update");
			HieMeditabService.callMarkOutBoxMessageStatusAsRead(succeededTranIds, failedTrandIds, getHieConfiguration().getMeditabServerUrl(), getHieConfiguration().getMeditabServerTimeout());
		}

	}

	/**
	 * A row found in the table counts as succeeded whatever its status; a missing one counts as
	 * failed. Only found rows are collected for saving.
	 */
	private void processOutMessageStatus(final String ssCiSendMasterTranId, final OutMessageStatus outMessageStatus, final List<String> failedIds, final List<String> succeededIds,
			final List<SurescriptsCiSendMaster> ssCiSendMasters) {
		logger.info(LF.format("Processing for outMessage status with tranId: {}.", getTenantId(), "Hie_Status_Update"), ssCiSendMasterTranId);
		final SurescriptsCiSendMaster ssCiSendMaster = ssCiSendMasterRepo.get(new BigDecimal(ssCiSendMasterTranId));

		if (null != ssCiSendMaster) {
			// The server's status code is turned into a local status through hieRepo.
			final String status = hieRepo.getStatus(outMessageStatus.getStatusCode());
			logger.trace(LF.format("Status: {} received from database for statusCode: {} for tranId: {}.", getTenantId(), "Hie_Status_Update"), status, outMessageStatus.getStatusCode(),
					ssCiSendMasterTranId);
			final String description = getStatusDescription(outMessageStatus.getErrorNote(), ssCiSendMasterTranId);
			// An error result overwrites the status even when the row is already D or E. It keeps
			// messageId and stores the server's messageID as ssMessageid. A sent result does the
			// reverse: it stores the server's messageID as messageId and keeps ssMessageid.
			if (ERROR_TEXT.equalsIgnoreCase(outMessageStatus.getMessageStatus())) {
				setDataInSurescriptCiSendMaster(status, description, ssCiSendMaster.getMessageId(), outMessageStatus.getMessageID(), ssCiSendMaster);
			} else if (SENT_TEXT.equalsIgnoreCase(outMessageStatus.getMessageStatus())) {
				// Skip if the status is already D or E
				if (!"D".equalsIgnoreCase(ssCiSendMaster.getMessageStatus()) && !"E".equalsIgnoreCase(ssCiSendMaster.getMessageStatus())) {
					// Update message status, status_free_text and ssMessageId
					setDataInSurescriptCiSendMaster(status, description, outMessageStatus.getMessageID(), ssCiSendMaster.getSsMessageid(), ssCiSendMaster);
				} else {
					logger.info(LF.format("Message status is already updated for tranId: {}.", getTenantId(), "Hie_Status_Update"), ssCiSendMasterTranId);
				}
			}
			// Any other message status leaves the row's fields unchanged, but the row is still
			// saved and acknowledged as succeeded.
			succeededIds.add(outMessageStatus.getTranID());
			ssCiSendMasters.add(ssCiSendMaster);
		} else {
			logger.error(LF.format("TranId: {} not exist in SurescriptsCiSendMaster table.", getTenantId(), "Hie_Status_Update"), ssCiSendMasterTranId);
			failedIds.add(outMessageStatus.getTranID());
		}
	}

	/**
	 * Returns an empty string when there is no error note, or when the decoded note has no
	 * Description tag. If parsing fails, it falls back to the whole decoded note. The note is
	 * Base64 text decoded with the platform's default charset.
	 */
	private String getStatusDescription(final String errorNote, final String ssCiSendMasterTranId) {

		String description = "";
		String statusNote = null;
		try {

			if (!StringUtils.isEmpty(errorNote)) {
				statusNote = new String(Base64.getDecoder().decode(errorNote));
				logger.debug(LF.format("Status Note: {}, received from meditab server for tranId: {}.", getTenantId(), "Hie_Status_Update"), statusNote, ssCiSendMasterTranId);
				if (statusNote.contains("<Description>")) {
					description = MpsUtil.getTagValueFromXml(statusNote, "Description");
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException | TagNotFoundException e) {
			logger.error(LF.format("Error in getting description tag value from outmessageStatus error note for tranId: {}.", getTenantId(), "Hie_Status_Update"), ssCiSendMasterTranId, e);
			description = statusNote;
		}

		return description;
	}

	private void setDataInSurescriptCiSendMaster(final String status, final String description, final String messageId, final String ssMessageId,
			final SurescriptsCiSendMaster ssCiSendMaster) {
		// The status is replaced outright. An empty description still adds the label, so empty
		// text becomes Current Status: with nothing after it.
		ssCiSendMaster.setMessageStatus(status);
		// The description is appended. For example, "Queued" becomes "Queued~n~rCurrent Status:
		// Delivered", while empty text becomes "Current Status: Delivered".
		ssCiSendMaster.setMessageStatusText(StringUtils.isEmpty(ssCiSendMaster.getMessageStatusText()) ? "Current Status: " + description
				: (ssCiSendMaster.getMessageStatusText() + "~n~rCurrent Status: " + description));
		ssCiSendMaster.setSsMessageid(ssMessageId);
		ssCiSendMaster.setMessageId(messageId);
	}

	public String getMeditabId() {
		return meditabId;
	}

	public void setMeditabId(final String meditabId) {
		this.meditabId = meditabId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	public HieConfiguration getHieConfiguration() {
		return hieConfiguration;
	}

	public void setHieConfiguration(final HieConfiguration hieConfiguration) {
		this.hieConfiguration = hieConfiguration;
	}
}
