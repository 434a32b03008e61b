/*
 * Builds one set of Camel routes per HIE tenant that has a receive cron. A quartz timer runs
 * ReceiveDocumentProcessor to gather inbox messages into a list, the list is split, and each item
 * goes to a tenant-specific direct endpoint. There ReceiveDocumentInMessageProcessor parses it,
 * and the result is multicast to two further direct endpoints. Those two endpoints write the
 * request XML and the verify XML to the tenant's document folder. Tenant settings, document paths
 * and the host machine identity are read once in configure and fixed into per-tenant processor
 * instances.
 */
package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.common.actuate.Machine;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.core.util.CamelHelperService;
import com.bravefen.client.ims.healthinfoexchange.bo.HieReceivedRequestMessage;
import com.bravefen.client.ims.maintenance.service.impl.MachineHealthImpl;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;
import com.bravefen.core.maintenance.MachineHealth;
import com.bravefen.core.util.LF;

import java.io.File;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Receive Document Route Builder
 */
@Service
public class ReceiveDocumentRouteBuilder extends RouteBuilder {

    private static final Logger logger = LoggerFactory.getLogger(ReceiveDocumentRouteBuilder.class);

    /**
     * Source of the tenant list; only tenants with an HIE service configuration are returned.
     */
    @Autowired
    private ImsServiceConfigurations imsServicesConfig;

    /**
     * Used to obtain MachineHealthImpl and fresh prototype-scoped processor beans for each tenant.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Runs once when the builder is added to the Camel context, so tenants or crons changed later
     * take effect only on a rebuild.
     */
    @Override
    public void
	    configure()
	    throws Exception {

	/* Fetching IMS Tenant list for HIE */
	logger.trace(
		LF.format("Fetching ImsTenants for: {}."), "Hie_Receive_Document");

	List<ImsTenant> imsTenants = this.imsServicesConfig.getServiceConfigurations(
		ImsServices.HIE,
		HieConfiguration.class.getName());

	// With no HIE tenants, no routes are defined at all.
	if (!CollectionUtils.isEmpty(imsTenants)) {

	    // The machine identity is resolved once and the same object is shared by every tenant's
	    // in-message processor.
	    Machine machine = null;
	    try {
		MachineHealth machineHealth = this.applicationContext.getBean(MachineHealthImpl.class);
		InetAddress ip = machineHealth.fetchIP();

		machine = new Machine(
			ip.getHostName(),
			machineHealth.fetchMacAddress(ip),
			ip.getHostAddress(),
			null);

	    } catch (UnknownHostException | SocketException | MaintenanceValidationException e) {
		// If the IP or MAC lookup fails, an all-null Machine is still created so later getIp,
		// getName and getMacAddress calls have an object to read.
		machine = new Machine(
			null,
			null,
			null,
			null);
	    }

	    for (ImsTenant imsTenant : imsTenants) {

		String tenantId = imsTenant.getTenantId();
		String meditabId = imsTenant.getMeditabId();
		// The cast relies on getServiceConfigurations having been asked for HieConfiguration, as
		// above.
		HieConfiguration hieConfiguration = (HieConfiguration) imsTenant.getServiceConfiguration();

		/*
		 * Setting document path in HIE configuration from IMS
		 * ServiceConfiguration
		 */
		if (Objects.nonNull(
			imsTenant.getDocServerConfiguration()
				.getDocPathConfiguration())
			&& !StringUtils.isEmpty(
				imsTenant.getDocServerConfiguration()
					.getDocPathConfiguration()
					.getBasePath())
			&& !StringUtils.isEmpty(
				imsTenant.getDocServerConfiguration()
					.getDocPathConfiguration()
					.getPatientDocumentPath())) {

		    // Both paths are overwritten together, and only when the path configuration exists and
		    // both base and patient paths are non-empty; otherwise the HieConfiguration keeps its
		    // own values.
		    hieConfiguration.setPatientDocumentPath(
			    imsTenant.getDocServerConfiguration()
				    .getDocPathConfiguration()
				    .getPatientDocumentPath());
		    hieConfiguration.setDocumentPath(
			    imsTenant.getDocServerConfiguration()
				    .getDocPathConfiguration()
				    .getBasePath());
		}

		// A tenant with an empty receive cron gets no routes, since the quartz endpoint needs a
		// cron expression.
		if (!StringUtils.isEmpty(
			hieConfiguration.getReceiveCron())) {

		    logger.trace(
			    LF.format("Starting Route with configuration\n. cron: {}, meditabServerUrl: {}, documentPath: {}.", tenantId, "Hie_Receive_Document"),
			    hieConfiguration.getReceiveCron(),
			    hieConfiguration.getMeditabServerUrl(),
			    hieConfiguration.getDocumentPath());

		    /* Start Receive Document route */
		    this.startReceiveDocumentRoute(
			    hieConfiguration,
			    tenantId,
			    meditabId,
			    imsTenant.getDocServerConfiguration()
				    .getRoutePath(),
			    machine);
		}
	    }
	}

    }

