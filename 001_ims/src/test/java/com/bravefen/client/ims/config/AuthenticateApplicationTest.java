package com.bravefen.client.ims.config;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bravefen.client.ims.ChildRun;
import com.bravefen.client.ims.ImsClientApplication;
import com.bravefen.stubs.ServiceManagerStub;

/**
 * The licence check at start-up, against the service-manager stand-in, which refuses every validation.
 */
class AuthenticateApplicationTest {

	private static ServiceManagerStub serviceManager;

	@BeforeAll
	static void startServiceManager() throws Exception {
		serviceManager = new ServiceManagerStub(0);
		serviceManager.start();
	}

	@AfterAll
	static void stopServiceManager() {
		serviceManager.stop();
	}

	private ChildRun start(final String productKey) throws Exception {
		return ChildRun.run(Map.of("MPS_PRODUCT_KEY", productKey), ImsClientApplication.class.getName(),
				"--server.port=0",
				"--mps.service.manager.uri=http://localhost:" + serviceManager.getPort() + "/service-manager");
	}

	@Test
	void refusedValidationEndsWith666() throws Exception {
		final ChildRun run = start("pool-1");
		assertThat(run.output).contains("Authenticating with MPS cloud", "Some Illegal activity sensed");
		// Only the low eight bits of an exit status reach the parent: 666 & 0xFF is 154.
		assertThat(run.exitCode).isEqualTo(666 & 0xFF);
	}

	@Test
	void emptyProductKeyEndsWith13BeforeAnyCall() throws Exception {
		final ChildRun run = start("");
		// The missing "Authenticating" line shows that the empty key is refused before any call to
		// the service manager.
		assertThat(run.output).contains("MPS_PRODUCT_KEY is null or empty").doesNotContain("Authenticating");
		assertThat(run.exitCode).isEqualTo(13);
	}
}
