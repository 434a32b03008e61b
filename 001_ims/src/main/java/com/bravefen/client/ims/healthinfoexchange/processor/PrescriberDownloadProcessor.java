/*
 * Downloads prescriber directory records for one tenant, stores them in the database and returns
 * the raw downloaded text as the exchange body. process gathers SPIs from two repository queries
 * and calls downloadAndProcessFile once per non-empty list: first with isUpdate false so rows are
 * inserted, then with true so rows are updated, both appending to one shared StringBuilder.
 * downloadAndProcessFile asks the remote service for a file name, records the outcome in system
 * parameter H26, fetches the file and passes the bytes to processFile. processFile turns the bytes
 * into beans, and saveFileData, setZipValue and updatePrescriberMasterCi write each record,
 * recording the outcome in H25. The tenant id, meditab id and configuration must be set through
 * the setters before process runs.
 */
package com.bravefen.client.ims.healthinfoexchange.processor;

import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.core.resultset.ImsSystemParameter;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsPrescriberMasterCI;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMasterAll;
import com.bravefen.client.ims.healthinfoexchange.repository.PrescriberDownloadRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsPrescriberMasterCiRepo;
import com.bravefen.client.ims.healthinfoexchange.service.impl.HieMeditabService;
import com.bravefen.client.ims.healthinfoexchange.util.HieHelperService;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsUtil;
import com.opencsv.bean.CsvToBeanBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Prototype scope makes every getBean call return a new instance, so each tenant's route holds its
 * own tenantId, meditabId and configuration.
 */
@Component
@Scope("prototype")
public class PrescriberDownloadProcessor implements Processor {

  private static final Logger logger = LoggerFactory.getLogger(PrescriberDownloadProcessor.class);
  /**
   * Set by the route builder before the route starts and read on every run; never changed by this
   * class.
   */
  private String tenantId;
  private String meditabId;
  private HieConfiguration hieConfiguration;

  @Autowired
  private PrescriberDownloadRepo downloadRepo;

  @Autowired
  private SurescriptsPrescriberMasterCiRepo ssPrescriberMasterCiRepo;

  @Autowired
  private ImsCommonRepo imsCommonRepo;

  @Override
  public void process(final Exchange exchange) throws Exception {
    logger.trace(LF.format("Process started.", getTenantId(),
        "Prescriber_Download"));
    // Must run before the repository calls below; later log lines also read the tenant back from
    // TenantContext.
    TenantContext.setTenantId(getTenantId());
    logger.info(
        LF.format(
            "Fetching list of Spis from the doctor_office_master and passing it to download and process file.",
            getTenantId(), "Prescriber_Download"));
    // Shared by both download calls, so the body holds the raw text of the insert-path file
    // followed by the update-path file.
    final StringBuilder prescriberData = new StringBuilder();
    final List<String> officeMasterSpis = downloadRepo.getDoctorOfficeMasters();
    if (!CollectionUtils.isEmpty(officeMasterSpis)) {
      // All SPIs go in one request, for example the list [111, 222] becomes "111,222".
      final String officeMasterSpi = String.join(",", officeMasterSpis);
      downloadAndProcessFile(getMeditabId(), officeMasterSpi, Boolean.FALSE, prescriberData);
    }
    logger.info(LF.format(
        "Fetching list of Spis from the surescripts_prescriber_master_CI and passing it to download and process file.",
        getTenantId(), "Prescriber_Download"));
    final List<String> prescriberMasterSpis = downloadRepo.getSpisFromPrescriberMasterCi();
    if (!CollectionUtils.isEmpty(prescriberMasterSpis)) {
      final String prescriberMasterSpi = String.join(",", prescriberMasterSpis);
      // Update path: existing surescripts_prescriber_master_ci rows are updated by doctor SPI
      // instead of inserted.
      downloadAndProcessFile(getMeditabId(), prescriberMasterSpi, Boolean.TRUE, prescriberData);
    }
    // The file name is resolved against the route's target endpoint; the body is empty when
    // neither list produced a file.
    exchange.getIn().setHeader(Exchange.FILE_NAME, "directory/Prescriber.txt");
    exchange.getIn().setBody(prescriberData.toString());
  }

