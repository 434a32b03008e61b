/*
 * Runs the startup follow-up work, in a fixed order, once Spring signals that the application is
 * ready. It first checks each configured tenant's database parameter against its expected value
 * and exits the process on a mismatch. It then publishes machine stats with a successful restart
 * status, reports the build version to the manager service and adjusts two machine-level
 * environment variables. Next it consumes two marker files left in the current directory: a
 * serialized update record, reported as completed or aborted, and a lab setup file id, whose
 * detail is fetched, flagged, stored in Firebase and posted back. Under a prod or qa profile it
 * finally removes credential files and a registry value.
 */
package com.bravefen.client.ims.config;

import com.bravefen.bo.common.release.autoUpdate.ApplicationUpdateData;
import com.bravefen.bo.common.release.autoUpdate.UpdateStatus;
import com.bravefen.bo.ims.labSetup.LabSetupData;
import com.bravefen.client.ims.applicationUpdate.ApplicationUpdateCommander;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.client.ims.core.constants.ServiceManagerEndpoints;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.core.resultset.ImsSystemParameter;
import com.bravefen.client.ims.core.util.FirebaseUtil;
import com.bravefen.constants.MpsArtifacts;
import com.bravefen.constants.RestartStatus;
import com.bravefen.constants.ThirdParty;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.maintenance.MachineHealth;
import com.bravefen.core.maintenance.MachineHealthMonitor;
import com.bravefen.core.service.to.ToService;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;
import com.bravefen.core.util.Windows;
import com.bravefen.entities.actuate.MonitorStats;
import com.bravefen.entities.ims.LabSetupDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

/**
 * @description Runs once the application is ready and reports the startup
 *              details to the ManagerService
 *
 */
@Component
public class AppStartListener implements ApplicationListener<ApplicationReadyEvent> {

  private static final Logger                log = LoggerFactory.getLogger(AppStartListener.class);

  private final MachineHealth                machineHealth;
  private final MachineHealthMonitor         machineHealthMonitor;
  /**
   * Keyed by tenant id; each value is the parameter text that tenant's database must hold, checked
   * once at startup.
   */
  private Map<String, String>                imsTenantsMeditabId;
  private ImsCommonRepo                      imsCommonRepo;

  @Autowired
  private ImsClientEnvironment               env;
  @Autowired
  private MpsEnvironments                    mpsEnv;
  @Autowired
  private ToService                          toService;

  @Autowired
  private FirebaseUtil                       firebaseUtil;
  @Autowired
  private ApplicationUpdateCommander         commander;
  @Autowired
  private ImsClientEnvironment               imsEnv;

  /**
   * Constructor-injected collaborators; the tenant map comes from the bean qualified as
   * imsTenantsMeditabId, so an unqualified Map bean would not be used here.
   */
  public AppStartListener( final MachineHealth machineHealth, final MachineHealthMonitor machineHealthMonitor,
      @Qualifier("imsTenantsMeditabId") Map<String, String> imsTenantsMeditabId, ImsCommonRepo imsCommonRepo ) {
    this.machineHealth = machineHealth;
    this.machineHealthMonitor = machineHealthMonitor;
    this.imsTenantsMeditabId = imsTenantsMeditabId;
    this.imsCommonRepo = imsCommonRepo;
  }

