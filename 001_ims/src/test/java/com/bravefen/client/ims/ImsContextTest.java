package com.bravefen.client.ims;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.mockito.Answers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.config.AuthenticateApplication;
import com.bravefen.core.publish.AbstractMpsPublisher;
import com.bravefen.core.publish.publishers.MpsPublisher;
import com.bravefen.stubs.FirebaseServerStandIn;
import com.bravefen.stubs.GenomicsLabStub;
import com.bravefen.stubs.ServiceManagerStub;
import com.bravefen.stubs.hie.MeditabServerStub;
import com.bravefen.stubs.pubsub.PubSubStub;

/**
 * Base of the tests that run the program's context behind the licence check: the authenticateApplication bean is
 * replaced, so its constructor never runs (its machine lookups, which MachineHealthImpl uses, stay real); everything
 * else is the program's own wiring, against the stand-ins.
 * One service-manager stand-in serves every test class, so that Spring can reuse one context.
 */
@SpringBootTest(classes = ImsClientApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(LocalCloudStorage.class)
public abstract class ImsContextTest {

	protected static final ServiceManagerStub SERVICE_MANAGER = startServiceManager();
	protected static final PubSubStub PUB_SUB = startPubSub();

	/** The HIE jobs' SOAP server; the pool configuration points at its port and gives their timers a cron that waits. */
	protected static final MeditabServerStub HIE_SERVER = startHieServer();

	/** The port of the Socket.IO server of the SMS clients. */
	protected static final int SMS_SOCKET_IO_PORT = freePort();

	/** The Firebase stand-in (firebase-server, installed in stubs/firebase by the build). */
	protected static final FirebaseServerStandIn FIREBASE = startFirebase();

	static {
		// Each tenant's practice database holds the meditab id that the pool configures for it: the start checks it.
		try {
			BehindLicenceCheck.setMeditabId("tenant1", "M1001");
			BehindLicenceCheck.setMeditabId("tenant2", "M1002");
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected static final GenomicsLabStub GENOMICS_LAB = startGenomicsLab();

	@MockBean(name = "authenticateApplication", answer = Answers.CALLS_REAL_METHODS)
	private AuthenticateApplication authenticateApplication;

	@Autowired
	private MpsPublisher mpsPublisher;

	/** Publishes the message to the topic with the program's publisher, as central does; returns the message id. */
	protected String publish(final String topic, final ImsMessage message) throws Exception {
		final CompletableFuture<String> messageId = new CompletableFuture<>();
		mpsPublisher.publishClient(ImsMessage.class, message, topic, message.getReceiver(), "IMS client",
				new AbstractMpsPublisher.Handler() {
					@Override
					public void onSuccess(final String id) {
						messageId.complete(id);
					}

					@Override
					public void onFailure(final Throwable t) {
						messageId.completeExceptionally(t);
					}
				});
		return messageId.get(10, TimeUnit.SECONDS);
	}

	private static ServiceManagerStub startServiceManager() {
		try {
			final ServiceManagerStub stub = new ServiceManagerStub(0);
			stub.start();
			return stub;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static PubSubStub startPubSub() {
		try {
			final PubSubStub stub = new PubSubStub(0);
			stub.start();
			return stub;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static MeditabServerStub startHieServer() {
		try {
			final MeditabServerStub stub = new MeditabServerStub(0, Files.createTempDirectory("hie-stand-in"));
			stub.start();
			System.setProperty("hie.port", String.valueOf(stub.getPort()));
			System.setProperty("hie.cron", "0+0+0+1+1+?+2099");
			return stub;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static GenomicsLabStub startGenomicsLab() {
		try {
			final GenomicsLabStub stub = new GenomicsLabStub(0);
			stub.start();
			return stub;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static FirebaseServerStandIn startFirebase() {
		try {
			final FirebaseServerStandIn firebase = FirebaseServerStandIn.start(new File("../stubs/firebase"));
			Runtime.getRuntime().addShutdownHook(new Thread(firebase::stop));
			return firebase;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void standIns(final DynamicPropertyRegistry registry) {
		final String base = "http://localhost:" + SERVICE_MANAGER.getPort();
		registry.add("MPS_PRODUCT_KEY", () -> "pool-1");
		registry.add("mps.service.manager.uri", () -> base + "/service-manager");
		registry.add("mps.messaging.service.uri", () -> base + "/messaging");
		registry.add("ims.auth0.issuer", () -> base + "/");
		registry.add("pubsub.emulator.host", () -> "localhost:" + PUB_SUB.getPort());
		registry.add("sms.socketio.port", () -> SMS_SOCKET_IO_PORT);
		registry.add("firebase.database.url", () -> FIREBASE.getDatabaseUrl("ims"));
		registry.add("release-client.port", () -> String.valueOf(SERVICE_MANAGER.getPort()));
		registry.add("cooper-genomics.uri", () -> "localhost:" + GENOMICS_LAB.getPort());
		registry.add("engaged-md.uri", () -> base + "/engaged-md");
	}
}
