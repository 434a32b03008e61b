package com.bravefen.client.ims;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.bravefen.client.ims.config.AuthenticateApplication;
import com.bravefen.stubs.GenomicsLabStub;
import com.bravefen.stubs.ServiceManagerStub;

/**
 * Base of the tests that run the program's context behind the licence check: the authenticateApplication bean is
 * replaced, so its constructor never runs; everything else is the program's own wiring, against the stand-ins.
 * One service-manager stand-in serves every test class, so that Spring can reuse one context.
 */
@SpringBootTest(classes = ImsClientApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(LocalCloudStorage.class)
public abstract class ImsContextTest {

	protected static final ServiceManagerStub SERVICE_MANAGER = startServiceManager();

	protected static final GenomicsLabStub GENOMICS_LAB = startGenomicsLab();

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

	private static GenomicsLabStub startGenomicsLab() {
		try {
			final GenomicsLabStub stub = new GenomicsLabStub(0);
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
		registry.add("release-client.port", () -> String.valueOf(SERVICE_MANAGER.getPort()));
		registry.add("cooper-genomics.uri", () -> "localhost:" + GENOMICS_LAB.getPort());
	}
}
