/*
 * Tests two paths of the Noah integration. The first is the REST endpoint that asks a workstation
 * to launch the executable: it needs a bearer token, rejects a blank IP with 412, and relays the
 * request to SERVICE_MANAGER. The second is the resolver for a NOAH_FILES message, which decodes
 * the files into the tenant's folder and records their paths in a tracking row. The noah folder is
 * deleted after each test.
 */
package com.bravefen.client.ims.noah;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.constants.ImsServices;
import com.bravefen.stubs.ServiceManagerStub;
import com.bravefen.stubs.signin.SignInStub;

/**
 * Noah: the REST trigger of the Noah exe on a workstation (behind a stand-in token), and the files of a NOAH_FILES
 * message.
 */
class NoahTest extends ImsContextTest {

	/**
	 * The %s slot takes the workstation IP; the doubled backslashes in the Java literal become
	 * JSON-escaped backslashes, so the path the server reads has single backslashes.
	 */
	private static final String TRIGGER = "{\"meditabId\":\"M1001\",\"workStationIp\":\"%s\",\"noahPath\":"
			+ "\"C:\\\\Noah\\\\Noah4.exe\",\"xmlData\":\"<patient id='7'/>\",\"bespId\":\"B42\"}";

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private NoahResolver noahResolver;

	@Value("${ims.auth0.audience}")
	private String audience;

	@Value("${ims.auth0.issuer}")
	private String issuer;

	@AfterEach
	void removeFiles() throws Exception {
		FileUtils.deleteDirectory(new File("ims-data/tenant1/noah"));
	}

	private ResponseEntity<String> trigger(final String workStationIp, final boolean withToken) throws Exception {
		final HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		if (withToken) {
			// The token is signed for the configured audience and issuer, which the endpoint
			// checks; without this header the request gets 401.
			headers.setBearerAuth(SignInStub.token(audience, issuer, ""));
		}
		return rest.postForEntity("/noah/trigger-ws", new HttpEntity<>(String.format(TRIGGER, workStationIp), headers),
				String.class);
	}

	@Test
	void aTriggerWithATokenReachesTheReleaseClientAndReturnsItsReply() throws Exception {
		final ResponseEntity<String> response = trigger("localhost", true);

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(response.getBody()).isEqualTo("Noah triggered for besp id B42");
		// The relayed request is found among everything SERVICE_MANAGER received by path, and must
		// carry the bespId and xmlData from the trigger body.
		final List<ServiceManagerStub.Received> received = SERVICE_MANAGER.getReceived();
		assertThat(received).anySatisfy(r -> {
			assertThat(r.path).isEqualTo("/ims/noah/trigger");
			assertThat(r.body).contains("\"bespId\":\"B42\"", "\"xmlData\":\"<patient id='7'/>\"");
		});
	}

	@Test
	void aCallWithoutATokenIsRefused() throws Exception {
		assertThat(trigger("localhost", false).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
	}

	@Test
	void aBlankWorkstationIpGetsTheNoahErrorBody() throws Exception {
		// A single space counts as blank, which the endpoint answers with status 412 and a JSON
		// body holding the status and message.
		final ResponseEntity<String> response = trigger(" ", true);

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.PRECONDITION_FAILED);
		assertThat(response.getBody()).isEqualTo("{\"status\":412,\"message\":"
				+ "\"Cannot trigger workstation to trigger noah exe because of blank ip\"}");
	}

	@Test
	void aNoahFilesMessageWritesItsFilesAndCallsTheProcedureWithTheirPaths() throws Exception {
		final Base64.Encoder base64 = Base64.getEncoder();
		final ImsMessage message = new ImsMessage();
		message.setType(ImsServices.NOAH_FILES.getName());
		// Each entry in filesData pairs a file name with its content in base64; the second entry
		// holds raw bytes to show binary content survives decoding.
		message.setData(Map.of("meditabId", "M1001", "filesData",
				List.of(Map.of("fileName", "session.xml", "bytesData", base64.encodeToString("<noah/>".getBytes())),
						Map.of("fileName", "audiogram.png", "bytesData", base64.encodeToString(new byte[] { 1, 2 })))));

		// The resolver is called directly rather than through a subscription, so the test runs on
		// the calling thread.
		noahResolver.resolve(message);

		final Path files = Path.of("ims-data/tenant1/noah/files");
		assertThat(Files.readString(files.resolve("session.xml"))).isEqualTo("<noah/>");
		assertThat(Files.readAllBytes(files.resolve("audiogram.png"))).containsExactly(1, 2);
		// After resolving, the current tenant is expected to be tenant1, chosen from the message's
		// meditabId.
		assertThat(TenantContext.getTenantId()).isEqualTo("tenant1");
		// Opens a separate JDBC connection to tenant1's database and reads the newest tracking row
		// by tran_id; file paths are joined with the platform's separator, while the backup and
		// error paths are plain folders.
		try (Connection connection = DriverManager.getConnection("jdbc:sybase:Tds:localhost:2638?ServiceName=tenant1",
				"dba", "sql");
				Statement statement = connection.createStatement();
				ResultSet row = statement.executeQuery("select xml_path, image_path, backup_path, error_path"
						+ " from noah_data_tracking order by tran_id desc")) {
			assertThat(row.next()).isTrue();
			assertThat(row.getString(1)).isEqualTo("ims-data/tenant1/noah/files" + File.separator + "session.xml");
			assertThat(row.getString(2)).isEqualTo("ims-data/tenant1/noah/files" + File.separator + "audiogram.png");
			assertThat(row.getString(3)).isEqualTo("ims-data/tenant1/noah/backup");
			assertThat(row.getString(4)).isEqualTo("ims-data/tenant1/noah/error");
		}
	}
}
