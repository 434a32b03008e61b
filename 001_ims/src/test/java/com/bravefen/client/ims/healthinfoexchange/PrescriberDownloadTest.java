/*
 * Tests tenant1's Prescriber_Download route, fired once through its Quartz job by the inherited
 * fire helper. Setup empties the office, prescriber and zip tables and clears H25 and H26. It then
 * seeds two offices with SPIs S1 and S2, an old S3 prescriber row and one zip in each zip table.
 * The success test writes a directory file into HIE_SERVER's folder and checks the prescriber
 * rows, phone splitting, zip filling, office addresses and the saved copy. The failure test writes
 * no file at all.
 */
package com.bravefen.client.ims.healthinfoexchange;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import com.bravefen.client.ims.core.util.CamelHelperService;

/**
 * The prescriber directory download of tenant1, fired as its cron would.
 */
class PrescriberDownloadTest extends HieRouteTest {

	/**
	 * Built with the program's own helper, so the id matches the route it registered.
	 */
	private static final String ROUTE = CamelHelperService.constructRouteId("Prescriber_Download", ":", "tenant1");

	@BeforeEach
	void offices() {
		// Several statements go in one execute; H25 and H26 are reset so the assertions see only
		// this run's values.
		TENANT1.execute("delete from doctor_office_master; delete from surescripts_prescriber_master_CI;"
				+ " delete from zip_master; delete from zip_master_all;"
				+ " update system_parameters set numeric_value = null, char_value = null where parameter_id in ('H25', 'H26')");
		// Only S1 and S2 belong to offices; S3 exists only in the prescriber table, and S9 is in
		// neither.
		TENANT1.update("insert into doctor_office_master (office_id, doctor_group_id, spi) values (1, 11, 'S1'), (2, 22, 'S2')");
		TENANT1.update("insert into surescripts_prescriber_master_CI (spi, first_name) values ('S3', 'Old')");
		// 10003 is already in zip_master, 10002 only in zip_master_all, and 10001 in neither;
		// after the run zip_master lists all three.
		TENANT1.update("insert into zip_master (srno, zipid, city, state) values ('900', '10003', 'Albany', 'NY')");
		TENANT1.update("insert into zip_master_all (zipid, city, state, county) values ('10002', 'Troy', 'NY', 'Rensselaer')");
	}

	@AfterEach
	void files() {
		clear(standIn("directory.txt"), TENANT1_FILES.resolve("documents"));
	}

	@Test
	void downloadsTheDirectoryOfTheOfficesSpisAndSavesIt() throws Exception {
		// Records are joined with "$$$$$" and fields are separated by pipes; the last field is a
		// timestamp, and S2's lies in the past.
		Files.writeString(standIn("directory.txt"), String.join("$$$$$",
				"S1|N1|D1|Dr|Ann|B|Lee|Jr|Clinic|1 Main St|Utica|NY|10001|(555) 123-4567|555 765 4321|ann@direct.example|2099-01-01 00:00:00",
				"S2|N2|D2||Bob||Ray||Clinic|2 Main St|Troy|NY|10002|1234567||bob@direct.example|2000-01-01 00:00:00",
				"S3|N3|D3||Cid||New||Clinic|3 Main St|Albany|NY|10003|||cid@direct.example|2099-01-01 00:00:00",
				"S9|N9|D9||Dan||Far||Clinic|9 Main St|Rome|NY|13440|||dan@direct.example|2099-01-01 00:00:00"));

		fire(ROUTE);

		// S1's "(555) 123-4567" splits into area 555 and number 1234567, and its fax "555 765
		// 4321" into 555 and 7654321; S2, with a past timestamp, is stored as N and keeps no area
		// code for its seven digits; S3's old row is overwritten, and S9 is dropped.
		assertThat(TENANT1.queryForList("select spi, first_name, last_name, direct_address, active, phone_area_code,"
				+ " phone_number, fax_area_code, fax_number from surescripts_prescriber_master_CI order by spi"))
				.extracting(row -> tuple(row.values().toArray())).containsExactly(
						tuple("S1", "Ann", "Lee", "ann@direct.example", "Y", "555", "1234567", "555", "7654321"),
						tuple("S2", "Bob", "Ray", "bob@direct.example", "N", null, "1234567", null, null),
						tuple("S3", "Cid", "New", "cid@direct.example", "Y", null, null, null, null));
		// Each office receives the direct address of its SPI, ordered S1 then S2.
		assertThat(TENANT1.queryForList("select spi, direct_address from doctor_office_master order by spi"))
				.extracting(row -> row.get("direct_address")).containsExactly("ann@direct.example", "bob@direct.example");
		assertThat(TENANT1.queryForList("select zipid, city, state from zip_master order by zipid"))
				.extracting(row -> tuple(row.values().toArray())).containsExactly(tuple("10001", "Utica", "NY"),
						tuple("10002", "Troy", "NY"), tuple("10003", "Albany", "NY"));
		// A successful run leaves both H25 and H26 at 1.
		assertThat(parameters()).containsEntry("H25", "1").containsEntry("H26", "1");
		final String file = Files.readString(TENANT1_FILES.resolve("documents/directory/Prescriber.txt"));
		assertThat(file).contains("S1|", "S2|", "S3|").doesNotContain("S9|");
	}

	@Test
	void aFailingDirectoryServiceIsRecordedInH26() throws Exception {
		// No directory file has been written, so the directory service fails.
		fire(ROUTE);

		// Only H26 is checked; it records the failure as 0.
		assertThat(parameters()).containsEntry("H26", "0");
		// The one S3 row seeded at setup is left as it was.
		assertThat(TENANT1.queryForObject("select count(*) from surescripts_prescriber_master_CI", Integer.class))
				.isEqualTo(1);
		// The saved file is still created, but it is empty.
		assertThat(Files.readString(TENANT1_FILES.resolve("documents/directory/Prescriber.txt"))).isEmpty();
	}

	/** The numeric value of H25 and H26, as whole numbers, with their time set. */
	private static Map<String, String> parameters() {
		// Rows with a null char_value are filtered out, so a missing key means the run did not set
		// that parameter.
		final Map<String, String> values = new HashMap<>();
		TENANT1.query("select parameter_id, numeric_value, char_value from system_parameters"
				+ " where parameter_id in ('H25', 'H26') and char_value is not null", row -> {
					// intValue drops any fraction, so a stored 1.00 reads as "1".
					values.put(row.getString(1), String.valueOf(row.getBigDecimal(2).intValue()));
				});
		return values;
	}
}