  private void downloadAndProcessFile(final String meditabId, final String spi,
      final Boolean isUpdate, final StringBuilder prescriberData) {
    logger.trace(LF.format("Start Downloading and processing of file.", getTenantId(),
        "Prescriber_Download"));
    // Read once and reused for the H26 timestamp, the active check, zip created dates and the H25
    // timestamp, so one run uses a single point in time.
    final Date serverTime = imsCommonRepo.getCurrentServerTime();
    String providerInfo = "";
    final List<ImsSystemParameter> imsSystemParameters =
        imsCommonRepo.getSystemParameters("'H26'");
    // Requires at least one H26 row; an empty list throws here and ends the run.
    final ImsSystemParameter h26SytemParameter = imsSystemParameters.get(0);
    logger.info("Calling meditab server to post spis and get the provider information.",
        getTenantId(), "Prescriber_Download");
    // Any failure is caught: providerInfo stays empty, H26 gets 0 and the download below is
    // skipped.
    try {
      providerInfo = HieMeditabService.getProviderList(meditabId, spi,
          getHieConfiguration().getDirectoryDownloadUrl()
              .concat("?wsdl"),
          getHieConfiguration().getMeditabServerTimeout());
      logger.info(LF.format("Provider info received from php server.", getTenantId(),
          "Prescriber_Download"));
      h26SytemParameter.setNumeric_value(BigDecimal.ONE);
    } catch (final Exception e) {
      logger.error(LF.format("Error in calling getProviderList from Meditab Server: {}.",
          TenantContext.getTenantId(), "Prescriber_Download"), e.getMessage(), e);
      h26SytemParameter.setNumeric_value(BigDecimal.ZERO);
    }
    // The timestamp is stored whether the call succeeded or failed; only the numeric value tells
    // the outcome.
    h26SytemParameter
        .setChar_value(MpsDateUtil.stringFormatedDate(serverTime, "yyyy-MM-dd HH:mm:ss"));
    imsCommonRepo.updateSystemParameter(h26SytemParameter);
    // For example, a download URL ending in /svc/endpoint with providerInfo file.txt yields a URL
    // ending in /svc/file.txt.
    if (!StringUtils.isEmpty(providerInfo)) {
      // The prescriber file lives next to the service endpoint, so replace the last path segment
      final String url =
          getHieConfiguration().getDirectoryDownloadUrl().substring(0,
              getHieConfiguration().getDirectoryDownloadUrl()
                  .lastIndexOf('/')) + "/"
              + providerInfo;
      logger.info(
          LF.format("Calling url: {} to download prescriber file.", getTenantId(),
              "Prescriber_Download"),
          url);
      // Empty header and parameter maps; the response body is read as raw bytes.
      final byte[] file = MpsUtil.Rest.getEntity(url, new HashMap<>(), new HashMap<>(),
          MediaType.TEXT_PLAIN, byte[].class);
      if (Objects.nonNull(file)) {
        logger.info(LF.format("File received for spi:{}.", getTenantId(),
            "Prescriber_Download"), spi);
        // Appended before parsing, so the raw text reaches the output even if parsing or saving
        // fails; bytes are decoded with the platform default charset.
        prescriberData.append(new String(file));
        processFile(file, isUpdate, serverTime);
      } else {
        logger.info(LF.format("Prescriber file is empty.", getTenantId(),
            "Prescriber_Download"), spi);
      }
    } else {
      logger.info(LF.format(
          "The provider info from the meditab server is null or empty, so unable to download file from the meditab server.",
          TenantContext.getTenantId(), "Prescriber_Download"));
    }
  }

