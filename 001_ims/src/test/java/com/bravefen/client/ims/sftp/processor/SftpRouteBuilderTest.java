/*
 * Tests the pool configuration's SFTP routes against two local SFTP servers started once for all
 * tests. tenant1 logs in with a password and tenant2 with a private key. Each server is rooted in
 * a temporary folder seeded with files to download, and the local tenant folders are cleared
 * first. Tests wait up to CRON_AND_READ_LOCK for the scheduled routes, then check which files
 * moved where. One test also adds a third tenant's routes to check that key files stay separate.
 */
package com.bravefen.client.ims.sftp.processor;

import static java.nio.file.attribute.PosixFilePermission.OWNER_READ;
import static java.nio.file.attribute.PosixFilePermission.OWNER_WRITE;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import org.apache.camel.CamelContext;
import org.apache.camel.component.file.remote.SftpEndpoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.core.util.CamelHelperService;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.stubs.SftpServerStub;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The SFTP routes of the pool configuration, on their cron (every 2 s): tenant1 logs in to an SFTP stand-in with a
 * password, tenant2 to another with its private key.
 */
class SftpRouteBuilderTest extends ImsContextTest {

	private static final Path TENANT1 = Paths.get("ims-data/tenant1/sftp");
	private static final Path TENANT2 = Paths.get("ims-data/tenant2/sftp");
	/**
	 * This bound has to cover a wait for the next cron run plus any read-lock delay before a file
	 * is taken.
	 */
	private static final Duration CRON_AND_READ_LOCK = Duration.ofSeconds(30);

	private static Path passwordRoot;
	private static Path keyRoot;
	private static SftpServerStub passwordServer;
	private static SftpServerStub keyServer;

	@Autowired
	private CamelContext camelContext;

	@BeforeAll
	static void startServers() throws Exception {
		FileSystemUtils.deleteRecursively(TENANT1);
		FileSystemUtils.deleteRecursively(TENANT2);
		passwordRoot = Files.createTempDirectory("sftp-password");
		keyRoot = Files.createTempDirectory("sftp-key");
		// The outbox holds one file matching the download pattern and one that does not; results
		// holds a file that is moved to a backup folder instead of deleted.
		write(passwordRoot.resolve("outbox/lab.txt"), "lab result");
		write(passwordRoot.resolve("outbox/other.csv"), "not matching");
		write(passwordRoot.resolve("results/claims.txt"), "claims");
		write(keyRoot.resolve("outbox/key.txt"), "by key");
		// Both servers accept user ims; the first checks a password, the second only keys listed
		// in the authorized_keys resource.
		passwordServer = new SftpServerStub(SERVICE_MANAGER.port("sftp.password.port"), passwordRoot, "ims", "ims-sftp",
				null);
		keyServer = new SftpServerStub(SERVICE_MANAGER.port("sftp.key.port"), keyRoot, "ims", null,
				SftpServerStub.class.getResource("/sftp/authorized_keys"));
		passwordServer.start();
		keyServer.start();
	}

	@AfterAll
	static void stopServers() throws Exception {
		passwordServer.stop();
		keyServer.stop();
		FileSystemUtils.deleteRecursively(passwordRoot);
		FileSystemUtils.deleteRecursively(keyRoot);
	}

	private static Path write(final Path file, final String content) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	@Test
	void downloadsMatchingFilesThenDeletesThemOrMovesThemToTheBackupFolder() {
		// untilAsserted retries the whole block, so every assertion must hold on the same attempt.
		await().atMost(CRON_AND_READ_LOCK).untilAsserted(() -> {
			assertThat(TENANT1.resolve("received/lab.txt")).hasContent("lab result");
			assertThat(passwordRoot.resolve("outbox/lab.txt")).doesNotExist();
			assertThat(TENANT1.resolve("results/claims.txt")).hasContent("claims");
			assertThat(passwordRoot.resolve("results/backup/claims.txt")).exists();
			assertThat(passwordRoot.resolve("results/claims.txt")).doesNotExist();
		});
		// Checked after the wait: the .csv file does not match the pattern, so it stays on the
		// server and is never downloaded.
		assertThat(passwordRoot.resolve("outbox/other.csv")).exists();
		assertThat(TENANT1.resolve("received/other.csv")).doesNotExist();
	}

