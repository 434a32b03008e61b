package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.healthinfoexchange.bo.HieReceivedRequestMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.InMessage;
import com.bravefen.client.ims.healthinfoexchange.repository.HieRepo;
import com.bravefen.client.ims.healthinfoexchange.service.impl.HieMeditabService;
import com.bravefen.core.util.LF;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Timer step that gathers in-messages for every Direct address of the tenant into one list, which
 * the route then splits. Prototype scope gives each tenant's route its own instance.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ReceiveDocumentProcessor implements Processor {

    private static final Logger logger = LoggerFactory.getLogger(ReceiveDocumentProcessor.class);

    /**
     * Set by the route builder and used both for TenantContext and for log lines.
     */
    private String tenantId;
    private HieConfiguration hieConfiguration;

    @Autowired
    private HieRepo hieRepo;

    @Override
    public void
	    process(final Exchange exchange)
		throws Exception {
	/* Log: Receive document processor started */
	logger.info(
		LF.format("ReceiveDocumentProcessor is started.",
			this.getTenantId(),
			"Hie_Receive_Document"));

	logger.trace(
		LF.format("Processing started.",
			this.getTenantId(),
			"Hie_Receive_Document"));

	/* Setting tenant id in tenant context */
	TenantContext.setTenantId(this.getTenantId());

	/* Fetching list of all Direct addresses from database */
	List<String> doctorDirectAddresses = this.hieRepo.getDirectAddresses();

	// With no addresses the exchange body is left as the timer set it.
	if (!CollectionUtils.isEmpty(doctorDirectAddresses)) {

	    /* Log: Fetching direct address from PrCiDoctorMaster */
	    logger.info(
		    LF.format("Fetching list of Direct addresses for each PrCiDoctorMaster.",
			    this.getTenantId(),
			    "Hie_Receive_Document"));

	    /* Receive Document for each Direct Address */
	    this.receiveDocumentsForDoctors(
		    doctorDirectAddresses,
		    exchange);

	} else {

	    /* Log: No Direct Address received from database. */
	    logger.info(
		    LF.format("No Direct Address received from database.",
			    this.getTenantId(),
			    "Hie_Receive_Document"));
	}
    }

    /**
     * This method calls Meditab server php methods query inbox messages which
     * gets all messages from server received for the provided Direct Address.
     * and initialize <code>HieReceivedRequestMessage</code> request for further
     * processing.
     *
     * @param doctorDirectAddresses
     */
    private void
	    receiveDocumentsForDoctors(final List<String> doctorDirectAddresses,
		    final Exchange exchange) {

	List<InMessage> inMessages;
	// One list is shared across all addresses, so a single exchange carries every message of this
	// run.
	List<HieReceivedRequestMessage> receivedRequestMessages = new ArrayList<>();

	for (String directAddress : doctorDirectAddresses) {
	    /* Log: Fetching in-messages for provided direct address */
	    logger.info(
		    LF.format(
			    "Calling PHP server to get inMessage list for doctor direct address : {}.",
			    this.getTenantId(),
			    "Hie_Receive_Document"),
		    directAddress);
	    // Errors are caught per address, so one failing inbox query does not stop the remaining
	    // addresses.
	    try {
		/* Fetching inMessage list for each Direct Address */
		inMessages = HieMeditabService.callQueryInBoxMessages(
			directAddress,
			this.getHieConfiguration()
				.getMeditabServerUrl(),
			this.getHieConfiguration()
				.getMeditabServerTimeout());

		if (!CollectionUtils.isEmpty(inMessages)) {

		    /*
		     * Initializing list with HieReceivedRequestMessage from
		     * in-messages list (excluded those which have error code
		     * -1)
		     */
		    this.processInMessages(
			    inMessages,
			    receivedRequestMessages);
		} else {

		    /*
		     * Log: No InMessage received from php server for Direct
		     * Address
		     */
		    logger.info(
			    LF.format("No InMessage received from meditab server for doctor direct address: {}.",
				    this.getTenantId(),
				    "Hie_Receive_Document"),
			    directAddress);
		}

	    } catch (Exception e) {
		/*
		 * Log: Error in calling queryInBoxMessages method for a
		 * provided Direct Address
		 */
		logger.error(
			LF.format("Error in calling queryInBoxMessages method of meditab server for doctor direct address: {}.",
				this.getTenantId(),
				"Hie_Receive_Document"),
			directAddress);
	    }
	}

	// The body is replaced only when at least one message was collected.
	if (CollectionUtils.isEmpty(receivedRequestMessages)) {
	    /* Log: No ReceivedRequestMessage object created */
	    logger.info(
		    LF.format(
			    "No In-Message received from php server to process (either all message have error code -1).",
			    this.getTenantId(),
			    "Hie_Receive_Document"));
	} else {
	    /*
	     * Passing list of ReceivedRequestMessage for each processing
	     */
	    exchange.getIn()
		    .setBody(receivedRequestMessages);
	}

    }

    /**
     * Appends to the caller's list rather than replacing it, so results from earlier addresses are
     * kept.
     */
    private void
	    processInMessages(final List<InMessage> inMessages,
		    final List<HieReceivedRequestMessage> receivedRequestMessages) {

	/* Initialize ReceivedMessage object for each in-messages */
	for (InMessage inMessage : inMessages) {
	    // A message is kept when it has no error object or its code is anything but the string
	    // "-1". A null code is kept too.
	    if (Objects.isNull(
		    inMessage.getError())
		    || !"-1".equals(
			    inMessage.getError()
				    .getCode())) {

		// Only the InMessage is set here. File names and content are filled in later by
		// ReceiveDocumentInMessageProcessor.
		HieReceivedRequestMessage hieReceiveRequestMessage = new HieReceivedRequestMessage();
		hieReceiveRequestMessage.setInMessage(
			inMessage);

		receivedRequestMessages.add(
			hieReceiveRequestMessage);
	    }
	}
    }

    public String
	    getTenantId() {
	return this.tenantId;
    }

    public void
	    setTenantId(final String tenantId) {
	this.tenantId = tenantId;
    }

    public HieConfiguration
	    getHieConfiguration() {
	return this.hieConfiguration;
    }

    public void
	    setHieConfiguration(final HieConfiguration hieConfiguration) {
	this.hieConfiguration = hieConfiguration;
    }

}
