/*
 * Implements two separate Noah paths. triggerNoahExe validates a NoahData request and posts it to
 * the release client on the named workstation, returning its reply. processFiles finds the
 * tenant's NoahConfig and makes sure its folders exist. It then writes each received file into the
 * file folder and, if an xml was written, passes the xml and image paths to a database procedure,
 * logging errors rather than throwing them.
 */
package com.bravefen.client.ims.noah.service.impl;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.NoahConfig;
import com.bravefen.bo.ims.imsnoah.NoahData;
import com.bravefen.bo.ims.imsnoah.NoahFileData;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.noah.exception.NoahException;
import com.bravefen.client.ims.noah.repository.NoahDataTrackingRepo;
import com.bravefen.client.ims.noah.service.NoahService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.MpsFileUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class NoahServiceImpl implements NoahService {

    private static final Logger log = LoggerFactory.getLogger(NoahServiceImpl.class);

    @Autowired
    private NoahDataTrackingRepo noahRepo;

    /**
     * Release client port on the workstation, 8586 when the property is absent; it is trimmed
     * before use in the URL.
     */
    @Value("${release-client.port:8586}")
    private String releaseClientPort;

    @Autowired
    private ImsServiceConfigurations imsServiceConfig;

    /**
     * Returns the first tenant configured for the Noah files service whose meditab id equals the
     * argument. A null meditabId, a missing tenant or any lookup error all end in one
     * NoahException that wraps the inner message.
     */
    @Override
    public ImsTenant getTenantByMeditabId(String meditabId) throws NoahException {
        try {
            List<ImsTenant> imsTenants = imsServiceConfig.getServiceConfigurations(ImsServices.NOAH_FILES, NoahConfig.class.getName());
            Optional<ImsTenant> tenantOpt = imsTenants.stream().filter(tenant -> meditabId.equals(tenant.getMeditabId())).findFirst();

            if (!tenantOpt.isPresent()) {
                log.error("Unable to find tenant for given meditab id :" + meditabId);
                throw new NoahException("Unable to find tenant for given meditab id :" + meditabId);
            }
            return tenantOpt.get();
        } catch (Exception e) {
            throw new NoahException("Error while fetching tenant object for noah service : " + e.getMessage());
        }

    }

    /**
     * Checks the object, workstation ip, noah path, xml data and besp id in that order, and throws
     * NoahException at the first blank one before any network call.
     */
    @Override
    public String triggerNoahExe(NoahData noahData) throws NoahException {

        if (ObjectUtils.isEmpty(noahData)) {
            log.error("Cannot trigger workstation to trigger noah exe because of blank object");
            throw new NoahException("Cannot trigger workstation to trigger noah exe because of blank object");
        }

        if (StringUtils.isBlank(noahData.getWorkStationIp())) {
            log.error("Cannot trigger workstation to trigger noah exe because of blank ip");
            throw new NoahException("Cannot trigger workstation to trigger noah exe because of blank ip");
        }

        if (StringUtils.isBlank(noahData.getNoahPath())) {
            log.error("Cannot insert noah trigger record because of blank noah exe path");
            throw new NoahException("Cannot insert noah trigger record because of blank noah exe path");
        }
        if (StringUtils.isBlank(noahData.getXmlData())) {
            log.error("Cannot insert noah trigger record because of blank xml data");
            throw new NoahException("Cannot insert noah trigger record because of blank xml data");
        }
        if (StringUtils.isBlank(noahData.getBespId())) {
            log.error("Cannot insert noah trigger record because of blank besp id");
            throw new NoahException("Cannot insert noah trigger record because of blank besp id");
        }


        try {
            log.info("triggering noah exe making rest call to : http://" + noahData.getWorkStationIp().trim() + ":" + releaseClientPort.trim() + "/ims/noah/trigger");
            return MpsUtil.Rest.postForEntityObject("http://" + noahData.getWorkStationIp().trim() + ":" + releaseClientPort.trim() + "/ims/noah/trigger", new HashMap<>(), noahData, String.class);
        } catch (Exception e) {
            log.error("Error while calling release client :" + noahData.getWorkStationIp() + " for triggering noah exe :" + e.getMessage());
            e.printStackTrace();
            throw new NoahException("Error while calling release client :" + noahData.getWorkStationIp() + " for triggering noah exe :" + e.getMessage());
        }


    }

    /**
     * Passes the saved xml and image paths plus the backup and error folders to the repository
     * procedure; errors are only logged, so processFiles still completes.
     */
    public void callDbProcedureForFilesDownloaded(String xmlPath, String imagePath, String backupPath, String errorPath) {
        try {
            log.info("calling noah procedure for tenant context :" + TenantContext.getTenantId());
            noahRepo.callNoahProcedure(xmlPath, imagePath, backupPath, errorPath);
        } catch (Exception e) {
            log.error("Error while passing files to db procedure files :" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Asks MpsFileUtil to move files from the tenant's file folder to its backup folder; an
     * IOException is logged and not rethrown.
     */
    public void moveFilesToBackupFolder(NoahConfig noahConfig) {
        try {
            log.info("moving noah files to backup path :" + noahConfig.getBackupPath());
            MpsFileUtil.moveFiles(noahConfig.getFilesPath(), noahConfig.getBackupPath());
        } catch (IOException e) {
            log.error("Error while moving xml and image files to :" + noahConfig.getBackupPath() + " error msg :" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Deletes from the file folder only the names listed in the request; a null or empty file list
     * skips the call.
     */
    public void deleteDownloadedFiles(NoahConfig noahConfig, NoahData noahData) {
        log.info("deleting all the files xml and png files fetched for noah trigger id ");

        if (!ObjectUtils.isEmpty(noahData.getFilesData())) {
            MpsFileUtil.deleteFiles(noahConfig.getFilesPath(), noahData.getFilesData().stream().map(NoahFileData::getFileName).collect(Collectors.toList()));
        }
    }

    /**
     * Creates any of the file, backup and error folders, with missing parents, that do not yet
     * exist; on an exception it logs all three paths.
     */
    void createNoahPaths(NoahConfig noahConfig) {

        try {
            File noahFilesDir = new File(noahConfig.getFilesPath());
            File backupDir = new File(noahConfig.getBackupPath());
            File errorDir = new File(noahConfig.getErrorPath());

            if (!noahFilesDir.exists()) {
                noahFilesDir.mkdirs();
            }

            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            if (!errorDir.exists()) {
                errorDir.mkdirs();
            }
        } catch (Exception e) {
            log.info("noahfilespath :" + noahConfig.getFilesPath());
            log.info("noahBackuppath :" + noahConfig.getBackupPath());
            log.info("noahErrorpath :" + noahConfig.getErrorPath());

            log.error("Error while making one of the xml/imag/backup/error directory error :" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Resolves the tenant again from the meditab id rather than reading TenantContext, and catches
     * every exception so that none reaches the caller.
     */
    @Override
    public void processFiles(NoahData noahData) {

        try {
            // The cast fails for a tenant whose service configuration is not a NoahConfig, and
            // that error lands in the outer catch.
            NoahConfig noahConfig = (NoahConfig) getTenantByMeditabId(noahData.getMeditabId()).getServiceConfiguration();

            createNoahPaths(noahConfig);

            String imagePath = "";
            String xmlPath = "";

            // A null file list throws here and is caught by the outer catch, so no procedure call
            // happens.
            for (NoahFileData fileData : noahData.getFilesData()) {
                try {
                    String filePath = noahConfig.getFilesPath() + File.separator + fileData.getFileName();

                    // Skips names that climb out of the file folder. For folder /data/noah, a name
                    // of ../x.xml normalises to /data/x.xml and is skipped, and an empty name
                    // resolves to the folder itself and is skipped too.
                    if (!isInsideFolder(noahConfig.getFilesPath(), filePath)) {
                        log.error("Skipping noah file with invalid name :" + fileData.getFileName());
                        continue;
                    }

                    Files.write(Paths.get(filePath), fileData.getBytesData());

                    // The extension test is case sensitive, so scan.PNG is written but not picked
                    // up; when several files share an extension, the last one in the list wins.
                    if (FilenameUtils.getExtension(fileData.getFileName()).equals("png")) {
                        imagePath = filePath;
                    }
                    if (FilenameUtils.getExtension(fileData.getFileName()).equals("xml")) {
                        xmlPath = filePath;
                    }
                } catch (IOException e) {
                    // A failed write affects only that file, whose path is not recorded; the loop
                    // goes on with the next file.
                    log.error("Error while saving noah file :" + fileData.getFileName() + " error msg : " + e.getMessage());
                    e.printStackTrace();
                }
            }


            // The procedure runs only when an xml file was saved; the image path may still be an
            // empty string.
            if (StringUtils.isNotBlank(xmlPath)) {
                callDbProcedureForFilesDownloaded(xmlPath, imagePath, noahConfig.getBackupPath(), noahConfig.getErrorPath());
            } else {
                log.info("Unable to call procedure because of empty xml file path.");
            }

            log.info("noah file process has been completed.");

        } catch (Exception e) {
            log.error("Error occured in the process for noah files for tenant :" + TenantContext.getTenantId() + " error :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True only when the normalised absolute target lies strictly below the folder; relative paths
     * are resolved against the working directory first.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }


}
