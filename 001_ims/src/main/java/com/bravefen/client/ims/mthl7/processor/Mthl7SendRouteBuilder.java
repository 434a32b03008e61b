/*
 * Builds Camel routes that poll tenant folders for HL7 files, send each file over MLLP to a
 * configured host and store the returned acknowledgement as a result file. One route is built for
 * each send configuration of each tenant with MTHL7 settings. configure first declares retry
 * policies for MLLP and connection failures, then passes every send configuration, with the
 * tenant's route path, to startMthl7SendServiceRoute.
 */
package com.bravefen.client.ims.mthl7.processor;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.MtHl7Config;
import com.bravefen.bo.ims.config.MtHl7SendConfiguration;
import com.bravefen.client.ims.core.util.CamelHelperService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;

import java.net.ConnectException;
import java.util.List;
import java.util.Objects;

import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mllp.MllpAcknowledgementReceiveException;
import org.apache.camel.component.mllp.MllpAcknowledgementTimeoutException;
import org.apache.camel.component.mllp.MllpReceiveException;
import org.apache.camel.component.mllp.MllpWriteException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class Mthl7SendRouteBuilder extends RouteBuilder {

    private static final Logger logger = LoggerFactory.getLogger(Mthl7SendRouteBuilder.class);

    private static final String MTHL7_SEND = "Mthl7_send";

    @Autowired
    private ImsServiceConfigurations imsServiceConfig;

    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void configure() throws Exception {

        try {
            logger.trace(LF.format("Fetching Ims Tenants for Mthl7 Send Service "));
            List<ImsTenant> imsTenants = imsServiceConfig.getServiceConfigurations(ImsServices.MTHL7, MtHl7Config.class.getName());
            if (!CollectionUtils.isEmpty(imsTenants)) {
                // Camel requires onException to be declared before a builder's routes, and these
                // clauses cover every route built here. MLLP write, receive and acknowledgement
                // failures are retried up to 3 times, with delays of 1000, 2000 and 4000 ms.
                onException(MllpAcknowledgementReceiveException.class, MllpWriteException.class, MllpAcknowledgementTimeoutException.class,
                        MllpReceiveException.class).maximumRedeliveries(3).redeliveryDelay(1000).backOffMultiplier(2).useExponentialBackOff()
                                .retryAttemptedLogLevel(LoggingLevel.INFO);
                // A value of -1 retries a refused connection without limit, doubling the delay
                // from 1000 ms each time, so a file waits until the peer is reachable.
                onException(ConnectException.class).maximumRedeliveries(-1).redeliveryDelay(1000).backOffMultiplier(2).useExponentialBackOff()
                        .retryAttemptedLogLevel(LoggingLevel.INFO);
                for (ImsTenant imsTenant : imsTenants) {
                    String tenantId = imsTenant.getTenantId();
                    logger.trace(LF.format("Fetching Mthl7 Service Configuration", tenantId, MTHL7_SEND));
                    MtHl7Config mtHl7Config = (MtHl7Config)imsTenant.getServiceConfiguration();
                    logger.info(LF.format("Fetching Mthl7 Send Service  Configurations", tenantId, MTHL7_SEND));
                    List<MtHl7SendConfiguration> mtHl7SendConfigurations = mtHl7Config.getMtHl7SendConfigs();
                    if (!CollectionUtils.isEmpty(mtHl7SendConfigurations)) {
                        for (MtHl7SendConfiguration mtHl7SendConfiguration : mtHl7SendConfigurations) {
                            logger.trace(LF.format("Start Mthl7SendService route", tenantId, MTHL7_SEND));
                            startMthl7SendServiceRoute(mtHl7SendConfiguration, tenantId,
                                    imsTenant.getDocServerConfiguration().getRoutePath());
                        }
                    }
                }
            }
        } catch (IllegalArgumentException | ClassNotFoundException e1) {
            logger.error(LF.format(e1.getMessage(), MTHL7_SEND), e1);
        }
    }

    /**
     * Each route converts the file to text and runs the send processor before sending it. The body
     * is then replaced by the reply that the MLLP producer stores in the CamelMllpAcknowledgement
     * header, so the ack processor and the result file work on the acknowledgement. Exceptions
     * while wiring are logged with the tenant id, so a bad configuration loses only its own route.
     */
    private void startMthl7SendServiceRoute(final MtHl7SendConfiguration mtHl7SendConfiguration, final String tenantId, final String routePath) {
        try {

            MtHl7SendProcessor mtHl7SendPorcessor = applicationContext.getBean(MtHl7SendProcessor.class);
            logger.debug(LF.format("setting isBidirectional flag value from configuraton", tenantId, MTHL7_SEND));
            // Both processors are configured before the route that uses them is defined.
            mtHl7SendPorcessor.setIsBidirectional(mtHl7SendConfiguration.getIsBidirectional());
            mtHl7SendPorcessor.setTenantId(tenantId);
            MtHl7AckProcessor mthl7AckProcessor = applicationContext.getBean(MtHl7AckProcessor.class);
            logger.debug(LF.format("Setting filePattern value in ackProcssor", tenantId, MTHL7_SEND));
            mthl7AckProcessor.setFilePattern(mtHl7SendConfiguration.getFilePattern());
            mthl7AckProcessor.setTenantId(tenantId);
            logger.info(LF.format("MtHl7Service reading the file from configured source folder", tenantId, MTHL7_SEND));

            // The backslash escapes the pattern's first character in the include regex: pattern
            // .hl7 gives .*\.hl7, matching names ending in .hl7. Sent files move to the backup
            // path and failed ones to the error path. readLock=changed waits until a file stays
            // unchanged over the check interval, taken from the readLock metadata entry or else
            // 3000 ms, and gives up after 30000 ms. Files are sorted by modification time, then by
            // length in descending order, and the folder is polled every 30000 ms.
            from(routePath + mtHl7SendConfiguration.getSourcePath() + "?include=.*\\"
                    + mtHl7SendConfiguration.getFilePattern() + "&move=" + mtHl7SendConfiguration.getBackupPath() + "&moveFailed="
                    + mtHl7SendConfiguration.getErrorPath()
                    + "&autoCreate=true&readLock=changed&readLockTimeout=30000&readLockCheckInterval=" + (Objects.nonNull(mtHl7SendConfiguration.getMetadata().get("readLock")) ? mtHl7SendConfiguration.getMetadata().get("readLock") : "3000") + "&sortBy=file:modified;reverse:file:length&delay=30000")
                            .routeId(CamelHelperService.constructRouteId("MTHL7", mtHl7SendConfiguration.getSourcePath(), tenantId))
                            .log(LF.format("Reading files from source folder and passing it to processor", tenantId, MTHL7_SEND))
                            .convertBodyTo(String.class).process(mtHl7SendPorcessor)
                            .log(LF.format("Passing exchange message of file : ${file:name} to network", tenantId, MTHL7_SEND))
                            .to("mllp://" + mtHl7SendConfiguration.getIpAddress() + ":" + mtHl7SendConfiguration.getPort()
                                    + "?charsetName=ASCII&keepAlive=true&receiveTimeout=60000&reuseAddress=true&receiveBufferSize=2048")
                            .log(LF.format("Processing completed", tenantId, MTHL7_SEND)).setBody(header("CamelMllpAcknowledgement"))
                            .process(mthl7AckProcessor).to(routePath + mtHl7SendConfiguration.getResultPath()).end();

        } catch (Exception e) {
            logger.error(LF.format(e.getMessage(), tenantId, MTHL7_SEND), e);
        }
    }

}