  /**
   * Records in the file are separated by the literal string "$$$$$". Only IOException is caught,
   * which logs and skips saving for the whole file; other exceptions propagate to the caller.
   */
  public void processFile(final byte[] file, final Boolean isUpdate, final Date serverTime) {
    try {
      logger.info(LF.format("Processing the file.", getTenantId(),
          "Prescriber_Download"));
      final String line = new String(file);
      String[] prescribers = null;
      if (!StringUtils.isEmpty(line)) {
        prescribers = StringUtils
            .delimitedListToStringArray(line.replaceFirst("$$$$$", ""),
                "$$$$$");
        // Created in the default temporary directory; deleted in the finally block after parsing.
        final File providerFile = File.createTempFile("provider",
            ".txt");
        // writeTempFile logs and swallows its own write errors, so the parser may read a partial
        // or empty file.
        writeTempFile(prescribers, providerFile);
        // Each temp-file line is one '|'-separated record bound to SurescriptsPrescriberMasterCI.
        // The reader is closed and the temp file deleted once the records are read.
        final List<SurescriptsPrescriberMasterCI> prescriberMasterCIs;
        try (FileReader reader = new FileReader(providerFile)) {
          prescriberMasterCIs = new CsvToBeanBuilder<SurescriptsPrescriberMasterCI>(reader)
                .withSeparator('|')
                .withType(SurescriptsPrescriberMasterCI.class).build().parse();
        } finally {
          providerFile.delete();
        }
        // Runs only after the reader is closed and the temp file deleted, so a save failure leaves
        // no file behind.
        saveFileData(prescriberMasterCIs, isUpdate, serverTime);
      } else {
        logger.info(LF.format("The line from a file is empty or null, so stop processing.",
            getTenantId(), "Prescriber_Download"));
      }
    } catch (final IOException e) {
      logger.error(
          LF.format("Error while processing file and adding file data to the bean.",
              TenantContext.getTenantId(), "Prescriber_Download"));
    }
  }

  /**
   * Handles each parsed record independently; a failure while saving one record is caught in
   * updatePrescriberMasterCi and the loop continues with the next.
   */
  private void saveFileData(final List<SurescriptsPrescriberMasterCI> prescriberMasterCIs,
      final Boolean isUpdate, final Date serverTime) {
    logger.trace(
        LF.format(
            "Iterating over the list of Prescriber Master Cis of size: {}, and setting value to every object.",
            TenantContext.getTenantId(), "Prescriber_Download"),
        prescriberMasterCIs.size());
    prescriberMasterCIs.forEach(prescriberMasterCi -> {
      // Requires a non-null active end time. An end time later than serverTime gives "Y"; an equal
      // or earlier one gives "N".
      if (prescriberMasterCi.getActive_end_time().after(new Timestamp(serverTime.getTime()))) {
        prescriberMasterCi.setActive("Y");
      } else {
        prescriberMasterCi.setActive("N");
      }
      // The helper receives the parsed fax and phone values before the raw fields are cleared to
      // null below, so the cleared fields are not written back as parsed.
      HieHelperService.setFax(prescriberMasterCi, prescriberMasterCi.getFax());
      HieHelperService.setPhone(prescriberMasterCi, prescriberMasterCi.getPhone_primary());
      prescriberMasterCi.setFax(null);
      prescriberMasterCi.setPhone_primary(null);
      String aliasName;
      // Checked for every record; the result chooses which alias getMaxTranId reads.
      if (imsCommonRepo.checkTableExist("autogenerate_tranid")) {
        aliasName = "zip";
      } else {
        aliasName = "zip_master";
      }
      // The same id becomes srNo of any zip_master row inserted for this record, either in
      // setZipValue or in saveZipData.
      final BigDecimal maxTranId = imsCommonRepo.getMaxTranId(aliasName);
      // True only when the zip is found in neither zip_master nor the all-zip table.
      final Boolean addZip = setZipValue(prescriberMasterCi, maxTranId, serverTime);
      updatePrescriberMasterCi(prescriberMasterCi, maxTranId, addZip, isUpdate, serverTime);
    });
  }