    /**
     * Wires the four routes of one tenant; every endpoint name carries the tenant id, so routes of
     * different tenants never share an endpoint.
     */
    private void
	    startReceiveDocumentRoute(final HieConfiguration hieConfiguration,
		    final String tenantId,
		    final String meditabId,
		    final String routePath,
		    final Machine machine) {

	String inMessageDirectPath = CamelHelperService.consturctDirectPath(
		"Hie_Receive_Document",
		"INMESSAGE",
		tenantId);
	String requestMessageDirectPath = CamelHelperService.consturctDirectPath(
		"Hie_Receive_Document",
		"MESSAGEXML",
		tenantId);
	String verifyMessageDirectPath = CamelHelperService.consturctDirectPath(
		"Hie_Receive_Document",
		"VERIFYXML",
		tenantId);

	/*
	 * Creating ReceiveDocumentProcessor object for retrieving list of
	 * ReceivedMessage object having each InMessage and HIEconfiguration
	 */
	ReceiveDocumentProcessor receiveDocumentProcessor = this.applicationContext.getBean(ReceiveDocumentProcessor.class);

	/*
	 * Setting HieConfiguration to for accessing meditab url and meditab
	 * timeout
	 */
	receiveDocumentProcessor.setHieConfiguration(hieConfiguration);
	// ReceiveDocumentProcessor is prototype-scoped, so this getBean returns a new instance per
	// tenant and setting its fields here does not affect other tenants.
	receiveDocumentProcessor.setTenantId(tenantId);

	/*
	 * Creating ReceiveDocumentInMessageProcessor object to process each
	 * InMessage of Received Message
	 */
	ReceiveDocumentInMessageProcessor inMessageProcessor = this.applicationContext.getBean(ReceiveDocumentInMessageProcessor.class);

	/* setting machine for mark message as read service */
	inMessageProcessor.setMachine(machine);

	/*
	 * Setting meditabId to set in MarkInBoxMessageAsRead while calling
	 * MarkInboxMessageAsRead method
	 */
	inMessageProcessor.setMeditabId(meditabId);

	/* Setting Hie Configuration to create right xml file path */
	inMessageProcessor.setTenantId(tenantId);
	// routePath is the file endpoint prefix later joined with the document path; the processor
	// also forwards it to the parse service.
	inMessageProcessor.setRoutePath(routePath);
	inMessageProcessor.setHieConfiguration(hieConfiguration);

	/*
	 * Starting processing of Received Message of each InMessage from list
	 * received from php server
	 */

	/* Log: Timer started for processing Received Document */
	logger.info(
		LF.format("Starting Timer.", tenantId, "Hie_Receive_Document"));

	// stateful=true makes the quartz job non-concurrent, so a slow run is not overlapped by the
	// next cron firing. split(body()) iterates the HieReceivedRequestMessage list that
	// receiveDocumentProcessor placed in the body.
	from(CamelHelperService.quartzUrl("Hie_Receive_Document", tenantId) + "?cron=" + hieConfiguration.getReceiveCron() + "&stateful=true")
		.log(LF.format("Timer is started.", tenantId, "Hie_Receive_Document"))
		.routeId(CamelHelperService.constructRouteId("Hie_Receive_Document", ":", tenantId))
		.doTry()
		.process(receiveDocumentProcessor)
		.split(body())
		.log(LF.format("Splitting ReceivedRequestMessage list to process each InMessage.", tenantId, "Hie_Receive_Document"))
		.to(inMessageDirectPath)
		.end();

	// Multicast sends the same processed message to both file routes, so one in-message can yield
	// both a request file and a verify file.
	from(inMessageDirectPath)
		.process(inMessageProcessor)
		.multicast()
		.to(
			requestMessageDirectPath,
			verifyMessageDirectPath)
		.end();

	// The file name set by the in-message processor is a yyyyMMdd folder, a separator and a CI
	// name ending in .xml. Files therefore land in dated subfolders under document path plus HIE,
	// and autoCreate creates any missing directories.
	from(requestMessageDirectPath)
		.choice()
		.when(simple("${body.getReceivedRequestFileContent} != null"))
		.process(new Processor() {

		    @Override
		    public void
			    process(Exchange exchange)
				throws Exception {

			HieReceivedRequestMessage receivedRequestMessage = (HieReceivedRequestMessage) exchange.getIn()
				.getBody();

			/* Log: creating request message file */
			logger.info(
				LF.format("Creating request message xml file:{}.", tenantId, "Hie_Receive_Document"),
				receivedRequestMessage.getReceivedRequestFileName());

			// The file producer takes its target name from the FILE_NAME header, so it must be set
			// before the body is swapped for the raw XML string.
			exchange.getIn()
				.setHeader(
					Exchange.FILE_NAME,
					receivedRequestMessage.getReceivedRequestFileName());
			exchange.getIn()
				.setBody(
					receivedRequestMessage.getReceivedRequestFileContent());
		    }
		})
		.to(routePath + hieConfiguration.getDocumentPath() + File.separator + "HIE" + File.separator + "?autoCreate=true")
		.otherwise()
		.log(LF.format("No request message found to create file.", tenantId, "Hie_Receive_Document"))
		.endChoice()
		.end();

	// Writes the verify message only when the message object carries verify content; otherwise the
	// otherwise branch just logs.
	from(verifyMessageDirectPath)
		.choice()
		.when(simple("${body.getVerifyMessageFileContent} != null"))
		.process(new Processor() {

		    @Override
		    public void
			    process(final Exchange exchange)
				throws Exception {

			HieReceivedRequestMessage receivedRequestMessage = (HieReceivedRequestMessage) exchange.getIn()
				.getBody();

			/* Log: creating verify message file */
			logger.info(
				LF.format("Creating verify message xml file:{}.", tenantId, "Hie_Receive_Document"),
				receivedRequestMessage.getVerifyMessageFileName());

			// Uses the same folder as the request file, with the name stored on the message
			// object.
			exchange.getIn()
				.setHeader(
					Exchange.FILE_NAME,
					receivedRequestMessage.getVerifyMessageFileName());
			exchange.getIn()
				.setBody(
					receivedRequestMessage.getVerifyMessageFileContent());
		    }
		})
		.to(routePath + hieConfiguration.getDocumentPath() + File.separator + "HIE" + File.separator + "?autoCreate=true")
		.otherwise()
		.log(LF.format("No verify message found to  create file.", tenantId, "Hie_Receive_Document"))
		.endChoice()
		.end();
    }

}
