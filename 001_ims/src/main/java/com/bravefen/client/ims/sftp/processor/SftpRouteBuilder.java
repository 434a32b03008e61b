/*
 * Builds Apache Camel routes that move files between SFTP servers and endpoints formed from each
 * tenant's route path. configure reads every tenant with an SFTP service configuration. For each
 * active server entry it replaces the password or private key with the result of HelperService.pd
 * and widens the global JSch algorithm lists. It then hands the entry to the upload and download
 * builders, which each define one cron-driven route per upload or download entry. The retry policy
 * for connection failures is declared before any route, so it covers the routes built here.
 */
package com.bravefen.client.ims.sftp.processor;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.SftpConfig;
import com.bravefen.bo.ims.config.SftpDownloadConfig;
import com.bravefen.bo.ims.config.SftpMainConfig;
import com.bravefen.bo.ims.config.SftpUploadConfig;
import com.bravefen.client.ims.core.util.CamelHelperService;
import com.bravefen.client.ims.core.util.HelperService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.PwdException;
import com.bravefen.core.util.LF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Camel calls configure when this builder is added to the context, so the routes reflect the
 * tenant configurations read at that moment.
 */
@Service
public class SftpRouteBuilder extends RouteBuilder {

	private static final Logger logger = LoggerFactory.getLogger(SftpRouteBuilder.class);
	/**
	 * Serves both as the log context tag and as the route id prefix for upload routes, so changing
	 * it changes those route ids.
	 */
	private static final String SFTP_UPLOAD = "SFTP_UPLOAD";
	private static final String SFTP_DOWNLOAD = "SFTP_DOWNLOAD";
	/**
	 * Key in the server entry's metadata whose value overrides the stepwise URI option; when it is
	 * absent, both route kinds use true.
	 */
	private static final String STEPWISE = "stepwise";
	private static final String DELAY = "delay";

	/**
	 * Source of tenant records, queried only in configure.
	 */
	@Autowired
	private ImsServiceConfigurations imsServiceConfiguration;

	@Override
	public void configure() throws Exception {
		try {
			logger.trace(LF.format("Fetching ImsTenants for Sftp Service"));
			// Getting all tenants those are ready for SFTP
			List<ImsTenant> imsTenants = imsServiceConfiguration.getServiceConfigurations(ImsServices.SFTP,
					SftpMainConfig.class.getName());

			if (!CollectionUtils.isEmpty(imsTenants)) {
				// Retries without limit (-1) on connection or JSch failures, waiting 5000 ms first
				// and doubling each time: 5 s, 10 s, 20 s, 40 s and so on. It sits inside the
				// tenant check, so with no tenants neither the policy nor any route is defined.
				onException(ConnectException.class, JSchException.class).maximumRedeliveries(-1).redeliveryDelay(5000)
						.backOffMultiplier(2).useExponentialBackOff().retryAttemptedLogLevel(LoggingLevel.INFO);

				// for each tenants
				for (ImsTenant imsTenant : imsTenants) {
					String tenantId = imsTenant.getTenantId();
					logger.trace(LF.format("Fetching sftp Service Configuration", tenantId));
					// The cast relies on the configuration having been loaded as SftpMainConfig,
					// the class name passed to the query above; a null configuration is skipped.
					SftpMainConfig sftpMainConfig = (SftpMainConfig) imsTenant.getServiceConfiguration();

					// if there is sftp configurations
					if (null != sftpMainConfig) {
						// Start process sftp
						processSftpConfigs(sftpMainConfig.getSftpConfigs(), tenantId,
								imsTenant.getDocServerConfiguration().getRoutePath());
					}
				}
			}

		} catch (IllegalArgumentException | ClassNotFoundException e1) {
			// Only these two exception types are caught, so configure returns normally with no
			// SFTP routes when the lookup fails this way; other exceptions propagate.
			logger.error(LF.format(e1.getMessage()), e1);
		}
	}

