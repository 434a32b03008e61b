/*
 * Sends pending clinical-information documents for one tenant to the Meditab server in a single
 * batch. process sets the tenant context and loads pending rows. For each row that has body
 * information it builds an N2N header and body, wraps them in a message, serializes it to XML and
 * records a ProcessedRxMessage and an OutMessage in two lists. postOutMessages then posts all out
 * messages in one call and records the outcome and time in the H26 system parameter. On success it
 * hands the server's extended status to the service; on failure it writes each message back as
 * pending or failed. The processed list ends up as the exchange body.
 */
package com.bravefen.client.ims.healthinfoexchange.processor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.core.resultset.ImsSystemParameter;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiEmailBody;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiEmailInformation;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiProviderInformation;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiSendMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.ExtendedStatus;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NBodyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NMessage;
import com.bravefen.client.ims.healthinfoexchange.repository.HieRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SendDocumentRepo;
import com.bravefen.client.ims.healthinfoexchange.service.SendDocumentService;
import com.bravefen.client.ims.healthinfoexchange.service.impl.HieMeditabService;
import com.bravefen.client.ims.healthinfoexchange.util.RequestBuilderHelperService;
import com.bravefen.client.ims.surescript.bo.ProcessedRxMessage;
import com.bravefen.client.ims.surescript.util.RequestBuilderUtil;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Prototype scope gives each lookup a new instance, so the Meditab id, tenant, configuration and
 * route path set through the setters belong to that instance. process reads them directly, so they
 * must be set before it runs.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SendDocumentProcessor implements Processor {

	private static final Logger logger = LoggerFactory.getLogger(SendDocumentProcessor.class);

	private String meditabId;

	private String tenantId;

	private String routePath;

	private HieConfiguration hieConfiguration;

	@Autowired
	private SendDocumentRepo sendDocumentRepo;

	@Autowired
	private SendDocumentService sendDocumentService;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Autowired
	private HieRepo hieRepo;

	@Override
	public void process(final Exchange exchange) throws Exception {
		logger.trace(LF.format("Process started.", getTenantId(), "Hie_Send_Document"));

		// The tenant is set before any repository call, so every lookup and update that follows
		// runs with this tenant set.
		TenantContext.setTenantId(getTenantId());

		logger.info(LF.format("Fetching pending messages.", getTenantId(), "Hie_Send_Document"));
		final List<SurescriptsCiSendMaster> pendingMessages = sendDocumentRepo.getPendingMessages();

		// CollectionUtils treats null like an empty list; in that case nothing is posted and the
		// exchange body is left as it was.
		if (!CollectionUtils.isEmpty(pendingMessages)) {
			processPendingMessages(pendingMessages, exchange);
		} else {
			logger.info(LF.format("Pending messages are not available.", getTenantId(), "Hie_Send_Document"));
		}
	}

	/**
	 * Builds at most one message per pending row, then posts them all together. A row without body
	 * information is left out of the batch without a log entry. A row whose attachments cannot be
	 * read is left out with an error logged.
	 */
	private void processPendingMessages(final List<SurescriptsCiSendMaster> pendingMessages, final Exchange exchange) {

		final List<OutMessage> outMessages = new ArrayList<OutMessage>();
		final List<ProcessedRxMessage> processedMessages = new ArrayList<ProcessedRxMessage>();

		for (final SurescriptsCiSendMaster pendingMessage : pendingMessages) {

			final BigDecimal tranId = pendingMessage.getTranId();
			logger.info(LF.format("Processing Pending Message with tranId: {}.", getTenantId(), "Hie_Send_Document"), tranId);

			logger.trace(LF.format("Fetching header, body and attachment information from database for tranId: {}", getTenantId(), "Hie_Send_Document"), tranId);
			// The header is looked up by the receiver's tranId, while the body and attachments use
			// the row's own tranId.
			final PrCiProviderInformation headerInfo = sendDocumentRepo.getHeaderInformation(pendingMessage.getReceiverMtTranId());

			final PrCiEmailBody bodyInfo = sendDocumentRepo.getBodyInformation(pendingMessage.getTranId());

			final List<PrCiEmailInformation> attachments = sendDocumentRepo.getAttachmentsInformation(pendingMessage.getTranId());

			// With no body information the row is dropped from this batch, and nothing is written
			// back for it.
			if (Objects.nonNull(bodyInfo)) {
				logger.trace(LF.format("Creating N2NHeaderType and N2NBodyType obejct for tranId: {}.", getTenantId(), "Hie_Send_Document"), tranId);
				final N2NHeaderType n2nHeaderType = sendDocumentService.buildN2NHeaderType(headerInfo, bodyInfo);
				final N2NBodyType n2nBodyType;
				try {
					n2nBodyType = sendDocumentService.buildN2NBodyType(bodyInfo, attachments, getHieConfiguration().getPatientDocumentPath(), getRoutePath(), tranId);
				} catch (final IOException e) {
					// An unreadable attachment leaves the message pending: it is not sent without it.
					logger.error(LF.format("Error in reading attachments for tranId: {}.", getTenantId(), "Hie_Send_Document"), tranId, e);
					continue;
				}

				logger.info(LF.format("Constructing N2NMessage for tranId: {}.", getTenantId(), "Hie_Send_Document"), tranId);
				final N2NMessage n2nMessage = constructMessage(n2nHeaderType, n2nBodyType);

				// construct pending messages to update status in surescriptCiSendMaster
				processMessage(pendingMessage, n2nMessage, processedMessages, outMessages, bodyInfo.getSource_directaddress(), bodyInfo.getDestination_directaddress());
			}
		}

		// post out masages processed to meditab server
		postOutMessages(outMessages, processedMessages);

		// The body holds every processed message, including those whose status postOutMessages
		// already wrote back after a failed post.
		exchange.getIn().setBody(processedMessages);
	}

	/**
	 * Reads the H26 parameter first and takes its first row, so that row must exist. The parameter
	 * is only changed when there is something to post. Its numeric value becomes 1 after a
	 * successful call and 0 after a failed one. Its char value gets the server time as yyyy-MM-dd
	 * HH:mm:ss.
	 */
	private void postOutMessages(final List<OutMessage> outMessages, final List<ProcessedRxMessage> processedMessages) {
		ExtendedStatus extendedStatus = null;
		final List<ImsSystemParameter> imsSystemParameters = imsCommonRepo.getSystemParameters("'H26'");
		final ImsSystemParameter h26SytemParameter = imsSystemParameters.get(0);

		if (!CollectionUtils.isEmpty(outMessages)) {
			logger.info(LF.format("Posting pending messages to meditab server.", getTenantId(), "Hie_Send_Document"));
			try {
				// All out messages go in one call, so a single failure affects the whole batch. If
				// the call throws, extendedStatus stays null and control reaches the else branch
				// further down.
				extendedStatus = HieMeditabService.callSendToOutBoxWithVerify(outMessages, getHieConfiguration().getMeditabServerUrl(), getHieConfiguration().getMeditabServerTimeout());
				h26SytemParameter.setNumeric_value(BigDecimal.ONE);
			} catch (final Exception e) {
				logger.error(LF.format("Error in calling sendToOutBoxWithVerfiy+ : {}.", TenantContext.getTenantId(), "Hie_Send_Document"), e.getMessage(), e);

				// Update pending messages status
				h26SytemParameter.setNumeric_value(BigDecimal.ZERO);
				final Date serverTime = imsCommonRepo.getCurrentServerTime();
				// Each processed message has its attempts raised by one. Once isInvalidAttempt
				// reports the limit, the row is written as F with the error text; otherwise it is
				// written as P with no text.
				for (final ProcessedRxMessage processedRxMessage : processedMessages) {
					// update max attempts and status.
					if (RequestBuilderHelperService.isInvalidAttempt(processedRxMessage.getAttempts())) {
						// Max attempts reached, update the status to Fail
						processedRxMessage.setAttempts(processedRxMessage.getAttempts().add(BigDecimal.ONE));
						sendDocumentService.updateMessage("F", processedRxMessage, serverTime,
								"Error: " + e.getMessage() + ". "
										+ "The system is not able to connect to PHP Server after 3 retries. Please contact the software vendor.");
					} else {
						// update status as pending and increment attempts by 1
						processedRxMessage.setAttempts(processedRxMessage.getAttempts().add(BigDecimal.ONE));
						sendDocumentService.updateMessage("P", processedRxMessage, serverTime, null);
					}
				}
			}

			// This runs after both success and failure, so the parameter records the time of the
			// latest post attempt.
			h26SytemParameter.setChar_value(MpsDateUtil.stringFormatedDate(imsCommonRepo.getCurrentServerTime(), "yyyy-MM-dd HH:mm:ss"));
			imsCommonRepo.updateSystemParameter(h26SytemParameter);

			if (null != extendedStatus) {

				try {
					System.out.println("HIE SEND RESPONSES: " + new ObjectMapper().writeValueAsString(extendedStatus));
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}

				// The server's per-message results are handed over together with
				// processedMessages, which carries each message's meditabTranId, tranId and
				// attempts.
				sendDocumentService.processExtendedStatus(extendedStatus, processedMessages);
			} else {
				logger.info(LF.format("No response get from meditab server, extended status list is empty.", getTenantId(), "Hie_Send_Document"));
			}
		}
	}

	/**
	 * Each pending row gets a meditabTranId made of the retry number, CI and the tranId. For
	 * example, sendRetry 2 and tranId 1045 give retryCount 3 and 3CI1045. A sendRetry of 0 gives
	 * 1, the same as adding one. StatusUpdateProcessor later splits on CI to get 1045 back.
	 */
	private void processMessage(final SurescriptsCiSendMaster pendingMessage, final N2NMessage n2nMessage, final List<ProcessedRxMessage> processedMessages, final List<OutMessage> outMessages,
			final String sourceDirectAddress, final String destinationDirectAddress) {
		final int retryCount = pendingMessage.getSendRetry().compareTo(Byte.valueOf("0")) == 0 ? 1 : pendingMessage.getSendRetry() + 1;
		final String meditabTranId = retryCount + "CI" + pendingMessage.getTranId();

		// The message version is looked up by the source direct address and passed into the
		// OutMessage.
		final String messageVersion = hieRepo.getMessageVersion(sourceDirectAddress);

		try {
			logger.trace(LF.format("Serializing xml for tranId: {}.", getTenantId(), "Hie_Send_Document"), pendingMessage.getTranId());
			// If toXml throws, the error is logged and the row is added to neither list, so it is
			// not posted this run.
			final String xmlString = MpsUtil.toXml(N2NMessage.class, n2nMessage);

			final ProcessedRxMessage processedPendingMessage = new ProcessedRxMessage();
			processedPendingMessage.setFileContent(xmlString);
			processedPendingMessage.setMeditabTranId(meditabTranId);
			processedPendingMessage.setTranId(pendingMessage.getTranId());
			// The file name is built from the current server time and meditabTranId.
			processedPendingMessage.setFileName(RequestBuilderUtil.constructXmlFileName(imsCommonRepo.getCurrentServerTime(), meditabTranId));
			// Attempts are copied unchanged; postOutMessages raises them only when the post fails.
			processedPendingMessage.setAttempts(pendingMessage.getAttempts());
			processedMessages.add(processedPendingMessage);

			logger.info(LF.format("Constructing OutMessage for tranId: {}.", tenantId, "Hie_Send_Document"), pendingMessage.getTranId());
			outMessages.add(HieMeditabService.consturctOutMessage(xmlString, sourceDirectAddress, getMeditabId(), meditabTranId, destinationDirectAddress, messageVersion));

		} catch (JAXBException | IOException e) {
			logger.error(LF.format("Error in getting xml string for message with tranId: {}.", getTenantId(), "Hie_Send_Document"), pendingMessage.getTranId(), e);
		}
	}

	/**
	 * Every message carries release 5 and version CIv1, whatever the row holds.
	 */
	private N2NMessage constructMessage(final N2NHeaderType n2nHeaderType, final N2NBodyType n2nBodyType) {
		final N2NMessage n2nMessage = new N2NMessage();
		n2nMessage.setBody(n2nBodyType);
		n2nMessage.setHeader(n2nHeaderType);
		n2nMessage.setRelease("5");
		n2nMessage.setVersion("CIv1");
		return n2nMessage;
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

	public String getRoutePath() {
		return routePath;
	}

	public void setRoutePath(final String routePath) {
		this.routePath = routePath;
	}
}
