/*
 * Runs the tenant1 receive route end to end. Each test writes message files into the doctor's
 * inbox folder under standIn and fires the route once. It then checks the tenant database rows,
 * the files written under TENANT1_FILES, the reply files in the outbox, and which inbox files were
 * moved to read. The setup empties every table the route reads or writes and seeds one office, one
 * prescriber, one zip, two patients, two sent messages and a directory file, so each test starts
 * from the same state. Teardown removes every folder the route writes to.
 */
package com.bravefen.client.ims.healthinfoexchange;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import com.bravefen.client.ims.core.util.CamelHelperService;

/**
 * The receive job of tenant1, fired as its cron would, against the SOAP stand-in's inbox for the doctor's address.
 */
class ReceiveDocumentTest extends HieRouteTest {

	/**
	 * Builds the route id the same way as the application so that fire starts tenant1's instance
	 * of the receive route.
	 */
	private static final String ROUTE = CamelHelperService.constructRouteId("Hie_Receive_Document", ":", "tenant1");
	private static final String DOCTOR = "doc@practice.example";
	/**
	 * Has two %s slots: the message id, then optional extra elements after it, such as a
	 * RelatesToMessageID that ties a reply to one of the seeded sent messages.
	 */
	private static final String HEADER = """
			<Header><From Qualifier="P">sam@hospital.example</From>
			<Recipients><To Qualifier="P">doc@practice.example</To></Recipients>
			<MessageID>%s</MessageID>%s<SentTime>2024-01-31T10:15:00</SentTime>
			<SenderSoftware><SenderSoftwareDeveloper>Dev</SenderSoftwareDeveloper><SenderSoftwareProduct>EHR</SenderSoftwareProduct>
			<SenderSoftwareVersionRelease>2</SenderSoftwareVersionRelease></SenderSoftware></Header>""";

	@BeforeEach
	void practice() throws Exception {
		// The deletes run before the inserts so rows left by an earlier test can't be matched or
		// duplicated; clearing patient_master leaves only the two patients below for patient
		// matching.
		TENANT1.execute("delete from doctor_office_master; delete from surescripts_prescriber_master_CI; delete from zip_master;"
				+ " delete from surescripts_CI_receive_master; delete from surescripts_CI_receive_detail;"
				+ " delete from surescripts_CI_send_master; delete from patient_master");
		TENANT1.update("insert into doctor_office_master (office_id, doctor_group_id, spi, direct_address, message_version)"
				+ " values (1, 11, 'S1', ?, 'v1')", DOCTOR);
		TENANT1.update("insert into surescripts_prescriber_master_CI (spi, direct_address) values ('S1', ?)", DOCTOR);
		TENANT1.update("insert into zip_master (srno, zipid) values ('900', '10001')");
		// Patient 501 carries name, birth date, gender and zip srno '900', which zip_master maps
		// to zipid 10001 as in the first message's demographics; patient 502 carries only the
		// number given in the second message's X-PatientId item.
		TENANT1.update("insert into patient_master (patient_id, firstname, lastname, bdate, sex, zip, ssno) values"
				+ " (501, 'John', 'Smith', '1980-01-02', 'Male', '900', null), (502, 'Mary', 'Jones', null, 'F', null, '123-45-6789')");
		// Two sent messages in status G; the Verify and Error replies of the second test refer to
		// their message ids.
		TENANT1.update("insert into surescripts_CI_send_master (tran_id, message_id, message_status) values (71, 'OUT-1', 'G'), (72, 'OUT-2', 'G')");
		// Directory records are joined by "$$$$$" and split by '|'; the sender's record supplies
		// the source SPI, names, phone and organization expected on the receive rows, and its zip
		// 13440 is expected in zip_master afterwards.
		Files.writeString(standIn("directory.txt"), String.join("$$$$$",
				"S8|N8|D8|Dr|Sam|Q|Ray|Jr|City Hospital|8 Main St|Rome|NY|13440|3155550100|3155550199|sam@hospital.example|2099-01-01 00:00:00",
				"S1|N1|D1||Ann||Lee||Practice|1 Main St|Utica|NY|10001|||doc@practice.example|2099-01-01 00:00:00"));
	}

	@AfterEach
	void files() {
		clear(standIn("directory.txt"), standIn("inbox"), standIn("outbox"), TENANT1_FILES.resolve("documents"),
				TENANT1_FILES.resolve("patients"));
	}