	/**
	 * Walks one tenant's server entries. Each active entry has its credential replaced, then its
	 * upload routes are defined before its download routes; inactive entries are only logged.
	 */
	private void processSftpConfigs(final List<SftpConfig> sftpConfigs, final String tenantId,
			final String routePath) {
		if (!CollectionUtils.isEmpty(sftpConfigs)) {
			// For each sftp config
			for (SftpConfig sftpConfig : sftpConfigs) {
				// if active for the sftp config
				if (sftpConfig.getIsConfigActive()) {
					try {
						// decrypt password or private key
						if (!sftpConfig.isPrivateKeyConnection()) {
							// The credential is overwritten on the config object itself, so the
							// URL builders below read the replaced value. A PwdException skips
							// this entry's routes, and the loop continues with the next entry.
							sftpConfig.setPassword(HelperService.pd(sftpConfig.getPassword()));
						} else {
							sftpConfig.setPrivateKey(HelperService.pd(sftpConfig.getPrivateKey()));
						}

						logger.info(LF.format("Updating JSCH Config map with the older patch algorithm"));
						// JSch.setConfig is static, so this changes the algorithm lists for every
						// JSch session in the process. It runs once per active entry, but
						// appendJSCHConfig leaves a key untouched once its list is already
						// present.
						updateJSCHConfigMap();
						logger.info(LF.format("Successfully Updated JSCH Config map with the older patch algorithm"));

						// Setting Port
						String serverPort = null != sftpConfig.getPort() ? sftpConfig.getPort() : "22";
						List<SftpUploadConfig> sftpUploadConfigs = sftpConfig.getSftpUploadConfigs();
						List<SftpDownloadConfig> sftpDownloadConfigs = sftpConfig.getSftpDownloadConfigs();

						// if there is upload configuration
						if (!CollectionUtils.isEmpty(sftpUploadConfigs))
							sftpUploadService(sftpUploadConfigs, sftpConfig, serverPort, tenantId, routePath);

						// if there is download configuration
						if (!CollectionUtils.isEmpty(sftpDownloadConfigs))
							sftpDownloadService(sftpDownloadConfigs, sftpConfig, serverPort, tenantId, routePath);

					} catch (PwdException e) {
						logger.error(LF.vital("Unable to decrypt password in SFTP service.", tenantId));
						logger.trace(LF.format(e.getMessage(), tenantId), e);

					}

				} else {
					log.info(LF.format("Unable to process for Host " + sftpConfig.getServerIp()
							+ " because it is disabled.", tenantId, ImsServices.SFTP.getName()));
				}
			}
		}

	}

	/**
	 * Applying older JSCH algorithm without removing the latest one.
	 */
	private void updateJSCHConfigMap() {
		appendJSCHConfig("kex",
				"ecdh-sha2-nistp256,ecdh-sha2-nistp384,ecdh-sha2-nistp521,diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha256,diffie-hellman-group-exchange-sha1,diffie-hellman-group1-sha1");
		appendJSCHConfig("server_host_key",
				"rsa-sha2-256,rsa-sha2-512,ssh-rsa,ssh-dss,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521");
		appendJSCHConfig("cipher.s2c",
				"aes128-ctr,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,aes192-ctr,aes192-cbc,aes256-ctr,aes256-cbc");
		appendJSCHConfig("cipher.c2s",
				"aes128-ctr,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,aes192-ctr,aes192-cbc,aes256-ctr,aes256-cbc");
		appendJSCHConfig("mac.s2c", "hmac-md5,hmac-sha1,hmac-sha2-256,hmac-sha1-96,hmac-md5-96");
		appendJSCHConfig("mac.c2s", "hmac-md5,hmac-sha1,hmac-sha2-256,hmac-sha1-96,hmac-md5-96");
		appendJSCHConfig("PubkeyAcceptedKeyTypes",
				"rsa-sha2-256,rsa-sha2-512,ssh-rsa,ssh-dss,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521");
		appendJSCHConfig("CheckCiphers",
				"aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,arcfour,arcfour128,arcfour256");
		appendJSCHConfig("CheckMacs", "ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521");
	}

	/**
	 * Appends new value to the existing config if not already present.
	 *
	 * @param key   The JSCH config key
	 * @param newValue New comma-separated values to append
	 */
	private void appendJSCHConfig(String key, String newValue) {
		// Example: an existing value "a,b" with new value "c,d" becomes "a,b,c,d", and a second
		// call finds "c,d" inside and writes nothing. The check treats the whole list as one
		// substring, so if only some of its names already appear, the full list is appended and
		// those names repeat.
		String existingValue = JSch.getConfig(key);
		if (existingValue == null || existingValue.isEmpty()) {
			JSch.setConfig(key, newValue);
		} else {
			if (!existingValue.contains(newValue)) {
				JSch.setConfig(key, existingValue + "," + newValue);
			}
		}
	}


