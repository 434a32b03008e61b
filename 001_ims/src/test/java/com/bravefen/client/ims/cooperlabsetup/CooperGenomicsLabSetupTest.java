package com.bravefen.client.ims.cooperlabsetup;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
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
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.constants.ImsServices;
import com.bravefen.stubs.GenomicsLabStub;
import com.bravefen.stubs.signin.SignInStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;

/**
 * The genomics lab: the four REST endpoints against the lab stand-in (HTTPS), and a lab result from cloud storage.
 * The statuses are read back from the tenant's database as "cycle|TRF|status|note".
 */
class CooperGenomicsLabSetupTest extends ImsContextTest {

	/**
	 * tenant1's practice database, which ImsContextTest gives the id M1001, the id that
	 * post(endpoint, json) sends.
	 */
	private static final String DB = "jdbc:sybase:Tds:localhost:2638?ServiceName=tenant1";

	/**
	 * tenant2's database, holding the id M1002.
	 */
	private static final String DB2 = "jdbc:sybase:Tds:localhost:2638?ServiceName=tenant2";

	/**
	 * The key of the lab's entry in each tenant's service configuration map.
	 */
	private static final String LAB = ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.getName();

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private CooperGenomicsLabSetupResolver resolver;

	@Autowired
	private Storage storage;

	@Autowired
	private ImsServiceConfigurations configurations;

	@Value("${ims.auth0.audience}")
	private String audience;

	@Value("${ims.auth0.issuer}")
	private String issuer;

	/**
	 * A relative path, so it resolves against the test's working directory; removeFiles deletes
	 * its cooper folder after each test.
	 */
	private final Path document = Path.of("ims-data/tenant1/cooper/orders/embryo-report.pdf");

	@BeforeEach
	void practiceData() throws Exception {
		Files.createDirectories(document.getParent());
		Files.writeString(document, "%PDF-1.4 report");
		try (Connection connection = DriverManager.getConnection(DB, "dba", "sql");
				Statement statement = connection.createStatement()) {
			// The tables are emptied first, so every test starts from the same rows whatever
			// earlier tests left behind.
			for (final String table : new String[] { "biopsy_order_data", "biopsy_sheet", "biopsy_embryo",
					"biopsy_order_document", "trf_status_log", "biopsy_result" }) {
				statement.executeUpdate("delete from " + table);
			}
			// Three cycles. Cycle 12 has no TRF yet, with single-cycle flag 1 and PGTA 1. Cycle 13
			// already has TRF-900 and a null single-cycle flag. Cycle 14 has TRF-901 but no first
			// name or birth date, and its update is the one the lab answers with 400.
			statement.executeUpdate("insert into biopsy_order_data (cycle_id, trf_id, FirstName, LastName, DOB, Sex,"
					+ " PGTASingleCycle, PGTA, OrderingPhysician) values (12, null, 'Ann', 'Lee', '1990-04-02', 'F', 1, 1,"
					+ " 'Dr Roe'), (13, 'TRF-900', 'Bea', 'Moss', '1988-01-20', 'F', null, 0, 'Dr Roe'),"
					+ " (14, 'TRF-901', null, 'Nameless', null, 'F', 0, 0, 'Dr Roe')");
			// Only TRF-900 has a biopsy sheet, with a partner and the Day5 flag set.
			statement.executeUpdate("insert into biopsy_sheet (trf_id, PatientID, FirstName, LastName, DOB,"
					+ " PartnerExists, PartnerFirstName, PartnerLastName, Day5, EmbryosFertilized, EmbryosBiopsied,"
					+ " BiopsyDate) values ('TRF-900', 'P-13', 'Bea', 'Moss', '1988-01-20', true, 'Carl', 'Moss', 1, 6,"
					+ " 2, '2026-03-05')");
			// Two embryos for TRF-900; T1 has a null comment, which the addBiopsy test expects to
			// go out as ".".
			statement.executeUpdate("insert into biopsy_embryo (trf_id, TubeSample, SampleStage, EmbryoGrade, comments,"
					+ " ExternalSystemId) values ('TRF-900', 'T1', 'D5', '4AA', null, 'E-1'),"
					+ " ('TRF-900', 'T2', 'D5', '3AB', 'small', 'E-2')");
			statement.executeUpdate("insert into biopsy_order_document (biopsy_order_id, biopsy_document_path,"
					+ " delete_file) values ('BO-7', '" + document.toAbsolutePath() + "', 1)");
		}
	}