	@Test
	void storesClinicalMessagesWithTheirAttachmentsAnswersThemAndMarksThemRead() throws Exception {
		// The first message carries demographics and a plain-text file attachment; the second
		// carries a patient id item and two clinical-document attachments whose bodies are base64
		// text.
		inbox("1001", HEADER.formatted("IN-1", "") + """
				<Body><ClinicalMessage><Subject>Referral</Subject><Document><PlainText>See the note.</PlainText></Document>
				<DocumentData><Item><Key>X-PatientDemographics</Key>
				<Value>given=John;family=Smith;dob=19800102;gender=Male;zip=10001</Value></Item></DocumentData>
				<Attachment><DocumentName>note.txt</DocumentName>
				<File><DocumentType>text/plain</DocumentType><DocumentData>aGVsbG8=</DocumentData></File></Attachment>
				</ClinicalMessage></Body>""");
		inbox("1002", HEADER.formatted("IN-2", "") + """
				<Body><ClinicalMessage><Subject>Results</Subject>
				<DocumentData><Item><Key>X-PatientId</Key><Value>123-45-6789;issuer=1.2.840.113556.1.4.7000.142</Value></Item></DocumentData>
				<Attachment><DocumentName>a.xml</DocumentName><ClinicalDocument xmlns="urn:hl7-org:v3"><title>A</title>
				<component><nonXMLBody><text mediaType="text/plain" representation="B64">Zmlyc3Q=</text></nonXMLBody></component>
				</ClinicalDocument></Attachment>
				<Attachment><DocumentName>b.xml</DocumentName><ClinicalDocument xmlns="urn:hl7-org:v3"><title>B</title>
				<component><nonXMLBody><text mediaType="text/plain" representation="B64">c2Vjb25k</text></nonXMLBody></component>
				</ClinicalDocument></Attachment></ClinicalMessage></Body>""");

		fire(ROUTE);

		// Rows are turned into tuples through row.values(), so the select's column order must
		// match the expected tuples; numeric columns come back as BigDecimal, hence decimal(...),
		// and a stored clinical message keeps a null message_status.
		assertThat(TENANT1.queryForList("select message_id, source_spi, first_name, middle_name, phone_no, organization_name,"
				+ " destination_spi, office_id, provider_id, subject_line, patient_id, message_status"
				+ " from surescripts_CI_receive_master order by message_id"))
				.extracting(row -> tuple(row.values().toArray())).containsExactly(
						tuple("IN-1", "S8", "Sam", "Q", "3155550100", "City Hospital", "S1", decimal(1), decimal(11),
								"Referral", decimal(501), null),
						tuple("IN-2", "S8", "Sam", "Q", "3155550100", "City Hospital", "S1", decimal(1), decimal(11),
								"Results", decimal(502), null));
		// Both stored rows must link a sender transaction id, taken from the prescriber row for
		// the sender's address, and a receiver transaction id.
		assertThat(TENANT1.queryForObject("select count(*) from surescripts_CI_receive_master where sender_mt_tran_id ="
				+ " (select mt_tran_id from surescripts_prescriber_master_CI where direct_address = 'sam@hospital.example')"
				+ " and receiver_mt_tran_id is not null", Integer.class)).isEqualTo(2);
		assertThat(TENANT1.queryForList("select zipid from zip_master", String.class)).contains("13440");

		final List<Map<String, Object>> details = TENANT1
				.queryForList("select file_name, file_type, file_path from surescripts_CI_receive_detail order by file_name");
		// Each clinical-document attachment is stored as a .txt under its attachment name, so
		// a.xml and b.xml become a.txt and b.txt; ordering by file_name gives a, b, then note.
		assertThat(details).extracting(row -> row.get("file_name")).containsExactly("a.txt", "b.txt", "note.txt");
		// file_path may use backslashes, so they become '/' before the path is resolved under the
		// patients folder; the decoded contents must appear in the same order as the file names.
		assertThat(details.stream().map(row -> read(TENANT1_FILES.resolve("patients")
				.resolve(((String) row.get("file_path")).replace('\\', '/'))))).containsExactly("first", "second", "hello");

		// The HIE documents folder holds four files in date-named subfolders; at least one is a CI
		// message copy and at least one is a 1VERIFY reply, each named with a timestamp.
		assertThat(files(TENANT1_FILES.resolve("documents/HIE"))).hasSize(4)
				.anyMatch(name -> name.matches("\\d{8}/CI\\d+_\\d{14}\\.xml"))
				.anyMatch(name -> name.matches("\\d{8}/1VERIFY_\\d{17}\\.xml"));
		// One 1VERIFY file is expected per clinical message; the first one read must carry code
		// 010, a RelatesToMessageID for an inbound id, and the sender's address.
		assertThat(files(standIn("outbox"))).hasSize(2).allMatch(name -> name.startsWith("1VERIFY"));
		assertThat(read(standIn("outbox").resolve(files(standIn("outbox")).get(0)))).contains("<Code>010</Code>",
				"<RelatesToMessageID>IN-", "sam@hospital.example");
		// Processed inbox files are moved into a read subfolder under the same name.
		assertThat(files(standIn("inbox/" + DOCTOR))).containsExactlyInAnyOrder("read/1001.xml", "read/1002.xml");
	}

