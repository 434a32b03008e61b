/*
 * Tests tenant1's MTHL7 send route. HL7 files are dropped in the send folder and delivered to a
 * separate Camel context that listens on MLLP and acknowledges them. The peer records every body
 * and answers AE for a control id starting with REJECT, otherwise AA. An accepted file has its
 * acknowledgement written to the result folder and moves to backup; a rejected one moves to error.
 */
package com.bravefen.client.ims.mthl7.processor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.core.util.CamelHelperService;

/**
 * The MTHL7 send folder of tenant1 (pool configuration), sending to a camel-mllp peer that acknowledges with AA, or
 * with AE for a message whose control id starts with REJECT.
 */
class Mthl7SendRouteBuilderTest extends ImsContextTest {

	private static final Path SEND = Paths.get("ims-data/tenant1/mthl7/send");
	private static final Path RESULT = Paths.get("ims-data/tenant1/mthl7/result");
	/**
	 * The peer's consumer thread adds to this list while the test thread reads it, so it needs a
	 * thread-safe list.
	 */
	private static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

	private static CamelContext peer;

	@Autowired
	private CamelContext camelContext;

	@BeforeAll
	static void startPeer() throws Exception {
		FileSystemUtils.deleteRecursively(SEND);
		FileSystemUtils.deleteRecursively(RESULT);
		peer = new DefaultCamelContext();
		peer.disableJMX();
		peer.addRoutes(new RouteBuilder() {
			@Override
			public void configure() {
				// The peer's port comes from SERVICE_MANAGER; when no acknowledgement type
				// property is set, the default acknowledgement is AA.
				from("mllp://127.0.0.1:" + SERVICE_MANAGER.port("mthl7.peer.port")).process(exchange -> {
					final String message = exchange.getIn().getBody(String.class);
					RECEIVED.add(message);
					// A match on "|REJECT" only occurs for control ids starting with REJECT,
					// because the control id always follows a field separator.
					if (message.contains("|REJECT")) {
						exchange.setProperty("CamelMllpAcknowledgementType", "AE");
					}
				});
			}
		});
		peer.start();
	}

	@AfterAll
	static void stopPeer() throws Exception {
		peer.stop();
	}

	/** Drops an HL7 file with line feeds in the send path and restarts the route, whose folder is polled every 30 s. */
	private void drop(final String fileName, final String controlId) throws Exception {
		Files.createDirectories(SEND);
		// Line feeds replace the carriage returns, so the RECEIVED check against the '\r' form
		// shows the route converts the segment separators back before sending.
		Files.writeString(SEND.resolve(fileName), Mthl7ListenerRouteBuilderTest.oru(controlId, true).replace('\r', '\n'));
		final String routeId = CamelHelperService.constructRouteId("MTHL7", "mthl7/send", "tenant1");
		// Restarting the route makes it poll the folder now instead of after up to 30 s.
		camelContext.getRouteController().stopRoute(routeId);
		camelContext.getRouteController().startRoute(routeId);
	}

	@Test
	void aFileIsSentItsAckWrittenToTheResultPathAndTheFileMovedToBackup() throws Exception {
		drop("order1.hl7", "ORDER1");

		// The move to backup is the last step, so once it appears the acknowledgement has already
		// been handled.
		await().until(() -> Files.exists(SEND.resolve("backup/order1.hl7")));
		assertThat(RECEIVED).contains(Mthl7ListenerRouteBuilderTest.oru("ORDER1", true));
		try (var results = Files.list(RESULT)) {
			final Path result = results.filter(file -> file.getFileName().toString().startsWith("order1_"))
					.findFirst().orElseThrow();
			// The result file keeps the original base name and adds a 14-digit timestamp.
			assertThat(result.getFileName().toString()).matches("order1_\\d{14}\\.hl7");
			assertThat(Files.readString(result)).contains("\rMSA|AA|ORDER1");
		}
		assertThat(SEND.resolve("order1.hl7")).doesNotExist();
	}

	@Test
	void aNegativeAckMovesTheFileToTheErrorPath() throws Exception {
		drop("order2.hl7", "REJECT2");

		await().until(() -> Files.exists(SEND.resolve("error/order2.hl7")));
		// A negative acknowledgement must send the file only to error, never to backup.
		assertThat(SEND.resolve("backup/order2.hl7")).doesNotExist();
	}
}
