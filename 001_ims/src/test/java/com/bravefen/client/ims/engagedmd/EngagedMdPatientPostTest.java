/*
 * Tests the EngagedMD patient post endpoint end to end on tenant1. Setup seeds three patients and
 * three pending requests: one whose patient has a partner, one whose patient has no email, and one
 * pointing at an emr id with no patient row. Each test posts a transaction id with a signed bearer
 * token and expects 202 straight away. It then polls engagedmd_post_request until the status
 * leaves 1, because the outgoing call finishes after the response. Calls that reached the HTTP
 * side are read back from SERVICE_MANAGER.
 */
package com.bravefen.client.ims.engagedmd;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.stubs.signin.SignInStub;

/**
 * POST /api/engaged-md/patient: the patient behind the transaction goes to EngagedMD's add_patient API (the HTTP
 * stand-in), and the outcome is recorded as the transaction's status in the tenant's database.
 */
class EngagedMdPatientPostTest extends ImsContextTest {

	/**
	 * Every row and request in this class lives in tenant1's database.
	 */
	private static final String DB = "jdbc:sybase:Tds:localhost:2638?ServiceName=tenant1";

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Audience and issuer are read from the program's own settings, so the token is signed for the
	 * values the endpoint checks.
	 */
	@Value("${ims.auth0.audience}")
	private String audience;

	@Value("${ims.auth0.issuer}")
	private String issuer;

	@BeforeEach
	void patients() throws Exception {
		try (Connection connection = DriverManager.getConnection(DB, "dba", "sql");
				Statement statement = connection.createStatement()) {
			// Requests are deleted before patients, the reverse of the order they are inserted.
			statement.executeUpdate("delete from engagedmd_post_request");
			statement.executeUpdate("delete from engagedmd_patient");
			// The last column links E-1 to E-2 as partner; E-3 has no email, the case the second
			// test expects to be refused with 400.
			statement.executeUpdate("insert into engagedmd_patient values"
					+ " ('E-1', 'Ada', 'Lovelace', 'ada@example.org', 'P7', '1990-05-10', 'E-2'),"
					+ " ('E-2', 'Bea', 'Lovelace', 'bea@example.org', null, '1988-01-02', null),"
					+ " ('E-3', 'Cy', 'Noemail', null, null, '1970-03-04', null)");
			// Status and note are left to the table's defaults; awaitStatus treats status 1 as not
			// yet handled, and transaction 13 points at E-9, which has no patient row.
			statement.executeUpdate("insert into engagedmd_post_request (tran_id, emr_id) values (11, 'E-1'), (12, 'E-3'), (13, 'E-9')");
		}
	}

	@Test
	void aPostedPatientReachesEngagedMdAndStatusTwoIsRecorded() throws Exception {
		// ACCEPTED only means the request was taken, so the status change is awaited separately.
		assertThat(post(11)).isEqualTo(HttpStatus.ACCEPTED);

		// Success is status 2 with a null note, printed as "null" by the string join in status().
		assertThat(awaitStatus(11)).isEqualTo("2 null");
		assertThat(SERVICE_MANAGER.getReceived()).anySatisfy(r -> {
			assertThat(r.path).isEqualTo("/engaged-md/add_patient");
			// The partner's name and birthday are merged into the same body, and birthdays are
			// sent as month/day/year; P-1001 does not come from the request or the seeded rows.
			assertThat(r.body).contains("\"practiceId\":\"P-1001\"", "\"emrId\":\"E-1\"", "\"firstName\":\"Ada\"",
					"\"birthday\":\"05/10/1990\"", "\"hasPartner\":true", "\"partnerFirstName\":\"Bea\"",
					"\"partnerBirthday\":\"01/02/1988\"");
		});
	}

	@Test
	void aPatientThatEngagedMdRefusesWith400GetsStatusThreeWithTheReadableText() throws Exception {
		assertThat(post(12)).isEqualTo(HttpStatus.ACCEPTED);

		// The note holds readable text instead of the raw 400 reply.
		assertThat(awaitStatus(12)).isEqualTo("3 Some required information is missing or incorrect."
				+ " Please check all fields and try again.");
	}

	@Test
	void aTransactionWhosePatientIsMissingGetsStatusThree() throws Exception {
		assertThat(post(13)).isEqualTo(HttpStatus.ACCEPTED);

		assertThat(awaitStatus(13)).isEqualTo("3 Patient details not found.");
	}

	private HttpStatus post(final int tranId) throws Exception {
		final HttpHeaders headers = new HttpHeaders();
		// The token carries the engagedmd:post-patient scope and is signed for the configured
		// audience and issuer.
		headers.setBearerAuth(SignInStub.token(audience, issuer, "engagedmd:post-patient"));
		return rest.postForEntity("/api/engaged-md/patient?tranId={tranId}&meditabId=M1001", new HttpEntity<>(headers),
				String.class, tranId).getStatusCode();
	}

	/** The status and note of the request once the post has changed its status from 1. */
	private static String awaitStatus(final int tranId) {
		// Polls from the start; if the status is still 1 after twenty seconds, Awaitility fails
		// with a timeout.
		return await().atMost(Duration.ofSeconds(20)).until(() -> status(tranId), status -> !status.startsWith("1 "));
	}

	private static String status(final int tranId) throws Exception {
		try (Connection connection = DriverManager.getConnection(DB, "dba", "sql");
				PreparedStatement select = connection
						.prepareStatement("select status, note from engagedmd_post_request where tran_id = ?")) {
			select.setInt(1, tranId);
			try (ResultSet rs = select.executeQuery()) {
				// The row always exists from setup, so the result of next() is not checked.
				rs.next();
				return rs.getInt(1) + " " + rs.getString(2);
			}
		}
	}
}
