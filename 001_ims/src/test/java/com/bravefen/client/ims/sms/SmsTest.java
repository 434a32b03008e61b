/*
 * Runs the SMS service end to end against the tenants' practice databases, the Pub/Sub topics and
 * a Socket.IO client of practice M1001. Before each test the tenant1 SMS tables are emptied over
 * JDBC and a fresh client connects; its listeners queue the payload of every broadcast, per event
 * name. A test drives the program either by publishing an ImsMessage to a tenant's topic
 * (publishToTenant) or by emitting an event with an acknowledgement (emit). It then checks the
 * broadcasts (event), the stored rows (value) and what the program published (published). Every
 * wait gives up after 10 seconds.
 */
package com.bravefen.client.ims.sms;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.constants.ImsServices;
import com.bravefen.constants.ImsTask;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.config.PubSubConnection;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.pubsub.v1.ProjectSubscriptionName;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The SMS of a tenant: SMS and delivery statuses that central publishes to the tenant's topic on the Pub/Sub stand-in,
 * the events of a Socket.IO client of the practice M1001 (tenant1, whose number is +15550101001; tenant2 has no active
 * SMS service), and what the program publishes for the flutter manager, read from the topics' subscriptions.
 */
class SmsTest extends ImsContextTest {

	/**
	 * The patient's number, sent as the inbound source and the outbound destination, and expected
	 * back unchanged in stored rows and published messages.
	 */
	private static final String PATIENT = "+15557654321";

	/** What was published to a topic, per topic, read from the subscription of the same name. */
	private static final Map<String, BlockingQueue<JsonNode>> PUBLISHED = new ConcurrentHashMap<>();

	@Autowired
	private PubSubConnection pubSubConnection;

	/**
	 * Filled by the listeners and drained by event(); both go through computeIfAbsent, so they
	 * share one queue whichever of them comes first.
	 */
	private final Map<String, BlockingQueue<JSONObject>> events = new ConcurrentHashMap<>();
	private Socket client;

	@BeforeEach
	void connect() throws Exception {
		// Empties the tables so counts start at zero and the sms_employee ids inserted by
		// threadChangesAreStoredAndBroadcast are not duplicates; sql() runs each part split on ';'
		// separately.
		sql("tenant1", "delete from sms_message_tracker; delete from sms_thread; delete from sms_employee");
		final IO.Options options = new IO.Options();
		// Gives each test its own connection instead of a shared one.
		options.forceNew = true;
		// Tells the server which practice the client belongs to.
		options.query = "meditabId=M1001";
		client = IO.socket("http://localhost:" + SMS_SOCKET_IO_PORT, options);
		final BlockingQueue<Object> connected = new LinkedBlockingQueue<>();
		client.on(Socket.EVENT_CONNECT, args -> connected.add(true));
		// Listeners are registered before connect() so that no broadcast sent right after
		// connecting is lost.
		for (final String event : new String[] { "ims/inbound", "ims/consent", "ims/outboundStatus", "ims/newThread",
				"ims/isThreadCompleted", "ims/isThreadPinned", "ims/isThreadAssigned", "ims/isThreadRead" }) {
			// Only the first argument of a broadcast is kept, cast to JSONObject; a payload of
			// another type would fail here.
			client.on(event, args -> events.computeIfAbsent(event, e -> new LinkedBlockingQueue<>()).add((JSONObject) args[0]));
		}
		client.connect();
		assertThat(connected.poll(10, TimeUnit.SECONDS)).isNotNull();
	}

	@AfterEach
	void disconnect() {
		// Closes the socket so that events of the next test reach only that test's new client.
		client.close();
	}

