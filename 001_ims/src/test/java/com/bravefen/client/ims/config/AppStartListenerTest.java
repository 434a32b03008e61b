package com.bravefen.client.ims.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ConfigurableApplicationContext;

import com.bravefen.bo.common.release.autoUpdate.ApplicationUpdateData;
import com.bravefen.client.ims.BehindLicenceCheck;
import com.bravefen.client.ims.ChildRun;
import com.bravefen.client.ims.ImsClientApplication;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.core.config.PubSubConnection;
import com.bravefen.core.util.MpsUtil;
import com.bravefen.stubs.ServiceManagerStub.Received;
import com.bravefen.stubs.ServiceManagerStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.pubsub.v1.ProjectSubscriptionName;
import com.google.pubsub.v1.PubsubMessage;

/**
 * What the program does once it is ready: the check of each tenant's database, then the reports of the start. Each
 * test leaves its files in the working directory and publishes the ready event again, as a start does.
 */
class AppStartListenerTest extends ImsContextTest {

	@Autowired
	private ConfigurableApplicationContext context;
	@Autowired
	private ImsClientEnvironment env;
	@Autowired
	private PubSubConnection pubSub;
	@Autowired
	@Qualifier("imsTenantsMeditabId")
	private Map<String, String> imsTenantsMeditabId;

	/**
	 * The start is expected to read the serialized ApplicationUpdateData written here, report it
	 * and delete the file.
	 */
	private final File updateFile = new File(GlobalVariables.currentDirectory, "ApplicationUpdateData.ser");
	/**
	 * Holds a lab setup file id as plain text, for example lab-7.
	 */
	private final File labSetupFile = new File(GlobalVariables.currentDirectory, "LabSetupData.ser");

	/**
	 * Runs after every test, pass or fail, so a file left by a failed start is not read by the
	 * next test's start; delete() just returns false when the file is already gone.
	 */
	@AfterEach
	void removeFiles() {
		updateFile.delete();
		labSetupFile.delete();
	}

	/** Publishes the ready event and returns what the service manager was sent meanwhile. */
	private List<Received> start() {
		// The mark is taken before publishing, so the slice below holds only the requests recorded
		// between this line and the return of publishEvent.
		final int mark = SERVICE_MANAGER.getReceived().size();
		context.publishEvent(new ApplicationReadyEvent(new SpringApplication(ImsClientApplication.class),
				new String[0], context, Duration.ZERO));
		return new ArrayList<>(SERVICE_MANAGER.getReceived().subList(mark, SERVICE_MANAGER.getReceived().size()));
	}

	/** The value at a Firebase path, once it satisfies the condition. */
	private static JsonNode firebase(final String path, final Predicate<JsonNode> until) {
		// The JSON at the path is read again on each poll until the predicate holds; a value that
		// never matches makes Awaitility time out and fails the test.
		return await().until(() -> new ObjectMapper().readTree(FIREBASE.read(path)), until);
	}

	@Test
	void startChecksEachTenantsOwnDatabaseThenPublishesTheRestartAndReportsTheVersion() throws Exception {
		// The two databases hold different ids (M1001, M1002): the reports that follow the check show that each
		// tenant read its own.
		assertThat(imsTenantsMeditabId).containsExactly(Map.entry("tenant1", "M1001"), Map.entry("tenant2", "M1002"));
		// The subscriber is started and awaited running before start() is called, so its receiver
		// is already active when the stats message is published during the event.
		final BlockingQueue<PubsubMessage> stats = new LinkedBlockingQueue<>();
		final Subscriber subscriber = pubSub.connect(Subscriber.newBuilder(
				ProjectSubscriptionName.of(pubSub.getProjectId(), env.getMonitorMachineTopic()),
				(MessageReceiver) (message, reply) -> {
					stats.add(message);
					reply.ack();
				})).build();
		subscriber.startAsync().awaitRunning();
		try {
			final List<Received> sent = start();

			assertThat(sent).anySatisfy(request -> {
				assertThat(request.path).isEqualTo("/admin/mpsArtifact/version");
				assertThat(request.query).contains("mpsArtifact=IMS_SERVICE_CLIENT", "version=1.0.0",
						"tenantPoolId=pool-1");
			});
			// poll waits up to ten seconds and returns null on timeout, which the next assertion
			// turns into a failure.
			final PubsubMessage message = stats.poll(10, TimeUnit.SECONDS);
			assertThat(message).isNotNull();
			assertThat(message.getAttributesMap()).containsEntry("type", "MonitorStats").containsEntry("tenantId",
					"pool-1");
			final JsonNode monitorStats = new ObjectMapper().readTree(message.getData().toStringUtf8());
			assertThat(monitorStats.get("appRestartStatus").asText()).isEqualTo("SUCCESS");
			// The MAC address is expected as hexadecimal pairs joined by hyphens, for example
			// 00-1A-2B.
			assertThat(monitorStats.get("macAddress").asText()).matches("\\p{XDigit}{2}(-\\p{XDigit}{2})+");
			assertThat(monitorStats.get("totalMemory").asLong()).isPositive();
		} finally {
			// Stopped in finally, so a failed assertion does not leave the subscriber's threads
			// running in the shared context.
			subscriber.stopAsync().awaitTerminated();
		}
	}