	/**
	 * Any exception ends the loop, so later download entries of the same server get no route; the
	 * exception is logged, not rethrown.
	 */
	private void sftpDownloadService(final List<SftpDownloadConfig> sftpDownloadConfigs, final SftpConfig sftpConfig,
			final String port, final String tenantId, final String routePath) {

		try {
			// For each sftp download config
			for (SftpDownloadConfig sftpDownloadConfig : sftpDownloadConfigs) {
				String connectionUrl;
				String downloadPath = sftpDownloadConfig.getDownloadPath();
				// After a successful download, the remote file is either deleted or moved into a
				// backup folder under the download path; for example, a download path of /in gives
				// move=/in/backup.
				String movePath;

				// delete the file after download
				if (sftpDownloadConfig.getIsDeleteFile())
					movePath = "delete=true";
				else
					movePath = "move=" + sftpDownloadConfig.getDownloadPath() + "/backup";

				// create connection to use private key
				if (sftpConfig.isPrivateKeyConnection()) {
					// Each download entry writes its own temporary key file, even when several
					// entries share one server.
					File file = createPrivateFile(sftpConfig.getPrivateKey().getBytes());
					logger.info(LF.format("Creating connection URL with private key for sftp download configuration",
							tenantId, SFTP_DOWNLOAD));
					// RAW(...) makes Camel take the username and password literally instead of
					// URL-decoding them. The include regex is .*\ followed by the file pattern, so
					// a pattern of .csv yields .*\.csv, which matches any name ending in .csv.
					// readLock=changed waits until a remote file stops changing. The URI ends with
					// stepwise= so that the value can be appended in from below.
					connectionUrl = "sftp://@" + sftpConfig.getServerIp() + ":" + port + downloadPath + "?username=RAW("
							+ sftpConfig.getUsername() + ")&privateKeyFile=" + file.getAbsolutePath() + "&include=.*\\"
							+ sftpDownloadConfig.getFilePattern() + "&autoCreate=true&readLock=changed&" + movePath
							+ "&useUserKnownHostsFile=false&ignoreFileNotFoundOrPermissionError=true&stepwise=";
					// Create connection for password
				} else {
					logger.info(LF.format("Creating connection URL with password for sftp download configuration",
							tenantId, SFTP_DOWNLOAD));
					connectionUrl = "sftp://@" + sftpConfig.getServerIp() + ":" + port + downloadPath + "?username=RAW("
							+ sftpConfig.getUsername() + ")&password=RAW(" + sftpConfig.getPassword() + ")&include=.*\\"
							+ sftpDownloadConfig.getFilePattern() + "&autoCreate=true&readLock=changed&" + movePath
							+ "&useUserKnownHostsFile=false&ignoreFileNotFoundOrPermissionError=true&stepwise=";
				}
				// The entry's cron drives polling, so all routes of one server entry share a
				// schedule. Files land at the route path plus the receive path, with folders
				// created as needed.
				logger.info(LF.format("Route started for each sftp download configuration", tenantId, SFTP_DOWNLOAD));
				// Download from SFTP server and upload to Document server
				from(connectionUrl + (Objects.nonNull(sftpConfig.getMetadata().get(STEPWISE))
						? sftpConfig.getMetadata().get(STEPWISE)
						: "true") + "&scheduler=quartz2&scheduler.cron=" + sftpConfig.getCron())
								.routeId(CamelHelperService.constructRouteId(SFTP_DOWNLOAD,
										sftpConfig.getServerIp() + "_" + downloadPath, tenantId))
								.log(LF.format("Reading file ${file:name}", tenantId, SFTP_DOWNLOAD))
								.to(routePath + sftpDownloadConfig.getReceivePath() + "?autoCreate=true")
								.log(LF.format("Downloading completed for file: ${file:name}", tenantId,
										SFTP_DOWNLOAD));
			}
		} catch (Exception e) {
			logger.error(LF.format(e.getMessage(), tenantId, SFTP_DOWNLOAD), e);
		}
	}