  /*
   * (non-Javadoc)
   * @see org.springframework.context.ApplicationListener#onApplicationEvent(org.
   * springframework.context.ApplicationEvent)
   */
  @Override
  public void onApplicationEvent( final ApplicationReadyEvent event ) {
    // Clears the shared update flag on every ready event, since a fresh start means no update is
    // running in this process.
    GlobalVariables.applicationUpdateInProgress = false;
    log.info(LF.format("**************************ApplicationReadyEvent *************"));
    // Runs before any reporting so that a tenant mismatch stops the process before it publishes
    // stats or a version.
    validateTenantsMeditabId(event);
    final MonitorStats monitorStats = machineHealth.fetchMachineStats();
    monitorStats.setAppRestartStatus(RestartStatus.SUCCESS);
    machineHealthMonitor.publishMonitorStats(monitorStats);
    final Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", toService.getStringTo(ThirdParty.MPS_IMS_SERVICE_TOKEN));
    final Map<String, String> params = new HashMap<>();
    params.put("mpsArtifact", MpsArtifacts.IMS_SERVICE_CLIENT.name());
    params.put("version", env.getBuildVersion());
    params.put("tenantPoolId", mpsEnv.getTenantPoolId());

    log.info(LF.format("Making call to the service manager to set the version {}"), env.getBuildVersion());
    // The last path segment of the manager URI is dropped before the admin path is added, so a URI
    // ending in base/ims becomes base/admin/mpsArtifact/version.
    MpsUtil.Rest.get(StringUtils.substringBeforeLast(env.getManagerServiceUri(), "/") + "/admin/mpsArtifact/version", headers,
        params);

    checkAndSetEnvironmentVariable();
    // The marker file is named after the update data class plus ".ser" and sits in the process's
    // current directory.
    final String fileName =
        GlobalVariables.currentDirectory + File.separator + ApplicationUpdateData.class.getSimpleName() + ".ser";
    final File file = new File(fileName);
    if (file.exists()) {
      // Reads through the filtered stream so that only classes allowed by openUpdateDataStream can
      // be resolved while the record is read.
      try (FileInputStream fileIn = new FileInputStream(file); ObjectInputStream objectIn = openUpdateDataStream(fileIn)) {
        final ApplicationUpdateData applicationUpdateData = (ApplicationUpdateData) objectIn.readObject();
        // Matching versions, compared case-insensitively, mean the update landed and the record is
        // posted as COMPLETED; any other installed version posts it as ABORTED.
        if (applicationUpdateData.getVersion().equalsIgnoreCase(env.getBuildVersion())) {
          log.info(LF.format("I was updated and hence publishing details to firebase and service-manager."));
          applicationUpdateData.setUpdateStatus(UpdateStatus.COMPLETED);
          commander.log(applicationUpdateData,
              "ims-service-client was successfully updated to version " + applicationUpdateData.getVersion() + ".");
          commander.postUpdateDetail(applicationUpdateData);
        } else {
          log.info(LF.format(
              "Update process failed as UpdateData toVersion is different than installed ims-service-client version, hence publishing details to firebase and service-manager."));
          applicationUpdateData.setUpdateStatus(UpdateStatus.ABORTED);
          commander.log(applicationUpdateData,
              "ims-service-client was failed to udpate due to version mismatch." + applicationUpdateData.getVersion() + ".");
          commander.postUpdateDetail(applicationUpdateData);
        }
      } catch (final IOException | ClassNotFoundException e) {
        // Read or class errors are only logged; startup goes on, and the finally block still
        // removes the file.
        log.error(LF.format(e.getMessage()));
      } finally {
        try {
          // Deletion happens on every path, so a marker is not replayed on the next start unless
          // the delete itself fails.
          FileUtils.forceDelete(file);
        } catch (final IOException e) {
          log.error(LF.format(e.getMessage()));
        }
      }
    }

    final String labSetupFileName =
        GlobalVariables.currentDirectory + File.separator + LabSetupData.class.getSimpleName() + ".ser";
    final File labSetupDataFile = new File(labSetupFileName);
    if (labSetupDataFile.exists()) {
      try {
        // The whole file content is taken as the id and appended as the last path segment of the
        // lookup URL.
        final String fileId = FileUtils.readFileToString(Paths.get(labSetupFileName).toFile());
        log.trace("Preparing to make a post call to service manager to get setup detail.");
        final Map<String, String> header = new HashMap<>();
        header.put("Authorization", toService.getStringTo(ThirdParty.MPS_IMS_SERVICE_TOKEN));
        header.put("Content-Type", "application/json");
        String url = imsEnv.getManagerServiceUri() + "/lab-setup/getLabSetupDetail/" + fileId;
        log.info("Fetching lab setup detail from the database.");
        LabSetupDetail labSetupDetail =
            MpsUtil.Rest.getEntity(url, header, new HashMap<>(), MediaType.APPLICATION_JSON, LabSetupDetail.class);
        if (Objects.nonNull(labSetupDetail)) {
          // Sets the restarted flag on the fetched data before both the Firebase insert and the
          // post, so both stores receive it as true.
          labSetupDetail.getLabSetupData().setIsTenantPoolRestarted(true);
          LabSetupData labSetupData = labSetupDetail.getLabSetupData();
          firebaseUtil.insertLabSetupData(labSetupData);
          log.trace("Preparing to make a post call to service manager to save setup detail.");
          final Map<String, String> saveHeaders = new HashMap<>();
          saveHeaders.put("Authorization", toService.getStringTo(ThirdParty.MPS_IMS_SERVICE_TOKEN));
          MpsUtil.Rest.post(env.getManagerServiceUri() + ServiceManagerEndpoints.SAVE_LAB_SETUP_DATA, saveHeaders, labSetupData);
          log.trace("Published the data to service manager for saving setup detail.");
        } else {
          log.info("Error occured while fetching lab setup detail from the database.");
        }
        // Reached only when nothing above threw; on any exception the file stays and is processed
        // again at the next start.
        labSetupDataFile.delete();
      } catch (Exception e) {
        log.error("Error occured while fetching the data from LabSetupData.ser: " + e.getMessage());
      }
    }
    /*
     * Only for prod and qa we'll remove the credentials file from the system for
     * security perspectives.
     */
    if (Arrays.asList(mpsEnv.getActiveProfile()).contains("prod")
        || Arrays.asList(mpsEnv.getActiveProfile()).contains("qa")) {
      // The profile check is an exact element match, so a profile named "prod-eu" would not
      // trigger the cleanup.
      deleteCr();
    }
  }

