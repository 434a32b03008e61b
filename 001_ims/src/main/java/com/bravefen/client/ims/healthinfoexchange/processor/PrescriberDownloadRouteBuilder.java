/*
 * Starts one quartz-triggered Camel route per HIE tenant; each route runs its own
 * PrescriberDownloadProcessor and writes the body it produces under the tenant's document path.
 * configure reads every tenant's HIE configuration, copies the document paths into it when they
 * are present, and starts a route only when both the cron expression and the directory download
 * URL are set. startPrescriberDownloadRoute configures the processor through its setters before
 * the route is built, which the processor needs before its first run.
 */
package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.core.util.CamelHelperService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 
 * The Class PrescriberDownloadRouteBuilder.
 * It creates a quartz timer to define cron expression.
 * It constructs the route endpoint and calls the processor class to process the request.
 * From the HIE configuration it finds the cron expression.
 * 
 */

@Service
public class PrescriberDownloadRouteBuilder extends RouteBuilder {

  private static final Logger logger =
      LoggerFactory.getLogger(PrescriberDownloadRouteBuilder.class);

  @Autowired
  private ImsServiceConfigurations imsServicesConfig;

  @Autowired
  private ApplicationContext applicationContext;

  /*
   * Starts the quartz route in order to download/process the file 
   * (non-Javadoc)
   * @see org.apache.camel.builder.RouteBuilder#configure()
   */
  @Override
  public void configure() throws Exception {
    logger.trace(LF.format("Fetching ims tenants for service: {}."), "Prescriber_Download");
    // Each tenant carries its HieConfiguration as its service configuration, cast below.
    final List<ImsTenant> imsTenants =
        imsServicesConfig.getServiceConfigurations(ImsServices.HIE, HieConfiguration.class.getName());
    for (final ImsTenant imsTenant : imsTenants) {
      final String tenantId = imsTenant.getTenantId();
      final HieConfiguration hieConfiguration = (HieConfiguration) imsTenant.getServiceConfiguration();
      // Paths are copied only when the path configuration exists and both paths are non-empty;
      // otherwise the configuration keeps its own values. The doc server configuration itself must
      // be non-null.
      if (!Objects.isNull(imsTenant.getDocServerConfiguration().getDocPathConfiguration())
          && !StringUtils
              .isEmpty(imsTenant.getDocServerConfiguration().getDocPathConfiguration().getBasePath())
          && !StringUtils.isEmpty(imsTenant.getDocServerConfiguration()
              .getDocPathConfiguration().getPatientDocumentPath())) {
        hieConfiguration.setPatientDocumentPath(imsTenant.getDocServerConfiguration()
            .getDocPathConfiguration().getPatientDocumentPath());
        hieConfiguration.setDocumentPath(imsTenant.getDocServerConfiguration().getDocPathConfiguration()
            .getBasePath());
      }
      // A tenant missing either value is skipped silently: no route is built and no error is
      // logged.
      if (!StringUtils.isEmpty(hieConfiguration.getPrescriberDownloadCron())
          && !StringUtils.isEmpty(hieConfiguration.getDirectoryDownloadUrl())) {
        logger.trace(
            LF.format(
                "Starting Route with configuration\n. cron: {}, meditabServerUrl: {}.",
                tenantId, "Prescriber_Download"),
            hieConfiguration.getPrescriberDownloadCron(),
            hieConfiguration.getMeditabServerUrl());
        startPrescriberDownloadRoute(hieConfiguration, tenantId, imsTenant.getMeditabId(), imsTenant.getDocServerConfiguration().getRoutePath());
      }
    }
  }

  /*
   * Construct the route and once the processor finishes it writes the collected prescriber data
   * to the document path.
   */
  private void startPrescriberDownloadRoute(final HieConfiguration hieConfiguration,
      final String tenantId, final String meditabId, final String routePath) {
    // The processor is prototype-scoped, so this returns a new instance per tenant and the setters
    // below do not overwrite another tenant's values.
    final PrescriberDownloadProcessor downloadProcessor = applicationContext.getBean(PrescriberDownloadProcessor.class);
    downloadProcessor.setHieConfiguration(hieConfiguration);
    downloadProcessor.setTenantId(tenantId);
    downloadProcessor.setMeditabId(meditabId);
    logger.info(LF.format("Starting timer.", tenantId, "Prescriber_Download"));
    // The tenant id in the quartz name and route id keeps each tenant's timer and route distinct.
    // stateful=true keeps a trigger from starting while the previous run is still going. The
    // target directory is routePath plus the document path, with autoCreate creating missing
    // folders; the processor's file-name header then places the output at directory/Prescriber.txt
    // inside it.
    from("quartz://" + "Prescriber_Download" + "_" + tenantId + "?cron="
        + hieConfiguration.getPrescriberDownloadCron() + "&stateful=true")
            .log(LF.format("Timer is started.", tenantId, "Prescriber_Download"))
            .routeId(CamelHelperService.constructRouteId("Prescriber_Download",
                ":", tenantId))
            .doTry().process(downloadProcessor)
            .log(LF.format("Creating Prescriber Download file.", tenantId,
                "Prescriber_Download"))
            .to(routePath + hieConfiguration.getDocumentPath() + File.separator + "?autoCreate=true").end();
  }
}
