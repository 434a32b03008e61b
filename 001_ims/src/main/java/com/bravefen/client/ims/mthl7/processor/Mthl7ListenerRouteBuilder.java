/*
 * Builds Camel routes that receive HL7 messages over MLLP and save them as files, for each
 * listener configuration of each tenant with MTHL7 settings. configure walks the tenants and their
 * listener lists, and hands each configuration, with the tenant's document server route path, to
 * startMthl7ListenerRoute. That method wires two routes: a network route that processes and splits
 * incoming data and sends the parts to a per-listener direct endpoint, and a route on that
 * endpoint that writes each part to the download or error folder.
 */
package com.bravefen.client.ims.mthl7.processor;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.MtHl7Config;
import com.bravefen.bo.ims.config.MtHl7ListenerConfiguration;
import com.bravefen.client.ims.mthl7.bo.Hl7ListenerReceiveMessage;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;

import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class Mthl7ListenerRouteBuilder extends RouteBuilder {

	private static final Logger logger = LoggerFactory.getLogger(Mthl7ListenerRouteBuilder.class);

	private static final String SERVICE_NAME = "MTHL7_LISTENER";

	@Autowired
	private ImsServiceConfigurations imsServiceConfig;

	@Autowired
	CamelContext camelContext;

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Null or empty tenant and listener lists add no routes. An IllegalArgumentException or
	 * ClassNotFoundException is logged and stops the remaining tenants from being configured;
	 * other exceptions are not caught here and reach Camel.
	 */
	@Override
	public void configure() throws Exception {
		try {
			logger.trace(LF.format("Fetching Ims Tenants for Mthl7 Listener Service"));
			List<ImsTenant> imsTenants = imsServiceConfig.getServiceConfigurations(ImsServices.MTHL7,
					MtHl7Config.class.getName());
			if (!CollectionUtils.isEmpty(imsTenants)) {
				for (ImsTenant imsTenant : imsTenants) {
					String tenantId = imsTenant.getTenantId();
					logger.info(LF.format("Fetching Mthl7 Listener Service  Configurations", tenantId, SERVICE_NAME));
					MtHl7Config mtHl7Config = (MtHl7Config) imsTenant.getServiceConfiguration();
					List<MtHl7ListenerConfiguration> mtHl7ListnerConfigs = mtHl7Config.getMthl7ListenerConfigs();
					if (!CollectionUtils.isEmpty(mtHl7ListnerConfigs)) {
						for (MtHl7ListenerConfiguration mtHl7ListenerConfiguration : mtHl7ListnerConfigs) {
							startMthl7ListenerRoute(mtHl7ListenerConfiguration, tenantId,
									imsTenant.getDocServerConfiguration().getRoutePath());
						}
					}
				}
			}
		} catch (IllegalArgumentException | ClassNotFoundException e1) {
			logger.error(LF.format(e1.getMessage()), e1);
		}
	}

	/**
	 * Any exception while wiring is logged with the tenant id and swallowed, so a bad
	 * configuration costs only its own listener.
	 */
	private void startMthl7ListenerRoute(final MtHl7ListenerConfiguration mtHl7ListenerConfiguration,
			final String tenantId, final String routePath) {
		try {
			MtHl7ListenerProcessor mtHl7ListenerProcessor = applicationContext.getBean(MtHl7ListenerProcessor.class);
			mtHl7ListenerProcessor.setMtHL7ListenerConfig(mtHl7ListenerConfiguration);
			mtHl7ListenerProcessor.setTenantId(tenantId);
			// The aggregation strategy combines the split results; it gets this listener's ORC,
			// OBR and PID settings and the tenant id.
			MtHl7AggregationStrategy mthl7AggSt = applicationContext.getBean(MtHl7AggregationStrategy.class);
			mthl7AggSt.setOrcCheck(mtHl7ListenerConfiguration.getOrcCheck());
			mthl7AggSt.setTenantId(tenantId);
			mthl7AggSt.setObrCheck(mtHl7ListenerConfiguration.isObrCheck());
			mthl7AggSt.setPidSegment(mtHl7ListenerConfiguration.getPidSegment());
			// Address, port and tenant make the endpoint name per listener: host h, port 2575 and
			// tenant t1 give direct:listenerProcessBean_h_2575_t1.
			String directPath = "direct:listenerProcessBean_" + mtHl7ListenerConfiguration.getLocalIPAddress() + "_"
					+ mtHl7ListenerConfiguration.getPort() + "_" + tenantId;
			logger.info(LF.format("Starting the route.", tenantId, SERVICE_NAME));
			// With autoAck=false the MLLP component sends no acknowledgement of its own, and
			// stringPayload=false keeps the payload as bytes. Each part of the split body goes to
			// the direct route, and the strategy's combined result then goes to stream:out, which
			// prints it to standard output.
			from("mllp://" + mtHl7ListenerConfiguration.getLocalIPAddress() + ":"
					+ mtHl7ListenerConfiguration.getPort()
					+ "?autoAck=false&charsetName=ASCII&keepAlive=true&receiveTimeout=60000&reuseAddress=true&receiveBufferSize=65536&stringPayload=false")
					.log(LF.format("Message received from the network", tenantId, SERVICE_NAME)).process(mtHl7ListenerProcessor)
					.split(body(), mthl7AggSt).to(directPath).end().to("stream:out");
			// Parts whose getisErrorMessage is false go to the download path; all others take the
			// otherwise branch to the error path. In both branches autoCreate=true creates a
			// missing folder.
			from(directPath).choice().when(simple("${body.getisErrorMessage} == 'false'")).process(new Processor() {

				@Override
				public void process(final Exchange exchange) throws Exception {
					Hl7ListenerReceiveMessage hl7ListenerReceiveMessage = (Hl7ListenerReceiveMessage) exchange.getIn()
							.getBody();
					// The file name header names the written file: name msg1 with download
					// extension .hl7 gives msg1.hl7. The body becomes the bare message, so only
					// the message is written.
					exchange.getIn().setHeader(Exchange.FILE_NAME,
							hl7ListenerReceiveMessage.getFileName() + mtHl7ListenerConfiguration.getDownloadFileExt());
					exchange.getIn().setBody(hl7ListenerReceiveMessage.getMessage());
				}
			}).to(routePath + mtHl7ListenerConfiguration.getDownloadPath() + "?autoCreate=true")
					.log(LF.format("writing content in result File with name:${file:name}", tenantId, SERVICE_NAME)).otherwise().process(new Processor() {

						@Override
						public void process(final Exchange exchange) throws Exception {
							Hl7ListenerReceiveMessage hl7ListenerReceiveMessage = (Hl7ListenerReceiveMessage) exchange.getIn()
									.getBody();
							// As in the download branch, but with the error extension.
							exchange.getIn().setHeader(Exchange.FILE_NAME, hl7ListenerReceiveMessage.getFileName()
									+ mtHl7ListenerConfiguration.getErrorFileExt());
							exchange.getIn().setBody(hl7ListenerReceiveMessage.getMessage());
						}
					}).to(routePath + mtHl7ListenerConfiguration.getErrorPath() + "?autoCreate=true")
					.log(LF.format("writing content in error file with file name:${file:name}", tenantId, SERVICE_NAME));
		} catch (Exception e) {
			logger.error(LF.format(e.getMessage(), tenantId), e);
		}
	}
}
