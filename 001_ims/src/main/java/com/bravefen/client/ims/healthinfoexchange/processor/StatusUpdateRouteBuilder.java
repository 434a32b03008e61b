/*
 * Schedules one recurring status-update job per tenant that has Health Information Exchange
 * settings. When Camel calls configure, it loads the tenants' HIE configurations and skips any
 * tenant without a status-update cron expression. For each remaining tenant it gets a
 * StatusUpdateProcessor from the Spring context and gives it that tenant's ids and configuration.
 * It then starts a Quartz-triggered route that runs the processor on the tenant's schedule.
 */
package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.core.util.CamelHelperService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;

import java.util.List;

import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class StatusUpdateRouteBuilder extends RouteBuilder {

	private static final Logger logger = LoggerFactory.getLogger(StatusUpdateRouteBuilder.class);

	@Autowired
	private ImsServiceConfigurations imsServicesConfig;

	@Autowired
	private ApplicationContext applicationContext;

	@Override
	public void configure() throws Exception {
		logger.trace(LF.format("Fetching ImsTenants for Hie_Status_Update."));
		List<ImsTenant> imsTenants = imsServicesConfig.getServiceConfigurations(ImsServices.HIE,
				HieConfiguration.class.getName());

		if (!CollectionUtils.isEmpty(imsTenants)) {
			for (ImsTenant imsTenant : imsTenants) {
				String meditabId = imsTenant.getMeditabId(), tenantId = imsTenant.getTenantId();

				// The cast relies on the tenant list having been requested with the
				// HieConfiguration class name above; any other configuration type here would throw
				// ClassCastException.
				HieConfiguration hieConfiguration = (HieConfiguration) imsTenant.getServiceConfiguration();
				if (!StringUtils.isEmpty(hieConfiguration.getStatusUpdateCron())) {
					logger.trace(LF.format(
							"Starting status update timer with configuration:\n "
									+ "cron: {}, meditab server url: {}, timeout :{}, ",
							tenantId, "Hie_Status_Update"), hieConfiguration.getStatusUpdateCron(),
							hieConfiguration.getMeditabServerUrl(), hieConfiguration.getMeditabServerTimeout());
					this.startStatusUpdate(hieConfiguration, tenantId, meditabId);
				}

			}
		}
	}

	private void startStatusUpdate(final HieConfiguration hieConfiguration, final String tenantId,
			final String meditabId) {
		// The processor is fetched from the context and then given this tenant's ids and
		// configuration through setters, before it is attached to the route below.
		StatusUpdateProcessor statusUpdateProcessor = applicationContext.getBean(StatusUpdateProcessor.class);
		statusUpdateProcessor.setMeditabId(meditabId);
		statusUpdateProcessor.setTenantId(tenantId);
		statusUpdateProcessor.setHieConfiguration(hieConfiguration);

		logger.info(LF.format("Starting Timer.", tenantId, "Hie_Status_Update"));

		from("quartz://" + "Hie_Status_Update" + "_" + tenantId + "?cron="
				+ hieConfiguration.getStatusUpdateCron() + "&stateful=true")
						.log(LF.format("Timer is started.", tenantId, "Hie_Status_Update"))
						.routeId(CamelHelperService.constructRouteId("Hie_Status_Update",
								":", tenantId))
						.process(statusUpdateProcessor).end();
	}

}
