/*
 * Runs tenant1's status update route against property files in the outbox-status folder under
 * standIn and checks the sent-message rows afterwards. Setup reseeds three sent rows in status G,
 * with a non-empty, another non-empty and an empty status text. The expected rows show how a new
 * status joins existing text. Teardown clears the status folder.
 */
package com.bravefen.client.ims.healthinfoexchange;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import com.bravefen.client.ims.core.util.CamelHelperService;

/**
 * The status update of tenant1's sent messages, fired as its cron would, against the SOAP stand-in's outbox statuses.
 */
class StatusUpdateTest extends HieRouteTest {

	private static final String ROUTE = CamelHelperService.constructRouteId("Hie_Status_Update", ":", "tenant1");
	/**
	 * The tuples compare columns by position, so the tests depend on this column order.
	 */
	private static final String SELECT =
			"select message_status, message_status_text, message_id, ss_messageid from surescripts_CI_send_master order by tran_id";

	@BeforeEach
	void sentMessages() {
		TENANT1.execute("delete from doctor_office_master; delete from surescripts_CI_send_master");
		TENANT1.update("insert into doctor_office_master (office_id, doctor_group_id, direct_address) values (1, 11, 'doc@practice.example')");
		// The three starting texts give the cases for appending: existing text is kept and joined
		// to the new status with "~n~r", while an empty text is replaced by the new status alone.
		TENANT1.update("insert into surescripts_CI_send_master (tran_id, message_status, message_status_text) values"
				+ " (81, 'G', 'Current Status:1CI81'), (82, 'G', 'Queued'), (83, 'G', '')");
	}

	@AfterEach
	void statuses() {
		clear(standIn("outbox-status"));
	}

	@Test
	void theStatusesOfSentMessagesUpdateTheirRowsAndAreMarkedRead() throws Exception {
		status("5001", "1CI81", "sent", "010", "MSG-81", "Delivered");
		status("5002", "1CI82", "error", "600", "MSG-82", "Unreachable");
		status("5003", "1CI83", "sent", "010", "MSG-83", "Delivered");

		fire(ROUTE);

		// Status "sent" gives D and fills message_id, "error" gives E and fills ss_messageid
		// instead; the text after "Current Status: " comes from the Description element inside
		// ErrorNote.
		assertThat(TENANT1.queryForList(SELECT)).extracting(row -> tuple(row.values().toArray())).containsExactly(
				tuple("D", "Current Status:1CI81~n~rCurrent Status: Delivered", "MSG-81", null),
				tuple("E", "Queued~n~rCurrent Status: Unreachable", null, "MSG-82"),
				tuple("D", "Current Status: Delivered", "MSG-83", null));
		assertThat(standIn("outbox-status/read/5001.properties")).exists();
		assertThat(standIn("outbox-status/read/5002.properties")).exists();
	}

	@Test
	void nothingToReportChangesNothing() throws Exception {
		// With no status files present, firing the route must leave every row, column for column,
		// as it was.
		final List<Map<String, Object>> before = TENANT1.queryForList(SELECT);

		fire(ROUTE);

		assertThat(TENANT1.queryForList(SELECT)).isEqualTo(before);
	}

	private static void status(final String tranId, final String meditabTranId, final String status, final String code,
			final String messageId, final String description) throws Exception {
		// The file is named <tranId>.properties and holds newline-separated key=value lines;
		// meditabTranId must match a row's identifier, such as 1CI81 for tran_id 81.
		final Path file = standIn("outbox-status/" + tranId + ".properties");
		Files.createDirectories(file.getParent());
		Files.writeString(file, String.join("\n", "FromID=doc@practice.example", "MeditabTranID=" + meditabTranId,
				"MessageStatus=" + status, "StatusCode=" + code, "MessageID=" + messageId,
				"ErrorNote=<Status><Description>" + description + "</Description></Status>"));
	}
}
