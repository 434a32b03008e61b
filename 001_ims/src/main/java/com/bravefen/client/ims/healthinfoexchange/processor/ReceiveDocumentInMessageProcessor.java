package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.common.actuate.Machine;
import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.HieReceivedRequestMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.InMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.MarkInBoxMessageAsRead;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NMessage;
import com.bravefen.client.ims.healthinfoexchange.service.ReceiveDocumentService;
import com.bravefen.client.ims.healthinfoexchange.service.impl.HieMeditabService;
import com.bravefen.client.ims.surescript.util.SSUtil;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class process single <code>InMessage</code> to extract information
 * from <code>EdiMessage</code> object and prepare the received request file
 * name and content. After parsing the message it posts the succeeded and
 * failed tran ids to the meditab server.
 * InMessages which have error code <code>-1</code> has been already filtered
 * out while pulling multiple InMessages.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ReceiveDocumentInMessageProcessor implements Processor {

    private static final Logger logger = LoggerFactory
	    .getLogger(ReceiveDocumentInMessageProcessor.class);
    /**
     * Per-tenant state, filled in by the route builder after the bean is created. Prototype scope
     * gives each tenant's route its own instance, so these values never mix between tenants.
     */
    private String tenantId;
    private HieConfiguration hieConfiguration;
    private String routePath;
    private String meditabId;
    private Machine machine;

    @Autowired
    private ReceiveDocumentService receiveDocumentService;

    @Autowired
    private ImsCommonRepo imsCommonRepo;

    @Override
    public void
	    process(final Exchange exchange)
		throws Exception {

	/* Log: Received request message processor started */
	logger.info(
		LF.format("ReceiveDocumentInMessageProcessor is started.",
			this.tenantId, "Hie_Receive_Document"));
	logger.trace(
		LF.format("Processing started for InMessage object receive from meditab server.",
			this.getTenantId(), "Hie_Receive_Document"));

	/* setting tenant id in tenant context */
	TenantContext.setTenantId(this.getTenantId());

	// The body is one element of the list built by ReceiveDocumentProcessor and split by the
	// route. The same object is set back as the body so both multicast branches see the file names
	// and contents set here.
	HieReceivedRequestMessage hieReceivedRequestMessage = (HieReceivedRequestMessage) exchange
		.getIn()
		.getBody();

	/* Processing single ReceivedRequestMessage object */
	this.processReceivedRequestMessage(hieReceivedRequestMessage);

	/*
	 * Setting hieReceivedRequestMessage as body for further processing if
	 * required.
	 */
	exchange.getIn()
		.setBody(hieReceivedRequestMessage);

    }

    /**
     * This method process <code>InMessage</code> object of
     * <code>ReceivedRequestMessage</code> to extract information like
     * receive file name, received message content and parsed message object.
     *
     * @param hieReceivedRequestMessage
     */
    private void
	    processReceivedRequestMessage(final HieReceivedRequestMessage hieReceivedRequestMessage) {

	/* Setting Meditab Id */
	hieReceivedRequestMessage.setMeditabId(this.getMeditabId());

	// Never null for messages built by ReceiveDocumentProcessor, which always sets it.
	InMessage inMessage = hieReceivedRequestMessage.getInMessage();

	/* Log: Message Id */
	logger.info(
		LF.format("Processing started of InMessage having PhpServerTranId: {}.",
			this.getTenantId(), "Hie_Receive_Document"),
		inMessage.getTranID());

	/* Extracting EDI message string and decoding */
	String messageContent = new String(
		Base64.getDecoder()
			.decode(inMessage.getEDIMessage()
				.getBytes()));

	/* Getting max transaction id of receive master table */
	BigDecimal receiveMasterTranId = this.imsCommonRepo.getMaxTranId(
		"surescripts_CI_receive_master");
	// Database server time, used for both the date folder and the file name so the two agree.
	Date currentServerTime = this.imsCommonRepo.getCurrentServerTime();

	/* Constructing file name (CI) */
	String fileName = SSUtil.constructFileName(
		"CI",
		receiveMasterTranId,
		currentServerTime);

	/* Log: File Name */
	logger.trace(
		LF.format("File Name: {} for received request of  SurescriptCiReceiveMaster tranId: {} and inMessage tranId: {}",
			this.getTenantId(), "Hie_Receive_Document"),
		fileName,
		receiveMasterTranId,
		inMessage.getTranID());

	/*
	 * Setting file name and received message content to
	 * HieReceivedRequestMessage object for saving into xml
	 */
	logger.trace(
		LF.format("Setting receive request file name and content in HieReceivedRequestMessage object for  SurescriptCiReceiveMaster tranId: {} and inMessage tranId: {}.",
			this.getTenantId(), "Hie_Receive_Document"),
		receiveMasterTranId,
		inMessage.getTranID());

	// Relative path under the route's HIE folder, in the form yyyyMMdd/<fileName>.xml, where the
	// date part becomes a subfolder.
	hieReceivedRequestMessage.setReceivedRequestFileName(
		MpsDateUtil.stringFormatedDate(currentServerTime, "yyyyMMdd")
			+ File.separator
			+ fileName
			+ ".xml");
	// Set before deserializing so the raw request is still written to disk even when it is not
	// valid XML for N2NMessage.
	hieReceivedRequestMessage.setReceivedRequestFileContent(messageContent);

	// Only JAXBException is handled here. Any other exception from deserializing or parse leaves
	// process and the exchange.
	try {

	    /* Deserialize incoming received request message */
	    N2NMessage n2nMessage = (N2NMessage) MpsUtil.deSerializeXml(
		    messageContent,
		    N2NMessage.class);

	    /* Parsing received message and posting status to meditab server */
	    this.receiveDocumentService.parse(
		    n2nMessage,
		    hieReceivedRequestMessage,
		    receiveMasterTranId,
		    this.getHieConfiguration(),
		    this.getRoutePath());

	    // Reached only after parse returns normally, so a message that fails to deserialize is
	    // never reported to the server.
	    this.postMarkInBoxMessageAsRead(hieReceivedRequestMessage);

	} catch (JAXBException e) {

	    // The exception is logged and swallowed, so the file routes still run for this message.
	    logger.error(
		    LF.format("Error in deserializing received request for  SurescriptCiReceiveMaster tranId: {} and inMessage tranId: {}.",
			    this.getTenantId(), "Hie_Receive_Document"),
		    receiveMasterTranId,
		    inMessage.getTranID(),
		    e);
	}
    }

    /**
     * Posts the succeeded and failed tran ids of the processed message to
     * the meditab server.
     *
     * @param hieReceivedRequestMessage
     */
    private void
	    postMarkInBoxMessageAsRead(final HieReceivedRequestMessage hieReceivedRequestMessage) {
	// Failures here are logged and not rethrown, so a status post problem never stops the file
	// writing that follows.
	try {
	    /* Log: Post succeeded failed tran ids */
	    logger.info(
		    LF.format("Calling MarkInBoxMessageAsRead of php server to post succeeded or failed tranId for InMessage tranId: {}",
			    this.getTenantId(),
			    "Hie_Receive_Document"),
		    hieReceivedRequestMessage.getInMessage()
			    .getTranID());

	    MarkInBoxMessageAsRead markInBoxMessageAsRead = new MarkInBoxMessageAsRead();
	    // Success and failed ids are read as left on the message by parse.
	    markInBoxMessageAsRead.setTranID(hieReceivedRequestMessage.getSuccessTranId());
	    markInBoxMessageAsRead.setMissingTranID(hieReceivedRequestMessage.getFailedTranId());
	    markInBoxMessageAsRead.setMeditabId(this.getMeditabId());
	    // Machine fields may all be null when the route builder could not resolve the host.
	    markInBoxMessageAsRead.setLocalIP(this.getMachine().getIp());
	    markInBoxMessageAsRead.setMachineName(this.getMachine().getName());
	    markInBoxMessageAsRead.setMACAddress(this.getMachine().getMacAddress());

	    /* Call Meditab method to post success/failed tran ids */
	    HieMeditabService.callMarkInboxMessageAsRead(
		    markInBoxMessageAsRead,
		    this.getHieConfiguration()
			    .getMeditabServerUrl(),
		    this.getHieConfiguration()
			    .getMeditabServerTimeout());
	} catch (Exception e) {
	    // Only the exception message is logged, not the stack trace.
	    logger.error(
		    LF.format("Error in calling MarkInBoxMessageAsRead method of meditab server for InMessage tranId: {}. Error: {}.",
			    this.getTenantId(),
			    "Hie_Receive_Document"),
		    hieReceivedRequestMessage.getInMessage()
			    .getTranID(),
		    e.getMessage());
	}
    }

    public String
	    getTenantId() {
	return this.tenantId;
    }

    public void
	    setTenantId(String tenantId) {
	this.tenantId = tenantId;
    }

    public HieConfiguration
	    getHieConfiguration() {
	return this.hieConfiguration;
    }

    public void
	    setHieConfiguration(HieConfiguration hieConfiguration) {
	this.hieConfiguration = hieConfiguration;
    }

    public String
	    getRoutePath() {
	return routePath;
    }

    public void
	    setRoutePath(String routePath) {
	this.routePath = routePath;
    }

    public String
	    getMeditabId() {
	return meditabId;
    }

    public void
	    setMeditabId(String meditabId) {
	this.meditabId = meditabId;
    }

    public Machine
	    getMachine() {
	return machine;
    }

    public void
	    setMachine(Machine machine) {
	this.machine = machine;
    }

}