	@Test
	void uploadsTheSendPathAndMovesItToTheDatedBackupButNoEmptyFile() throws Exception {
		final Path upload = write(TENANT1.resolve("send/referral.txt"), "referral");
		Files.setLastModifiedTime(upload, FileTime.fromMillis(System.currentTimeMillis() - 10_000));
		final Path empty = write(TENANT1.resolve("send/empty.txt"), "");
		try {
			// The backup folder is named by the current month and year (MMyyyy), and the wait ends
			// once it exists.
			final Path backup = TENANT1.resolve("send/backup/" + MpsDateUtil.getCurrentString("MMyyyy"));
			await().atMost(CRON_AND_READ_LOCK).until(() -> Files.isDirectory(backup));
			try (Stream<Path> backups = Files.list(backup)) {
				// The uploaded file is kept under its base name plus a 14-digit timestamp, and it
				// is the only file in the backup folder.
				assertThat(backups).singleElement().satisfies(
						file -> assertThat(file.getFileName().toString()).matches("referral-\\d{14}\\.txt"));
			}
			assertThat(passwordRoot.resolve("inbox/referral.txt")).hasContent("referral");
			// The empty file is neither uploaded nor moved, so it stays in the send folder.
			assertThat(passwordRoot.resolve("inbox/empty.txt")).doesNotExist();
			assertThat(empty).exists();
		} finally {
			// The empty file is deleted here because the route leaves it behind, and it would
			// otherwise stay in the send folder.
			Files.delete(empty);
		}
	}

	@Test
	void aKeyLoginServerIsReachedWithThePrivateKeyOfTheConfiguration() {
		await().atMost(CRON_AND_READ_LOCK).untilAsserted(() -> {
			assertThat(TENANT2.resolve("received/key.txt")).hasContent("by key");
			assertThat(keyRoot.resolve("outbox/key.txt")).doesNotExist();
		});
	}

	@Test
	void aKeyLoginKeepsItsOwnKeyThatOnlyTheOwnerReadsWhenAnotherKeyConfigurationIsBuilt() throws Exception {
		// A fresh builder gets a tenant3 configuration with its own private key through
		// reflection, so adding its routes writes another key file while tenant2's routes are
		// running.
		final SftpRouteBuilder another = new SftpRouteBuilder();
		ReflectionTestUtils.setField(another, "imsServiceConfiguration", new ImsServiceConfigurations(List.of(
				new ObjectMapper().readValue("""
						{"tenantId": "tenant3", "docServerConfiguration": {"routePath": "file:ims-data/tenant3/"},
						 "serviceConfigurations": {"SFTP": {"sftpConfigs": [{"isConfigActive": true,
						  "privateKeyConnection": true, "serverIp": "127.0.0.1", "port": "22", "username": "other",
						  "privateKey": "another key", "cron": "0 0 0 1 1 ? 2099", "metadata": {},
						  "sftpDownloadConfigs": [{"downloadPath": "/other", "isDeleteFile": true,
						   "filePattern": ".txt", "receivePath": "sftp"}]}]}}}""", ImsTenant.class))));
		// Route ids combine the route type, the server IP joined to the download path by '_', and
		// the tenant.
		final String anotherRoute = CamelHelperService.constructRouteId("SFTP_DOWNLOAD", "127.0.0.1_/other", "tenant3");
		final String keyRoute = CamelHelperService.constructRouteId("SFTP_DOWNLOAD", "127.0.0.1_/outbox", "tenant2");
		camelContext.addRoutes(another);
		try {
			// a new login, as after a restart
			camelContext.stopRoute(keyRoute);
			camelContext.startRoute(keyRoute);
			write(keyRoot.resolve("outbox/after.txt"), "after another key");
			await().atMost(CRON_AND_READ_LOCK).untilAsserted(
					() -> assertThat(TENANT2.resolve("received/after.txt")).hasContent("after another key"));
			final SftpEndpoint keyLogin = (SftpEndpoint) camelContext.getRoute(keyRoute).getEndpoint();
			// The endpoint's private key file must still be tenant2's working key, readable and
			// writable only by its owner; reading POSIX permissions needs a POSIX file system.
			assertThat(Files.getPosixFilePermissions(Paths.get(keyLogin.getConfiguration().getPrivateKeyFile())))
					.containsOnly(OWNER_READ, OWNER_WRITE);
		} finally {
			// The added route is stopped and removed even on failure, so it does not stay in the
			// shared context for later tests.
			camelContext.stopRoute(anotherRoute);
			camelContext.removeRoute(anotherRoute);
		}
	}

	@Test
	void anInactiveConfigurationBuildsNoRoute() {
		// tenant1's active download configuration gets a route, while its inactive one with the
		// /inactive path must get none.
		assertThat(camelContext.getRoute(
				CamelHelperService.constructRouteId("SFTP_DOWNLOAD", "127.0.0.1_/outbox", "tenant1"))).isNotNull();
		assertThat(camelContext.getRoute(
				CamelHelperService.constructRouteId("SFTP_DOWNLOAD", "127.0.0.1_/inactive", "tenant1"))).isNull();
	}
}