  /**
   * Opens an object stream that only resolves JDK and application classes.
   */
  private ObjectInputStream openUpdateDataStream( final InputStream in ) throws IOException {
    // Anonymous subclass that checks each class name in the stream before letting the default
    // resolution load it.
    return new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass( final ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
        final String name = desc.getName();
        // Strips every leading array bracket, so "[[I" becomes "I" and "[Ljava.lang.String;"
        // becomes "Ljava.lang.String;".
        final String element = name.replaceFirst("^\\[+", "");
        // Primitive arrays pass ("[I" leaves "I", one character). Object arrays need the "L"
        // prefix, so "[Ljava.lang.String;" passes. Plain names must start with "java." or
        // "com.bravefen.", so "javax.x.Y" and "org.x.Y" are rejected.
        if ((name.startsWith("[") && element.length() == 1)
            || element.matches((name.startsWith("[") ? "L" : "") + "(java|com\\.bravefen)\\..*")) {
          return super.resolveClass(desc);
        }
        // Any other name ends the read with an InvalidClassException, which onApplicationEvent
        // catches as an IOException.
        throw new InvalidClassException(name, "Unexpected class in application update data");
      }
    };
  }

  /**
   * Two independent try blocks, so a failure setting the log4j variable still lets the JAVA_HOME
   * step run.
   */
  private void checkAndSetEnvironmentVariable() {
    try {
      log.info("Checking the log4j environment variable.");
      // System.getenv reflects only this process's environment, so the check can miss a variable
      // set after the process started.
      if (StringUtils.isBlank(System.getenv("LOG4J_FORMAT_MSG_NO_LOOKUPS"))) {
        log.info("Creating the log4j environment variable.");
        // setx with -m writes a machine-wide variable; it affects only processes started later,
        // not this JVM.
        Runtime.getRuntime().exec("setx -m \"LOG4J_FORMAT_MSG_NO_LOOKUPS\" \"True\"");
      } else {
        log.info("Log4j environment variable already present in the system.");
      }
    } catch (IOException e) {
      log.error("Error: " + e.getMessage() + " in creating the log4j environment variable.");
    }
    try {
      log.info("Checking the JAVA_HOME environment variable.");
      if (!StringUtils.isBlank(System.getenv("JAVA_HOME"))) {
        log.info("REG DELETE \"HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\" /F /V \"JAVA_HOME\" ");
        // Removes JAVA_HOME from the machine environment registry key whenever the current process
        // sees it set.
        Windows.deleteRegistryValue("HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "JAVA_HOME");
      } else {
        log.info("JAVA_HOME environment variable is not present in the system.");
      }
    } catch (IOException e) {
      log.error("Error: " + e.getMessage() + " in deleting the JAVA_HOME environment variable.");
    }
  }

  /**
   * Exits the whole application on the first tenant whose stored parameter differs; tenants later
   * in the map are then not checked.
   */
  private void validateTenantsMeditabId( ApplicationReadyEvent event ) {
    for (final Map.Entry<String, String> entry : imsTenantsMeditabId.entrySet()) {
      // The tenant id is set before the query so the repository call works against that tenant.
      TenantContext.setTenantId(entry.getKey());
      String databaseMeditabId =
          ((ImsSystemParameter) imsCommonRepo.getSystemParameters("'44'").get(0)).getChar_value();
      if (!databaseMeditabId.equals(entry.getValue())) {
        log.error(
            LF.vital("Meditab Id ({}) of tenant database is not same as meditab Id({}) on which tenant is configured.",
                entry.getKey()),
            databaseMeditabId, entry.getValue());
        // SpringApplication.exit closes the context and returns 666 from the supplied generator,
        // which System.exit then uses as the process exit code.
        System.exit(SpringApplication.exit(event.getApplicationContext(), (ExitCodeGenerator) () -> 666));
      }
    }
  }

  /**
   * Delete the api key file and google crs file (api json file)
   */
  private void deleteFiles() {
    // The Google credentials path is included only when its environment variable is non-empty; the
    // three fixed names are resolved against user.dir.
    final List<String> files = new ArrayList<>();
    if (!StringUtils.isEmpty(System.getenv("GOOGLE_APPLICATION_CREDENTIALS"))) {
      files.add(System.getenv("GOOGLE_APPLICATION_CREDENTIALS"));
    }
    files.add(System.getProperty("user.dir") + File.separator + "medpharmservice.json");
    files.add(System.getProperty("user.dir") + File.separator + "token.properties");
    files.add(System.getProperty("user.dir") + File.separator + "mps.file");
    if (!CollectionUtils.isEmpty(files)) {
      files.forEach(f -> {
        try {
          final File file = new File(f);
          // Paths that are missing or are directories are skipped without a log line.
          if (file.exists() && file.isFile()) {
            log.info("Deleting the file: {}", f);
            // forceDelete throws on failure; the catch is per file, so one failure does not stop
            // the remaining deletions.
            FileUtils.forceDelete(file);
          }
        } catch (IOException e) {
          log.error("Unable to delete the file: {} due to: {}", f, e.getMessage());
        }
      });
    }
  }

  /**
   * Delete the cr from the environment.
   */
  private void deleteCr() {
    // Files are deleted before the registry value; an IOException from the registry step is logged
    // and startup continues.
    try {
      deleteFiles();
      Windows.deleteRegistryValue("HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
          "GOOGLE_APPLICATION_CREDENTIALS");
    } catch (IOException e) {
      log.error(LF.format("Unable to remove ccr from the environment."));
    }
  }
}
