package com.bravefen.client.ims;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.bravefen.client.ims.config.AuthenticateApplication;
import com.bravefen.stubs.ServiceManagerStub;
import com.bravefen.stubs.pubsub.PubSubStub;

/**
 * Base of the tests that run the program's context behind the licence check: the authenticateApplication bean is
 * replaced, so its constructor never runs; everything else is the program's own wiring, against the stand-ins.
 * One service-manager stand-in serves every test class, so that Spring can reuse one context.
 */
@SpringBootTest(classes = ImsClientApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ImsContextTest {

	protected static final ServiceManagerStub SERVICE_MANAGER = startServiceManager();

	protected static final PubSubStub PUB_SUB = startPubSub();

	@MockBean(name = "authenticateApplication")
	private AuthenticateApplication authenticateApplication;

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

	@DynamicPropertySource
	static void standIns(final DynamicPropertyRegistry registry) {
		final String base = "http://localhost:" + SERVICE_MANAGER.getPort();
		registry.add("MPS_PRODUCT_KEY", () -> "pool-1");
		registry.add("mps.service.manager.uri", () -> base + "/service-manager");
		registry.add("mps.messaging.service.uri", () -> base + "/messaging");
		registry.add("ims.auth0.issuer", () -> base + "/");
		registry.add("pubsub.emulator.host", () -> "localhost:" + PUB_SUB.getPort());
		registry.add("release-client.port", () -> String.valueOf(SERVICE_MANAGER.getPort()));
		registry.add("engaged-md.uri", () -> base + "/engaged-md");
	}
}