  /**
   * Writes one record and its zip, updates doctor_office_master by SPI, then sets H25 to 1 on
   * success or 0 on any exception. H25 is rewritten per record, so after a run it reflects the
   * last record.
   */
  private void updatePrescriberMasterCi(final SurescriptsPrescriberMasterCI prescriberMasterCi,
      final BigDecimal maxTranId, final Boolean addZip, final Boolean isUpdate,
      final Date serverTime) {
    logger.trace(LF.format(
        "Updating or Inserting data in Surescripts_Prescriber_Master_Ci, zip_master and doctor_office_master table on the basis of isUpdate value which is: {}",
        TenantContext.getTenantId(), "Prescriber_Download"), isUpdate);
    final List<ImsSystemParameter> imsSystemParameters =
        imsCommonRepo.getSystemParameters("'H25'");
    // Requires at least one H25 row; the timestamp is set before the try so both outcomes store
    // it.
    final ImsSystemParameter h25SytemParameter = imsSystemParameters.get(0);
    h25SytemParameter.setChar_value(
        MpsDateUtil.stringFormatedDate(serverTime, "yyyy-MM-dd HH:mm:ss"));
    try {
      // Update path updates the row first and then adds the zip; insert path adds the zip before
      // inserting the row.
      if (isUpdate) {
        logger.info(LF.format("Updating data in surescripts_prescriber_master_ci table.",
            TenantContext.getTenantId(), "Prescriber_Download"));
        ssPrescriberMasterCiRepo.updateByDoctorSpi(prescriberMasterCi);
        if (addZip) {
          saveZipData(prescriberMasterCi, maxTranId);
        }
      } else {
        logger.info(LF.format("Inserting data in surescripts_prescriber_master_ci table.",
            TenantContext.getTenantId(), "Prescriber_Download"));
        if (addZip) {
          saveZipData(prescriberMasterCi, maxTranId);
        }
        ssPrescriberMasterCiRepo.insert(prescriberMasterCi);
      }
      logger.info(LF.format("Updating doctor_office_master and system parameter table.",
          TenantContext.getTenantId(), "Prescriber_Download"));
      // Runs on both paths and stores the record's direct address against its SPI.
      downloadRepo.updateDoctorOfficeMaster(prescriberMasterCi.getDirect_address(),
          prescriberMasterCi.getSpi());
      h25SytemParameter.setNumeric_value(BigDecimal.ONE);
      imsCommonRepo.updateSystemParameter(h25SytemParameter);
      logger.info(LF.format(
          "Successfully updated the data in surescripts_prescriber_master_ci and doctor_office_master table."));
    } catch (final Exception e) {
      logger.error(LF.format(
          "Error while updating surescritps_prescriber_master_ci, zip_master, office_master table.",
          TenantContext.getTenantId(), "Prescriber_Download"), e);
      // Failure for this record is stored as 0, but a later successful record sets it back to 1.
      h25SytemParameter.setNumeric_value(BigDecimal.ZERO);
      imsCommonRepo.updateSystemParameter(h25SytemParameter);
    }
  }

  /**
   * Builds a zip_master row from the record's own zip, city and state, used when the zip exists in
   * no zip table.
   */
  private void saveZipData(final SurescriptsPrescriberMasterCI prescriberMasterCi,
      final BigDecimal maxTranId) {
    logger.info(LF.format("Inserting data in zip_master table.", TenantContext.getTenantId(),
        "Prescriber_Download"));
    final ZipMaster zipMaster = new ZipMaster();
    zipMaster.setSrNo(String.valueOf(maxTranId));
    try {
      // Formatting with "yyyy-MM-dd" keeps only the day; this reads the server time again instead
      // of using serverTime.
      zipMaster.setCreatedDt(
          MpsDateUtil.getDate(imsCommonRepo.getCurrentServerTime(), "yyyy-MM-dd"));
    } catch (final ParseException e) {
      logger.error(LF.format(
          "Error while parsing created date in zip master so setting current time of system.",
          TenantContext.getTenantId(), "Prescriber_Download"));
      // On a parse failure the full server time, including time of day, is stored.
      zipMaster.setCreatedDt(imsCommonRepo.getCurrentServerTime());
    }
    zipMaster.setZipId(prescriberMasterCi.getZip());
    zipMaster.setCity(prescriberMasterCi.getCity());
    zipMaster.setState(prescriberMasterCi.getState());
    downloadRepo.insert(zipMaster);
    logger.info(LF.format("Data successfully inserted in zip_master_table."));
  }