	/**
	 * Two cases. A saved version equal to the running 1.0.0, the version the first test sees
	 * reported, is expected as COMPLETED; an older 0.9.0 is expected as ABORTED.
	 */
	@ParameterizedTest
	@CsvSource({ "1.0.0, COMPLETED", "0.9.0, ABORTED" })
	void savedUpdateIsReportedWithItsOutcomeOnceAndItsFileDeleted(final String version, final String status)
			throws Exception {
		final ApplicationUpdateData update = new ApplicationUpdateData();
		update.setVersion(version);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(updateFile))) {
			out.writeObject(update);
		}

		final List<Received> sent = start();

		assertThat(updateFile).doesNotExist();
		// singleElement requires exactly one update-detail request during this start, so both a
		// duplicate report and a missing report fail the test.
		assertThat(sent).filteredOn(request -> request.path.endsWith("/tenantPool/pool-1/update-detail"))
				.singleElement().satisfies(request -> assertThat(request.body)
						.contains("\"version\":\"" + version + "\"", "\"updateStatus\":\"" + status + "\""));
		final Predicate<JsonNode> logged = entry -> version.equals(entry.path("version").asText())
				&& status.equals(entry.path("updateStatus").asText());
		// The Firebase log is a collection of entries. It is polled until any entry carries both
		// the version and the status, since the write may land after start() returns.
		assertThat(firebase("application-update/pool-1",
				log -> StreamSupport.stream(log.spliterator(), false).anyMatch(logged))).anyMatch(logged);
	}

	@Test
	void savedLabSetupIsFetchedFlaggedRestartedWrittenToFirebaseAndSavedAgain() throws Exception {
		MpsUtil.Rest.post(env.getManagerServiceUri() + "/lab-setup/save", Map.of(),
				Map.of("fileId", "lab-7", "isTenantPoolRestarted", false));
		Files.writeString(labSetupFile.toPath(), "lab-7");

		final List<Received> sent = start();

		assertThat(labSetupFile).doesNotExist();
		// containsSubsequence checks order only: the detail is fetched before it is saved again,
		// and other requests may lie between the two.
		assertThat(sent).extracting(request -> request.method + " " + request.path).containsSubsequence(
				"GET /service-manager/lab-setup/getLabSetupDetail/lab-7", "POST /service-manager/lab-setup/save");
		assertThat(sent).filteredOn(request -> request.path.endsWith("/lab-setup/save")).singleElement()
				.satisfies(request -> assertThat(request.body).contains("\"isTenantPoolRestarted\":true"));
		// Polled until the flag turns true, then compared with the whole expected object, so no
		// other field may differ.
		assertThat(firebase("lab-setup/lab-7", value -> value.path("isTenantPoolRestarted").asBoolean()))
				.isEqualTo(new ObjectMapper().readTree("{\"fileId\":\"lab-7\",\"isTenantPoolRestarted\":true}"));
	}

	@Test
	void tenantDatabaseHoldingAnotherMeditabIdEndsTheStartWith666() throws Exception {
		// A service manager of its own, so that the child's listeners get other free ports than this context's.
		final ServiceManagerStub serviceManager = new ServiceManagerStub(0);
		serviceManager.start();
		final ChildRun run;
		try {
			// tenant2 is given M9999 while the pool configures M1002 for it, so the check at start
			// finds a mismatch; tenant1 keeps its matching id. Port 0 lets the child bind free
			// ports.
			run = ChildRun.run(Map.of("MPS_PRODUCT_KEY", "pool-1", "IS_PUBSUB_ENABLED", "false"),
					BehindLicenceCheck.class.getName(), "tenant1=M1001", "tenant2=M9999", "--server.port=0",
					"--sms.socketio.port=0",
					"--mps.service.manager.uri=http://localhost:" + serviceManager.getPort() + "/service-manager",
					"--mps.messaging.service.uri=http://localhost:" + serviceManager.getPort() + "/messaging");
		} finally {
			serviceManager.stop();
		}

		// The absence of the version-report log line shows that the start stopped before the
		// reports.
		assertThat(run.output)
				.contains("[tenant2] Meditab Id (M9999) of tenant database is not same as meditab Id(M1002)")
				.doesNotContain("Making call to the service manager to set the version");
		// A process exit status keeps only its low eight bits, so 666 is seen as 666 & 0xFF, which
		// is 154.
		assertThat(run.exitCode).isEqualTo(666 & 0xFF);
	}
}
