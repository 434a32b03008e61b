/*
 * Tests the ENGAGED_MD handler against a local S3 server process started once per class. Before
 * the client is built, the SDK is pointed at that server through system properties. The same
 * client puts three objects before each test and checks them afterwards. Each test sends a message
 * naming the three keys and a target file name, either published to a tenant topic or routed
 * directly. It then checks the copied PDF under ims-data and whether the objects remain.
 * Destination folders are deleted after each test, so one test's copy cannot satisfy another's
 * check.
 */
package com.bravefen.client.ims.engagedmd;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.IdleConnectionReaper;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.core.router.ImsMessageRouter;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.stubs.S3StubProcess;

/**
 * ENGAGED_MD messages: the signed PDF is copied from the S3 stand-in's bucket to the tenant's destination folder, and
 * its PDF, XML and JSON objects are deleted.
 */
@ExtendWith(OutputCaptureExtension.class)
class EngagedMdSignedDocumentTest extends ImsContextTest {

	/**
	 * The bucket name given to S3StubProcess when it starts, and used again for every put and
	 * existence check.
	 */
	private static final String BUCKET = "engagedmd-documents";
	/**
	 * The order is PDF, XML, JSON, matching the three path fields in message().
	 */
	private static final String[] KEYS = { "signed/42.pdf", "signed/42.xml", "signed/42.json" };

	/**
	 * Started in startS3 and destroyed in stopS3.
	 */
	private static Process s3;
	private static AmazonS3 bucket;

	@Autowired
	private ImsMessageRouter imsMessageRouter;

	@BeforeAll
	static void startS3() throws Exception {
		// This temp file is passed to the server process and then set as the SDK's region
		// override, which is where the client's region "local-1" is looked up.
		final Path regions = Files.createTempFile("s3-regions", ".xml");
		s3 = S3StubProcess.start(BUCKET, regions);
		// the AWS SDK's own settings: its region file, and taking the stand-in's self-signed key
		System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.toString());
		System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
		// Built only after both properties are set; the static access and secret keys are sent to
		// the local server.
		bucket = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(
						new BasicAWSCredentials("engagedmd-access-key", "engagedmd-secret-key")))
				.withRegion("local-1").build();
	}

	@AfterAll
	static void stopS3() {
		s3.destroy();
	}

	@BeforeEach
	void putSignedDocument() {
		// Put again before every test because a successful handling deletes all three objects.
		bucket.putObject(BUCKET, KEYS[0], "%PDF signed consent");
		bucket.putObject(BUCKET, KEYS[1], "<consent/>");
		bucket.putObject(BUCKET, KEYS[2], "{}");
	}

	@AfterEach
	void removeDestinations() throws Exception {
		// tenant2's folder is removed too, since the unconfigured-tenant test checks that it does
		// not exist.
		FileUtils.deleteDirectory(new File("ims-data/tenant1/engagedmd"));
		FileUtils.deleteDirectory(new File("ims-data/tenant2/engagedmd"));
	}

	@Test
	void aPublishedSignedDocumentLandsInTheDestinationAndLeavesTheBucket() throws Exception {
		// Going through the topic means the handler runs on a subscriber thread, so the result has
		// to be polled.
		publish(MpsEnvironments.profile() + "-tenant1", message("tenant1"));

		final Path pdf = Path.of("ims-data/tenant1/engagedmd/consent-42.pdf");
		// Waits for both the copied file and the JSON object's removal; the loop below then checks
		// all three keys.
		await().atMost(Duration.ofSeconds(20)).until(() -> Files.exists(pdf) && !bucket.doesObjectExist(BUCKET, KEYS[2]));
		assertThat(pdf).hasContent("%PDF signed consent");
		for (final String key : KEYS) {
			assertThat(bucket.doesObjectExist(BUCKET, key)).as(key).isFalse();
		}
	}

	@Test
	void aDownloadShutsItsS3ClientDown() throws Exception {
		// Counts the connection managers registered with the SDK's IdleConnectionReaper before the
		// download; a client that is never shut down would stay registered.
		final int clients = IdleConnectionReaper.getRegisteredConnectionManagers().size();
		// The direct call handles the message on this thread, so the file can be checked without
		// waiting.
		imsMessageRouter.routeMessage(message("tenant1"), ImsServices.ENGAGED_MD);

		assertThat(Path.of("ims-data/tenant1/engagedmd/consent-42.pdf")).hasContent("%PDF signed consent");
		// The same count afterwards shows the client built for this download was shut down.
		assertThat(IdleConnectionReaper.getRegisteredConnectionManagers()).hasSize(clients);
	}

	@Test
	void aTenantWithoutConfigurationIsLoggedAndNothingIsCopied(final CapturedOutput output) throws Exception {
		// tenant2 has no EngagedMD configuration; the log line carries the tenant and service in
		// brackets.
		imsMessageRouter.routeMessage(message("tenant2"), ImsServices.ENGAGED_MD);

		assertThat(output).contains("[tenant2] [ENGAGED_MD] No valid EngagedMD service configuration found.");
		assertThat(new File("ims-data/tenant2/engagedmd")).doesNotExist();
		for (final String key : KEYS) {
			assertThat(bucket.doesObjectExist(BUCKET, key)).as(key).isTrue();
		}
	}

	private static ImsMessage message(final String receiver) {
		final ImsMessage message = new ImsMessage();
		message.setReceiver(receiver);
		message.setService(ImsServices.ENGAGED_MD);
		message.setType("MpsEngagedMdData");
		// Data is a plain map holding the three object keys and the target file name; type names
		// the class it is meant as.
		message.setData(Map.of("pdfFilePath", KEYS[0], "xmlFilePath", KEYS[1], "jsonFilePath", KEYS[2],
				"newFileName", "consent-42.pdf"));
		return message;
	}
}