	@Test
	void repliesUpdateTheSentMessagesAndAMessageThatFailsToParseStaysUnread() throws Exception {
		// A Verify reply to OUT-1 and an Error reply to OUT-2, plus a truncated file that can't be
		// parsed.
		inbox("2001", HEADER.formatted("V-1", "<RelatesToMessageID>OUT-1</RelatesToMessageID>")
				+ "<Body><Verify><VerifyStatus><Code>010</Code><Description>Delivered</Description></VerifyStatus></Verify></Body>");
		inbox("2002", HEADER.formatted("E-1", "<RelatesToMessageID>OUT-2</RelatesToMessageID>")
				+ "<Body><Error><Code>600</Code><Description>Unreachable</Description></Error></Body>");
		Files.writeString(standIn("inbox/" + DOCTOR + "/2003.xml"), "<N2NMessage xmlns=\"urn:n2nmessage\"><Header>");

		fire(ROUTE);

		// The Verify with code 010 sets D and the Error sets E; each status text is "Current
		// Status:" followed by the reply's description.
		assertThat(TENANT1.queryForList("select message_status, message_status_text from surescripts_CI_send_master order by tran_id"))
				.extracting(row -> tuple(row.values().toArray()))
				.containsExactly(tuple("D", "Current Status:Delivered"), tuple("E", "Current Status:Unreachable"));
		// The file that failed to parse stays at the inbox root, while both parsed replies move to
		// read.
		assertThat(files(standIn("inbox/" + DOCTOR))).containsExactlyInAnyOrder("read/2001.xml", "read/2002.xml", "2003.xml");
	}

	@Test
	void anAttachmentThatCannotBeDecodedMarksTheMessageInError() throws Exception {
		// DocumentData that is not valid base64 must leave the stored message with status E rather
		// than null.
		inbox("3001", HEADER.formatted("IN-3", "") + """
				<Body><ClinicalMessage><Subject>Scan</Subject><Attachment><DocumentName>scan.pdf</DocumentName>
				<File><DocumentType>application/pdf</DocumentType><DocumentData>not base64!</DocumentData></File></Attachment>
				</ClinicalMessage></Body>""");

		fire(ROUTE);

		assertThat(TENANT1.queryForList("select message_status from surescripts_CI_receive_master", String.class)).containsExactly("E");
	}

	/**
	 * Wraps the content in the N2NMessage root element with its namespace, release and version,
	 * and writes it as <tranId>.xml in the doctor's inbox, creating the folders first.
	 */
	private static void inbox(final String tranId, final String content) throws Exception {
		final Path file = standIn("inbox/" + DOCTOR + "/" + tranId + ".xml");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "<N2NMessage xmlns=\"urn:n2nmessage\" release=\"5\" version=\"CIv1\">" + content + "</N2NMessage>");
	}

	/** The files under a folder, by their relative paths with '/'. */
	private static List<String> files(final Path folder) throws Exception {
		// Files.walk also visits subfolders, so nested files come back as paths such as
		// read/1001.xml; the result is in walk order, not sorted, and closing the stream releases
		// the directory handles.
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile).map(file -> folder.relativize(file).toString().replace('\\', '/'))
					.collect(Collectors.toList());
		}
	}

	/**
	 * Wraps the checked exception in an unchecked one so this method can be used inside stream
	 * lambdas.
	 */
	private static String read(final Path file) {
		try {
			return Files.readString(file);
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * BigDecimal.valueOf(int) has scale 0, which is what the equality with the queried numeric
	 * columns relies on.
	 */
	private static BigDecimal decimal(final int value) {
		return BigDecimal.valueOf(value);
	}
}