	/**
	 * As with downloads, any exception stops the remaining upload entries of this server and is
	 * only logged.
	 */
	private void sftpUploadService(final List<SftpUploadConfig> sftpUploadConfigs, final SftpConfig sftpConfig,
			final String port, final String tenantId, final String routePath) {

		try {
			// for each sftp upload configuration
			for (SftpUploadConfig sftpUploadConfig : sftpUploadConfigs) {
				String connectionUrl;
				// The route polls the route path plus the send path for matching names, oldest
				// modified first. readLock=changed waits for a file to stop changing, checking
				// every readLock-metadata milliseconds (default 3000) for up to 30000 ms. On
				// success the file moves to backupPath/MMyyyy/name-yyyyMMddHHmmss.ext, so
				// report.csv becomes report-<timestamp>.csv in that month's folder; on failure it
				// moves to the error path.
				String sendPath = sftpUploadConfig.getSendPath();

				logger.info(LF.format("Route started for each sftp upload configuration", tenantId, SFTP_UPLOAD));

				// create connection to use private key
				if (sftpConfig.isPrivateKeyConnection()) {
					// A fresh key file is written for every upload entry.
					File file = createPrivateFile(sftpConfig.getPrivateKey().getBytes());
					logger.info(LF.format("Creating connection URL with private key for sftp upload configuration",
							tenantId, SFTP_UPLOAD));
					// This URI is the producer side of the route. It ends with stepwise= so that
					// the metadata value, or true, can be appended where the route sends to it.
					connectionUrl = "sftp://@" + sftpConfig.getServerIp() + ":" + port + sftpUploadConfig.getUploadPath()
							+ "?username=RAW(" + sftpConfig.getUsername() + ")&privateKeyFile=" + file.getAbsolutePath()
							+ "&autoCreate=true&useUserKnownHostsFile=false&stepwise=";
				} else {
					// Create connection for password
					logger.info(LF.format("Creating connection URL with password for sftp upload configuration",
							tenantId, SFTP_UPLOAD));
					// The username and password are wrapped in RAW(...) for the same literal
					// handling as in download URIs.
					connectionUrl = "sftp://@" + sftpConfig.getServerIp() + ":" + port + sftpUploadConfig.getUploadPath()
							+ "?username=RAW(" + sftpConfig.getUsername() + ")&password=RAW(" + sftpConfig.getPassword()
							+ ")&autoCreate=true&useUserKnownHostsFile=false&stepwise=";
				}

				// Route for reading file from document server and upload to SFTP server
				from(routePath + sendPath + "?include=.*\\" + sftpUploadConfig.getFilePattern() + "&moveFailed="
						+ sftpUploadConfig.getErrorPath() + "&move=" + sftpUploadConfig.getBackupPath()
						+ File.separator + "${date:now:MMyyyy}" + File.separator
						+ "${file:name.noext}-${date:now:yyyyMMddHHmmss}.${file:ext}"
						+ "&autoCreate=true&readLock=changed&readLockTimeout=30000&readLockCheckInterval="
						+ (Objects.nonNull(sftpUploadConfig.getMetadata().get("readLock"))
								? sftpUploadConfig.getMetadata().get("readLock")
								: "3000")
						+ "&sortBy=file:modified&scheduler=quartz2&scheduler.cron=" + sftpConfig.getCron())
								.routeId(CamelHelperService.constructRouteId(SFTP_UPLOAD,
										sftpConfig.getServerIp() + "_" + sendPath, tenantId))
								.log(LF.format("Reading file ${file:name}", tenantId, SFTP_UPLOAD)).filter()
								.simple("${file:size}> 0")
								.to(connectionUrl + (Objects.nonNull(sftpConfig.getMetadata().get(STEPWISE))
										? sftpConfig.getMetadata().get(STEPWISE)
										: "true"))
								.log(LF.format("Uploading completed for  file: ${file:name}.", tenantId, SFTP_UPLOAD));
			}
		} catch (Exception e) {
			logger.error(LF.format(e.getMessage(), tenantId, SFTP_UPLOAD), e);
		}
	}

	/**
	 * The key bytes come from getBytes, which uses the platform default charset. The file is
	 * returned so that its absolute path can go into the endpoint URI, and the stream is closed
	 * even if the write fails.
	 */
	private File createPrivateFile(final byte[] bytes) throws IOException {
		// a file of its own for each connection, that only the owner reads, removed when the program ends
		File file = Files.createTempFile("sftp_privateKey", ".txt").toFile();
		file.deleteOnExit();

		try (FileOutputStream fileOutput = new FileOutputStream(file)) {
			fileOutput.write(bytes);
		}

		return file;
	}
}