	@AfterEach
	void removeFiles() throws Exception {
		// Removes the whole cooper folder, including any result file written by the lab result
		// test.
		FileUtils.deleteDirectory(new File("ims-data/tenant1/cooper"));
	}

	private ResponseEntity<String> post(final String endpoint, final String json) throws Exception {
		// Defaults to M1001, which selects tenant1.
		return post("M1001", endpoint, json);
	}

	private ResponseEntity<String> post(final String meditabId, final String endpoint, final String json)
			throws Exception {
		final HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setBearerAuth(SignInStub.token(audience, issuer, ""));
		return rest.postForEntity("/api/cooper-lab/" + endpoint + "?meditabId=" + meditabId,
				new HttpEntity<>(json, headers), String.class);
	}

	private static List<String> statuses() throws Exception {
		return statuses(DB);
	}

	/**
	 * Each row becomes cycle|TRF|status|note in log order. getString turns SQL NULL into "null",
	 * as in "null|TRF-404|5|...", while an empty value leaves the field empty, as in
	 * "|TRF-900|6|...".
	 */
	private static List<String> statuses(final String db) throws Exception {
		final List<String> statuses = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection(db, "dba", "sql");
				Statement statement = connection.createStatement();
				ResultSet rows = statement
						.executeQuery("select cycle_id, trf_id, trf_status, note from trf_status_log order by log_id")) {
			while (rows.next()) {
				statuses.add(rows.getString(1) + "|" + rows.getString(2) + "|" + rows.getInt(3) + "|" + rows.getString(4));
			}
		}
		return statuses;
	}

	/** The statuses once the asynchronous job wrote one. */
	private static List<String> awaitStatuses() {
		// For endpoints whose work runs after the response. It waits only until at least one row
		// exists, so rows written later may be missing from the result.
		return await().until(CooperGenomicsLabSetupTest::statuses, statuses -> !statuses.isEmpty());
	}

	private static String single(final String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(DB, "dba", "sql");
				PreparedStatement statement = connection.prepareStatement(sql);
				ResultSet row = statement.executeQuery()) {
			// Returns the first column of the first row, or null when the query yields no row.
			return row.next() ? row.getString(1) : null;
		}
	}

	private static GenomicsLabStub.Received lastReceived(final String path) {
		final List<GenomicsLabStub.Received> received = GENOMICS_LAB.getReceived().stream()
				.filter(r -> r.path.equals(path)).collect(Collectors.toList());
		return received.get(received.size() - 1);
	}

	/** The lab's requests since the mark, as "path status". */
	private static List<String> receivedSince(final int mark) {
		final List<GenomicsLabStub.Received> received = GENOMICS_LAB.getReceived();
		// Everything recorded from the mark onwards: a mark of 5 with 8 requests recorded gives
		// the last three.
		return received.subList(mark, received.size()).stream().map(r -> r.path + " " + r.status)
				.collect(Collectors.toList());
	}

	/** Gives the tenant tenant1's lab configuration with this password. */
	@SuppressWarnings("unchecked")
	private void labPassword(final String tenantId, final String password) {
		// Copies tenant1's lab entry and changes only its password, then puts the copy into the
		// map that the running context reads. The change therefore applies at once, and the caller
		// must undo it.
		final Map<String, Object> lab = new HashMap<>((Map<String, Object>) services("tenant1").get(LAB));
		lab.put("password", password);
		services(tenantId).put(LAB, lab);
	}

	private Map<String, Object> services(final String tenantId) {
		// get() throws NoSuchElementException when no tenant has this id.
		return configurations.getTenants().stream().filter(t -> t.getTenantId().equals(tenantId)).findFirst()
				.get().getServiceConfigurations();
	}

	private void resolveLabResult(final String fileName) {
		final ImsMessage message = new ImsMessage();
		message.setType(ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.getName());
		message.setReceiver("tenant1");
		message.setData(Map.of("cloudUploadFilePath", fileName, "trfId", "TRF-900"));
		// the router runs each message under its receiver
		TenantContext.setTenantId(message.getReceiver());
		resolver.resolve(message);
	}

	private static JsonNode header(final GenomicsLabStub.Received received, final String name) throws Exception {
		// The lab's JSON payloads travel in request headers, so the named header is parsed as
		// JSON.
		return new ObjectMapper().readTree(received.headers.getFirst(name));
	}

	@Test
	void newTrfSendsTheCyclesTrfAndLinksTheLabsTrfId() throws Exception {
		final ResponseEntity<String> response = post("newTrf", "{\"cycleIds\":\"12\"}");

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(response.getBody())
				.isEqualTo("{\"status\":200,\"message\":\"Processing started for sending TRF's to Cooper Surgical\"}");
		// The endpoint answers before the work is done, so the status row is awaited.
		final List<String> statuses = awaitStatuses();
		// The TRF id returned by the lab is written back to cycle 12's row, which had none.
		final String trfId = single("select trf_id from biopsy_order_data where cycle_id = 12");
		assertThat(trfId).startsWith("TRF-");
		assertThat(statuses).containsExactly("12|" + trfId + "|6|NEW_TRF_GENERATED_SUCCESSFULLY");
		final JsonNode trf = header(lastReceived("/api/TRFs/newTRFRequest"), "trfMessageBody").path("TRF");
		assertThat(trf.at("/PatientInformation/FirstName").asText()).isEqualTo("Ann");
		// The stored birth date goes out as month/day/year.
		assertThat(trf.at("/PatientInformation/DOB").asText()).isEqualTo("04/02/1990");
		// Single-cycle flag 1 gives PGTAMultipleCycles False, and PGTA 1 gives Value True.
		assertThat(trf.at("/PatientInformation/PGTAMultipleCycles").asText()).isEqualTo("False");
		assertThat(trf.at("/TestInformation/PGTA/Value").asText()).isEqualTo("True");
		assertThat(trf.at("/IVFCenterInformation/CenterCode").asText()).isEqualTo("C-1001");
	}

	@Test
	void updateTrfResendsTheTrfUnderItsId() throws Exception {
		// statuses() is read here without waiting, so this endpoint's work is expected to be
		// finished when the response arrives.
		assertThat(post("updateTrf", "{\"trfIds\":\"TRF-900\"}").getStatusCode()).isEqualTo(HttpStatus.OK);

		assertThat(statuses()).containsExactly("|TRF-900|6|NEW_TRF_GENERATED_SUCCESSFULLY");
		final GenomicsLabStub.Received update = lastReceived("/api/TRFs/updateTRF");
		assertThat(update.headers.getFirst("trfProcessID")).isEqualTo("TRF-900");
		assertThat(header(update, "trfMessageBody").at("/TRF/PatientInformation/LastName").asText()).isEqualTo("Moss");
		// the cycle has no single-cycle flag
		assertThat(header(update, "trfMessageBody").at("/TRF/PatientInformation/PGTAMultipleCycles").asText())
				.isEqualTo("True");
	}

	@Test
	void updateTrfRecordsATrfIdUnknownToImsAndGoesOnWithTheNext() throws Exception {
		// TRF-404 is logged first, as status 5 with a null cycle, and TRF-900 is still processed
		// after it.
		assertThat(post("updateTrf", "{\"trfIds\":\"TRF-404,TRF-900\"}").getStatusCode()).isEqualTo(HttpStatus.OK);

		assertThat(statuses()).containsExactly("null|TRF-404|5|CYCLE_DATA_NOT_PRESENT",
				"|TRF-900|6|NEW_TRF_GENERATED_SUCCESSFULLY");
	}

	@Test
	void addBiopsySendsTheBiopsySheetWithItsEmbryos() throws Exception {
		final ResponseEntity<String> response = post("addBiopsy", "{\"trfIds\":\"TRF-900\"}");

		assertThat(response.getBody()).contains("Processing started for sending Biopsy Result to Cooper Surgical");
		assertThat(awaitStatuses()).containsExactly("null|TRF-900|7|BIOPSY_SHEET_SEND_SUCCESSFULLY");
		final GenomicsLabStub.Received biopsy = lastReceived("/api/TRFs/addBiopsyDoc");
		final JsonNode sheet = header(biopsy, "biopsyMessageBody");
		assertThat(biopsy.headers.getFirst("trfId")).isEqualTo("TRF-900");
		assertThat(sheet.at("/PatientInformation/PartnerName").asText()).isEqualTo("Carl Moss");
		assertThat(sheet.at("/SampleAndCenterInformation/DayOfLaserHatching/Day5").asText()).isEqualTo("True");
		assertThat(sheet.path("BiopsySampleInformations").findValuesAsText("TubeSample")).containsExactly("T1", "T2");
		// T1's null comment is sent as "."; T2's comment goes out unchanged.
		assertThat(sheet.path("BiopsySampleInformations").findValuesAsText("Comments")).containsExactly(".", "small");
	}

	@Test
	void uploadBiopsyOrderDocumentsSendsEachDocumentAndDeletesIt() throws Exception {
		assertThat(post("uploadBiopsyOrderDocuments", "{\"biopsyOrderId\":\"BO-7\",\"trfId\":\"TRF-900\"}")
				.getStatusCode()).isEqualTo(HttpStatus.OK);

		final GenomicsLabStub.Received upload = lastReceived("/api/TRFs/addSupplementDoc");
		assertThat(new String(Base64.getDecoder().decode(upload.body), StandardCharsets.UTF_8))
				.isEqualTo("%PDF-1.4 report");
		assertThat(upload.headers.getFirst("trfID")).isEqualTo("TRF-900");
		assertThat(upload.headers.getFirst("fileName")).isEqualTo("embryo-report.pdf");
		assertThat(upload.headers.getFirst("fileType")).isEqualTo("pdf");
		// document_status 1 together with the deleted file marks a successful upload.
		assertThat(single("select document_status from biopsy_order_document where biopsy_order_id = 'BO-7'"))
				.isEqualTo("1");
		assertThat(document).doesNotExist();
	}

	@Test
	void aDocumentTheLabRefusesIsKept() throws Exception {
		Files.writeString(document, "");

		post("uploadBiopsyOrderDocuments", "{\"biopsyOrderId\":\"BO-7\",\"trfId\":\"TRF-900\"}");

		assertThat(lastReceived("/api/TRFs/addSupplementDoc").status).isEqualTo(400);
		assertThat(document).exists();
		assertThat(single("select document_status from biopsy_order_document where biopsy_order_id = 'BO-7'"))
				.isEqualTo("0");
	}

	@Test
	void aLabResultIsTakenFromCloudStorageAndRegistered() throws Exception {
		// The resolver is expected to look for the message's file name under this bucket and
		// prefix.
		final BlobId object = BlobId.of("ims-bucket", "cooper-genomics/lab-files/TRF-900-result.pdf");
		storage.create(BlobInfo.newBuilder(object).build(), "%PDF result".getBytes(StandardCharsets.UTF_8));

		resolveLabResult("TRF-900-result.pdf");

		assertThat(Path.of("ims-data/tenant1/cooper/results/TRF-900-result.pdf")).hasContent("%PDF result");
		// The stored path joins the folder and the file name with a backslash.
		assertThat(single("select trf_id || ' ' || result_path from biopsy_result"))
				.isEqualTo("TRF-900 ims-data/tenant1/cooper/results\\TRF-900-result.pdf");
		assertThat(statuses()).containsExactly("|TRF-900|9|Results Received");
		// The object is removed from storage once the result is registered.
		assertThat(storage.get(object)).isNull();
	}

	@Test
	void aLabResultMissingFromCloudStorageIsNotRegistered() throws Exception {
		// No object is uploaded, so the resolver finds nothing, writes no file and no row.
		resolveLabResult("TRF-900-missing.pdf");

		assertThat(Path.of("ims-data/tenant1/cooper/results/TRF-900-missing.pdf")).doesNotExist();
		assertThat(single("select count(*) from biopsy_result")).isEqualTo("0");
		assertThat(statuses()).isEmpty();
	}

	@Test
	void aLabAnswerOf400IsRecordedAsStatus5WithItsLabel() throws Exception {
		post("updateTrf", "{\"trfIds\":\"TRF-901\"}");

		// A 400 answer is logged as status 5, with the HTTP status name as its note.
		assertThat(statuses()).containsExactly("null|TRF-901|5|BAD_REQUEST");
		assertThat(lastReceived("/api/TRFs/updateTRF").status).isEqualTo(400);
	}

	@Test
	void anExpiredTokenIsFetchedAgainAndTheCallRepeated() throws Exception {
		post("updateTrf", "{\"trfIds\":\"TRF-900\"}");
		GENOMICS_LAB.expireTokens();
		final int before = GENOMICS_LAB.getReceived().size();

		post("updateTrf", "{\"trfIds\":\"TRF-900\"}");

		// One refusal, one token fetch, then one retry that succeeds; each post logs one success
		// row, hence two rows.
		assertThat(receivedSince(before)).containsExactly("/api/TRFs/updateTRF 401",
				"/api/Authentication/GetToken 200", "/api/TRFs/updateTRF 200");
		assertThat(statuses()).containsExactly("|TRF-900|6|NEW_TRF_GENERATED_SUCCESSFULLY",
				"|TRF-900|6|NEW_TRF_GENERATED_SUCCESSFULLY");
	}

	@Test
	void aTokenThatCannotBeRenewedIsTriedOnce() throws Exception {
		post("updateTrf", "{\"trfIds\":\"TRF-900\"}");
		GENOMICS_LAB.expireTokens();
		// The wrong password makes the token fetch fail.
		labPassword("tenant1", "not-the-lab-password");
		final int before = GENOMICS_LAB.getReceived().size();
		try {
			assertThat(post("updateTrf", "{\"trfIds\":\"TRF-900\"}").getStatusCode()).isEqualTo(HttpStatus.OK);
		} finally {
			labPassword("tenant1", GenomicsLabStub.PASSWORD);
		}

		// After the failed renewal the call is repeated once more and no further, so exactly three
		// requests follow the mark.
		assertThat(receivedSince(before)).containsExactly("/api/TRFs/updateTRF 401",
				"/api/Authentication/GetToken 401", "/api/TRFs/updateTRF 401");
	}

	@Test
	void eachTenantLogsInToTheLabWithItsOwnCredentials() throws Exception {
		// tenant1 fetches a token first, so the test can show that tenant2 does not reuse it.
		post("updateTrf", "{\"trfIds\":\"TRF-900\"}");
		try (Connection connection = DriverManager.getConnection(DB2, "dba", "sql");
				Statement statement = connection.createStatement()) {
			statement.executeUpdate("delete from biopsy_order_data");
			statement.executeUpdate("delete from trf_status_log");
			statement.executeUpdate("insert into biopsy_order_data (cycle_id, trf_id, FirstName, LastName)"
					+ " values (13, 'TRF-900', 'Bea', 'Moss')");
		}
		labPassword("tenant2", "not-the-lab-password");
		final int before = GENOMICS_LAB.getReceived().size();
		try {
			assertThat(post("M1002", "updateTrf", "{\"trfIds\":\"TRF-900\"}").getStatusCode())
					.isEqualTo(HttpStatus.OK);
		} finally {
			// Removes tenant2's lab entry rather than restoring a password, since labPassword
			// copied the entry from tenant1.
			services("tenant2").remove(LAB);
		}

		// A single refused token request and no TRF call show that tenant2 tried its own
		// credentials and stopped there.
		assertThat(receivedSince(before)).containsExactly("/api/Authentication/GetToken 401");
		// The failure is logged in tenant2's own database.
		assertThat(statuses(DB2)).containsExactly("null|TRF-900|5|TOKEN_FETCHING_FAILURE");
	}

	@Test
	void anUnknownCycleIdIsRecordedAsCycleDataNotPresent() throws Exception {
		post("newTrf", "{\"cycleIds\":\"999\"}");

		// Cycle 999 has no row, so both its TRF id and its note reflect missing data.
		assertThat(awaitStatuses()).containsExactly("999|null|5|CYCLE_DATA_NOT_PRESENT");
	}

	@Test
	void blankInputIsRefusedBeforeAnythingIsSent() throws Exception {
		final int before = GENOMICS_LAB.getReceived().size();

		// trfIds holding only a space is answered with 500; the lab receives nothing and no status
		// row is written.
		assertThat(post("updateTrf", "{\"trfIds\":\" \"}").getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

		assertThat(GENOMICS_LAB.getReceived()).hasSize(before);
		assertThat(statuses()).isEmpty();
	}
}