  /**
   * Three cases: zip already in zip_master returns false; zip only in the all-zip table copies
   * that row into zip_master and returns false; zip in neither returns true so the caller inserts
   * it from the record. Example: a zip with count 0 in zip_master and 1 in the all-zip table is
   * copied here and false is returned.
   */
  private Boolean setZipValue(final SurescriptsPrescriberMasterCI prescriberMasterCi,
      final BigDecimal maxTranId, final Date serverTime) {
    final Integer zipCount = downloadRepo.getCountZipMaster(prescriberMasterCi.getZip());
    Boolean addZip;
    if (zipCount > 0) {
      addZip = false;
    } else {
      final Integer zipAllCount = downloadRepo.getCountZipMasterAll(prescriberMasterCi.getZip());
      if (zipAllCount > 0) {
        addZip = false;
        final ZipMasterAll zipMasterAll =
            downloadRepo.getZipMasterAll(prescriberMasterCi.getZip());
        // A missing row or an empty zip id inserts nothing, yet still returns false, so no row is
        // added for this zip.
        if (Objects.nonNull(zipMasterAll) && !StringUtils.isEmpty(zipMasterAll.getZipId())) {
          final ZipMaster zipMaster = new ZipMaster();
          zipMaster.setZipId(zipMasterAll.getZipId());
          zipMaster.setCity(zipMasterAll.getCity());
          zipMaster.setState(zipMasterAll.getState());
          zipMaster.setSrNo(String.valueOf(maxTranId));
          try {
            zipMaster.setCreatedDt(MpsDateUtil.getDate(serverTime, "yyyy-MM-dd"));
          } catch (final ParseException e) {
            logger.error(LF.format(
                "Error while parsing created date in zip master so setting current time of system.",
                TenantContext.getTenantId(), "Prescriber_Download"));
            zipMaster.setCreatedDt(serverTime);
          }
          downloadRepo.insert(zipMaster);
        }
      } else {
        addZip = true;
      }
    }
    return addZip;
  }

  /**
   * Writes one record per line and skips empty segments, such as the one before a leading
   * delimiter. Write errors are only logged, leaving the file possibly incomplete.
   */
  private void writeTempFile(final String[] prescribers, final File providerFile) {
    logger.trace(LF.format("Writing data to the temp file.", TenantContext.getTenantId(),
        "Prescriber_Download"));
    try (FileWriter fileWriter = new FileWriter(providerFile);
        BufferedWriter br = new BufferedWriter(fileWriter); PrintWriter out = new PrintWriter(br)) {
      for (final String prescriber : prescribers) {
        if (!StringUtils.isEmpty(prescriber)) {
          out.write(prescriber + "\n");
        }
      }
    } catch (final IOException e) {
      logger.error(
          LF.format("Error while creating a temp file to copy data.", TenantContext.getTenantId(),
              "Prescriber_Download"));
    }
  }


  public String getTenantId() {
    return tenantId;
  }

  public void setTenantId(final String tenantId) {
    this.tenantId = tenantId;
  }

  public String getMeditabId() {
    return meditabId;
  }

  public void setMeditabId(final String meditabId) {
    this.meditabId = meditabId;
  }

  public HieConfiguration getHieConfiguration() {
    return hieConfiguration;
  }

  public void setHieConfiguration(final HieConfiguration hieConfiguration) {
    this.hieConfiguration = hieConfiguration;
  }

}
