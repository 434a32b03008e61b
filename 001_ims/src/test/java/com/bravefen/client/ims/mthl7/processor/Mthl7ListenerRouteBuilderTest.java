/*
 * Tests tenant1's MTHL7 listener by sending HL7 over MLLP from a separate Camel context that plays
 * the peer, then reading the files the listener writes. The download and error folders are deleted
 * once before all tests. The tests use distinct control ids, so their files never collide. A
 * complete ORU is acknowledged and written to the download folder; one without OBR goes to the
 * error folder, and the peer receives an application error acknowledgement.
 */
package com.bravefen.client.ims.mthl7.processor;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.component.mllp.MllpApplicationErrorAcknowledgementException;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import com.bravefen.client.ims.ImsContextTest;

/**
 * The MTHL7 listener of tenant1 (pool configuration: ORC, OBR and PID required), sent HL7 by a camel-mllp peer.
 */
class Mthl7ListenerRouteBuilderTest extends ImsContextTest {

	private static final Path DOWNLOAD = Paths.get("ims-data/tenant1/mthl7/download");
	private static final Path ERROR = Paths.get("ims-data/tenant1/mthl7/error");

	private static CamelContext peer;

	@BeforeAll
	static void startPeer() throws Exception {
		// The folders are cleared only once, so each test must use control ids the other does not.
		FileSystemUtils.deleteRecursively(DOWNLOAD);
		FileSystemUtils.deleteRecursively(ERROR);
		peer = new DefaultCamelContext();
		peer.disableJMX();
		peer.start();
	}

	@AfterAll
	static void stopPeer() throws Exception {
		peer.stop();
	}

	/**
	 * Builds an ORU^R01 whose segments end in '\r', with the control id in both MSH and ORC;
	 * withObr false drops the OBR segment, which the listener's configuration requires. The send
	 * test reuses this method.
	 */
	static String oru(final String controlId, final boolean withObr) {
		return "MSH|^~\\&|LAB|ACME|IMS|PRACTICE|20240131120000||ORU^R01|" + controlId + "|P|2.3\r"
				+ "PID|1||12345^^^ACME||DOE^JOHN\rORC|RE|" + controlId + "\r"
				+ (withObr ? "OBR|1|" + controlId + "||CBC\r" : "") + "OBX|1|NM|WBC||7.5\r";
	}

	private Exchange send(final String hl7) {
		// Takes the listener's port from SERVICE_MANAGER and sends synchronously, so the returned
		// exchange already holds the acknowledgement or the exception.
		return peer.createProducerTemplate().send("mllp://127.0.0.1:" + SERVICE_MANAGER.port("mthl7.listener.port"),
				exchange -> exchange.getIn().setBody(hl7));
	}

	private static List<String> read(final Path folder) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			// Sorting by file name puts MSG1 before MSG2; each entry is "name:content" so one
			// assertion checks both.
			return files.sorted().map(file -> file.getFileName() + ":" + readString(file)).collect(Collectors.toList());
		}
	}

	private static String readString(final Path file) {
		try {
			return Files.readString(file);
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void twoMessagesAreWrittenToTheDownloadPathAndAcknowledged() throws Exception {
		// Two messages are sent in one body; the acknowledgement header carries the first control
		// id, and each message is written as its own file named after its control id.
		final Exchange sent = send(oru("MSG1", true) + oru("MSG2", true));

		assertThat(sent.getException()).isNull();
		assertThat(sent.getIn().getHeader("CamelMllpAcknowledgementString", String.class)).contains("\rMSA|AA|MSG1");
		assertThat(read(DOWNLOAD)).satisfiesExactly(
				file -> assertThat(file).startsWith("MSG1_").contains(".hl7:" + oru("MSG1", true)),
				file -> assertThat(file).startsWith("MSG2_").contains(".hl7:" + oru("MSG2", true)));
	}

	@Test
	void aMessageWithoutTheRequiredSegmentsGoesToTheErrorPath() throws Exception {
		final Exchange sent = send(oru("MSG3", false));

		// camel-mllp raises this exception on the peer when the listener answers with an
		// application error acknowledgement.
		assertThat(sent.getException()).isInstanceOf(MllpApplicationErrorAcknowledgementException.class);
		assertThat(read(ERROR)).singleElement().asString().startsWith("MSG3_").contains(".err:" + oru("MSG3", false));
	}
}