	@Test
	void inboundSmsIsStoredPushedToTheClientsAndAcknowledged() throws Exception {
		// The text keeps its surrounding spaces, and the test expects it pushed unchanged; this
		// inbound SMS is also expected to produce a consent event.
		publishToTenant("tenant1", ImsTask.INBOUND_SMS, Map.of("source", PATIENT, "destination", "+15550101001", "message",
				" Consent ", "trackingId", "track-1", "createdDate", "2024-05-02T10:15:30.000+00:00"));

		// Each event name has its own queue, so the order of these two polls does not matter.
		final JSONObject consent = event("ims/consent");
		final JSONObject inbound = event("ims/inbound");
		assertThat(inbound.getString("message")).isEqualTo(" Consent ");
		assertThat(inbound.getBoolean("threadCreated")).isTrue();
		assertThat(inbound.getJSONObject("threadDetails").getString("patient_number")).isEqualTo(PATIENT);
		// The consent event carries the guid of the thread that the inbound SMS went into.
		assertThat(consent.getString("guid")).isEqualTo(inbound.getString("threadGuid"));
		assertThat(value("tenant1", "select tracking_id from sms_message_tracker where guid = '"
				+ inbound.getString("messageGuid") + "'")).isEqualTo("track-1");
		// The feedback is found by its tracking id; its ackId must be the guid under which the SMS
		// was stored.
		final JsonNode feedback = published("flutter-sms-inbound-feedback", "track-1");
		assertThat(feedback.path("status").asText() + " " + feedback.path("ackId").asText())
				.isEqualTo("SUCCESS " + inbound.getString("messageGuid"));
	}

	@Test
	void inboundSmsForATenantWithoutActiveSmsServiceGetsAFailureFeedback() throws Exception {
		publishToTenant("tenant2", ImsTask.INBOUND_SMS, Map.of("source", PATIENT, "destination", "+15550101002",
				"message", "Hello", "trackingId", "track-2"));

		final JsonNode feedback = published("flutter-sms-inbound-feedback", "track-2");
		assertThat(feedback.path("status").asText()).isEqualTo("FAILURE");
		assertThat(feedback.path("reason").asText()).isEqualTo("Sms Service is not active for the tenant.");
		// A failed inbound SMS leaves no row behind.
		assertThat(value("tenant2", "select count(*) from sms_message_tracker")).isEqualTo(0);
	}

	@Test
	void deliveryStatusIsStoredAndReachesTheClients() throws Exception {
		// Seeds a thread and an outbound ('O') message whose guid sms-1 the status below refers
		// to.
		sql("tenant1", "insert into sms_thread (thread_guid, ims_number, patient_number, created_datetime)"
				+ " values ('thread-1', '+15550101001', '" + PATIENT + "', now());"
				+ "insert into sms_message_tracker (guid, thread_guid, direction, message, created_datetime)"
				+ " values ('sms-1', 'thread-1', 'O', 'Hello', now())");

		publishToTenant("tenant1", ImsTask.OUTBOUND_SMS_STATUS, Map.of("tenantId", "tenant1", "guid", "sms-1", "status", "delivered"));

		final JSONObject status = event("ims/outboundStatus");
		assertThat(status.getString("threadGuid")).isEqualTo("thread-1");
		assertThat(status.getString("status")).isEqualTo("delivered");
		assertThat(value("tenant1", "select status from sms_message_tracker where guid = 'sms-1'")).isEqualTo("delivered");
	}

	@Test
	void outboundSmsFromAClientIsStoredAndPublished() throws Exception {
		final JSONObject ack = emit("ims/outbound", Map.of("meditabId", "M1001", "destination", "(555) 765-4321",
				"message", "Line one\nline two"));

		assertThat(ack.getBoolean("error")).isFalse();
		assertThat(event("ims/newThread").getString("threadGuid")).isEqualTo(ack.getString("threadGuid"));
		assertThat(event("ims/isThreadCompleted").getBoolean("status")).isFalse();
		assertThat(value("tenant1", "select destination || ' ' || source || ' ' || message from sms_message_tracker"
				+ " where guid = '" + ack.getString("guid") + "'"))
				.isEqualTo(PATIENT + " +15550101001 Line one\\nline two");
		final JsonNode sms = published("flutter-sms-outbound", ack.getString("guid"));
		assertThat(sms.path("message").asText()).isEqualTo("Line one\nline two");
		assertThat(sms.path("destination").asText() + " " + sms.path("direction").asText() + " "
				+ sms.path("tenant").path("id").asText()).isEqualTo(PATIENT + " OUTBOUND tenant1");
	}

	@Test
	void invalidNumberAndUnknownPracticeGetAnErrorAck() throws Exception {
		// One request with a number too short to be valid and one for a meditabId no tenant has;
		// both must be refused with an error ack.
		final JSONObject invalid = emit("ims/outbound", Map.of("meditabId", "M1001", "destination", "555-0199",
				"message", "Hi"));
		final JSONObject unknown = emit("ims/outbound", Map.of("meditabId", "M9999", "destination", PATIENT,
				"message", "Hi"));

		assertThat(invalid.getBoolean("error")).isTrue();
		assertThat(invalid.getString("errorMessage")).isEqualTo("Invalid phone number: 555-0199");
		assertThat(unknown.getBoolean("error")).isTrue();
		assertThat(unknown.getString("errorMessage")).isEqualTo("No active Tenant found for the meditabId: M9999");
		// Neither refused request stores a row.
		assertThat(value("tenant1", "select count(*) from sms_message_tracker")).isEqualTo(0);
	}

	@Test
	void threadChangesAreStoredAndBroadcast() throws Exception {
		// An outbound SMS to a new number creates the thread whose guid the later requests change.
		final String thread = emit("ims/outbound", Map.of("meditabId", "M1001", "destination", PATIENT, "message", "Hi"))
				.getString("threadGuid");
		// Employees 7 and 8 exist so the assignment event can carry their names.
		sql("tenant1", "insert into sms_employee values (7, 'Ann Lee'), (8, 'Bo Diaz')");

		assertThat(emit("ims/isThreadPinned", Map.of("meditabId", "M1001", "guid", thread, "status", true))
				.getBoolean("error")).isFalse();
		assertThat(event("ims/isThreadPinned").getBoolean("status")).isTrue();
		assertThat(emit("ims/isThreadAssigned", Map.of("meditabId", "M1001", "threadGuid", thread, "assignedTo", 7,
				"assignedBy", 8)).getBoolean("error")).isFalse();
		final JSONObject assigned = event("ims/isThreadAssigned");
		assertThat(assigned.getString("assignedToEmpName") + "/" + assigned.getString("assignedFromEmpName"))
				.isEqualTo("Ann Lee/Bo Diaz");
		assertThat(emit("ims/isThreadRead", Map.of("meditabId", "M1001", "guid", thread, "option", 1))
				.getBoolean("error")).isFalse();
		assertThat(event("ims/isThreadRead").getInt("option")).isEqualTo(1);
		// All three changes must land on the same row.
		assertThat(value("tenant1", "select count(*) from sms_thread where is_pinned and is_read and assigned_to = 7"))
				.isEqualTo(1);
		// Marking the thread read also marks its messages read.
		assertThat(value("tenant1", "select count(*) from sms_message_tracker where not is_read")).isEqualTo(0);

		// An unknown thread guid gets an error ack that echoes the guid.
		final JSONObject missing = emit("ims/isThreadCompleted", Map.of("meditabId", "M1001", "guid", "no-such-thread",
				"status", true));
		assertThat(missing.getBoolean("error")).isTrue();
		assertThat(missing.getString("guid")).isEqualTo("no-such-thread");
	}

	/** Publishes a message of the SMS service to the tenant's topic, as central does. */
	private void publishToTenant(final String tenant, final ImsTask task, final Map<String, Object> data)
			throws Exception {
		// The type follows the task: INBOUND_SMS gives "MpsInboundSms", any other task gives
		// "MpsOutboundStatus".
		final ImsMessage message = new ImsMessage();
		message.setReceiver(tenant);
		message.setService(ImsServices.SMS_SERVICE);
		message.setImsTask(task);
		message.setType(task == ImsTask.INBOUND_SMS ? "MpsInboundSms" : "MpsOutboundStatus");
		message.setData(data);
		// The topic is the profile name, a dash and the tenant id, e.g. "p-tenant1" under a
		// profile named p.
		publish(MpsEnvironments.profile() + "-" + tenant, message);
	}

	/** The message published to the profile's topic that holds the value (a tracking id or guid), as central reads it. */
	private JsonNode published(final String topic, final String value) throws InterruptedException {
		// The subscription is started on the first call for a topic and reused afterwards.
		final BlockingQueue<JsonNode> queue = PUBLISHED.computeIfAbsent(MpsEnvironments.profile() + "-" + topic,
				this::subscribe);
		// Polls until a match turns up or the topic stays silent for 10 seconds; messages that do
		// not match are taken off the queue and are gone for later calls.
		for (JsonNode message = queue.poll(10, TimeUnit.SECONDS); message != null; message = queue.poll(10,
				TimeUnit.SECONDS)) {
			// The value is matched with its quotes, so "track-1" does not match a message holding
			// "track-10".
			if (message.toString().contains('"' + value + '"')) {
				return message;
			}
		}
		throw new AssertionError("Nothing published to " + topic + " for " + value);
	}

	private BlockingQueue<JsonNode> subscribe(final String topic) {
		final BlockingQueue<JsonNode> queue = new LinkedBlockingQueue<>();
		// Parses the UTF-8 data as JSON and queues it before the ack; if parsing fails the
		// exception is thrown before the ack, so that message is not acknowledged.
		final MessageReceiver receiver = (message, consumer) -> {
			try {
				queue.add(new ObjectMapper().readTree(message.getData().toStringUtf8()));
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
			consumer.ack();
		};
		// The subscription has the same name as the topic; awaitRunning blocks until the
		// subscriber is started.
		pubSubConnection.connect(Subscriber.newBuilder(ProjectSubscriptionName.of(pubSubConnection.getProjectId(), topic),
				receiver)).build().startAsync().awaitRunning();
		return queue;
	}

	private JSONObject event(final String name) throws InterruptedException {
		// Waits up to 10 seconds for the next payload of that event and fails the test, naming the
		// event, if none comes.
		final JSONObject event = events.computeIfAbsent(name, e -> new LinkedBlockingQueue<>()).poll(10, TimeUnit.SECONDS);
		assertThat(event).as(name).isNotNull();
		return event;
	}

	private JSONObject emit(final String event, final Map<String, Object> data) throws InterruptedException {
		final BlockingQueue<JSONObject> ack = new LinkedBlockingQueue<>();
		// The server's answer arrives in the Ack callback; its first argument is taken as the
		// reply.
		client.emit(event, new JSONObject(data), (Ack) args -> ack.add((JSONObject) args[0]));
		final JSONObject answer = ack.poll(10, TimeUnit.SECONDS);
		assertThat(answer).as(event).isNotNull();
		return answer;
	}

	private static Connection open(final String tenant) throws Exception {
		// The ServiceName in the URL selects the tenant's database.
		return DriverManager.getConnection("jdbc:sybase:Tds:localhost:2638?ServiceName=" + tenant, "dba", "sql");
	}

	private static void sql(final String tenant, final String sql) throws Exception {
		try (Connection connection = open(tenant); Statement statement = connection.createStatement()) {
			// Split on every ';', so no statement passed here may hold a semicolon inside a
			// literal.
			for (final String one : sql.split(";")) {
				statement.executeUpdate(one);
			}
		}
	}

	private static Object value(final String tenant, final String query) throws Exception {
		try (Connection connection = open(tenant); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(query)) {
			// The first column of the first row, or null when there is none; count(*) queries give
			// the numbers that the tests compare with 0 and 1.
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
