/*
 * Tests the query data sync tasks by publishing each task as a message to a Pub/Sub topic, then
 * waiting for the results. The results are posted to SERVICE_MANAGER and, for query executions,
 * also written to Firebase under query-execution-records/<tracker id>/<execution id>. A tenant
 * task goes to that tenant's topic, and a drug database task goes to the pool's. Results are
 * matched by execution id, since earlier requests stay in the received list.
 */
package com.bravefen.client.ims.queryDataSync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.bo.ims.queryExecution.QueryExecutionForDrugDb;
import com.bravefen.bo.ims.queryExecution.QueryExecutionTracker;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.config.SubscriptionInitializer;
import com.bravefen.constants.ImsServices;
import com.bravefen.constants.ImsTask;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.stubs.ServiceManagerStub;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The query data sync tasks, each published to a topic of the Pub/Sub stand-in: the results reach the
 * service-manager stand-in and, for queries, the Firebase stand-in under query-execution-records/tracker/execution.
 */
class QueryDataSyncTest extends ImsContextTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Test
	void syncPropertiesPostsTheFilesOfTheTenantsDatabase() throws Exception {
		// Syncing properties needs no data; the posted body holds the tenant database's file and
		// log paths.
		publish("tenant1", ImsTask.SYNC_PROPERTIES, null);

		assertThat(awaitPost("/tenant-properties/upsert", "tenantId", "tenant1"))
				.containsEntry("databaseFilePath", "mem:tenant1").containsEntry("logFilePath", "mem:tenant1.log");
	}

	@Test
	void executeQueryPostsTheRowsOfTheTenantsDatabaseAndWritesThemToFirebase() throws Exception {
		publish("tenant2", ImsTask.EXECUTE_QUERY, execution("rows-1", "rows",
				"select char_value from system_parameters where parameter_id = '44' and user_cd = 'system'", true));

		// The posted output is the rows as a list of column-to-value maps, whereas Firebase stores
		// the same rows as a JSON string.
		assertThat(awaitPost("/query-execution/execution/save", "id", "rows-1")).containsEntry("status", "SUCCESS")
				.containsEntry("output", List.of(Map.of("char_value", "M1002")));
		assertThat(awaitFirebase("rows/rows-1")).containsEntry("status", "SUCCESS")
				.containsEntry("output", "[{\"char_value\":\"M1002\"}]");
	}

	@Test
	void executeQueryDrugDbRunsTheQueryOnceOnTheDrugDatabaseForEachExecution() throws Exception {
		// Both executions go in one message to the pool topic with no receiver, and each is
		// expected to run and report separately.
		final QueryExecutionForDrugDb executions = new QueryExecutionForDrugDb();
		executions.setQueryExecution(List.of(execution("drug-1", "drug", "select db_property('Name') as name", true),
				execution("drug-2", "drug", "select db_property('Name') as name", true)));
		publish(null, ImsTask.EXECUTE_QUERY_DRUG_DB, executions);

		for (final String id : new String[] { "drug-1", "drug-2" }) {
			assertThat(awaitPost("/query-execution/execution/save", "id", id)).containsEntry("status", "SUCCESS")
					.containsEntry("output", List.of(Map.of("name", "drugdb")));
			assertThat(awaitFirebase("drug/" + id)).containsEntry("output", "[{\"name\":\"drugdb\"}]");
		}
	}

	@Test
	void aFailingQueryIsPostedAsFailedWithItsError() throws Exception {
		// A query against a missing table must be posted as FAILED, with error text that names the
		// table.
		publish("tenant1", ImsTask.EXECUTE_QUERY, execution("fail-1", "fail", "select * from no_such_table", true));

		final Map<String, Object> posted = awaitPost("/query-execution/execution/save", "id", "fail-1");
		assertThat(posted).containsEntry("status", "FAILED");
		assertThat((String) posted.get("output")).contains("no_such_table");
		assertThat(awaitFirebase("fail/fail-1")).containsEntry("status", "FAILED");
	}

	@Test
	void aQueryWithoutDataPostsItsUpdateCount() throws Exception {
		// With resultContainsData false the update count is reported: 1 for the one matching
		// parameter row, a number in the post and "1" in Firebase.
		publish("tenant2", ImsTask.EXECUTE_QUERY, execution("count-1", "count",
				"update system_parameters set parameter_desc = 'checked' where parameter_id = '44' and user_cd = 'system'", false));

		assertThat(awaitPost("/query-execution/execution/save", "id", "count-1")).containsEntry("status", "SUCCESS")
				.containsEntry("output", 1);
		assertThat(awaitFirebase("count/count-1")).containsEntry("output", "1");
	}

	/**
	 * The tracker id becomes the first Firebase path segment and the execution id the second, as
	 * in rows/rows-1.
	 */
	private static QueryExecutionView execution(final String id, final String trackerId, final String query,
			final boolean resultContainsData) {
		final QueryExecutionTracker tracker = new QueryExecutionTracker();
		tracker.setId(trackerId);
		tracker.setQuery(query);
		tracker.setTimeout(30);
		tracker.setResultContainsData(resultContainsData);
		final QueryExecutionView execution = new QueryExecutionView();
		execution.setId(id);
		execution.setExecutionTracker(tracker);
		return execution;
	}

	/** Publishes the task to the tenant's topic, or to the pool's without a tenant. */
	private void publish(final String tenant, final ImsTask task, final Object data) throws Exception {
		final ImsMessage message = new ImsMessage();
		message.setReceiver(tenant);
		message.setService(ImsServices.QUERY_DATA_SYNC_SERVICE);
		message.setImsTask(task);
		message.setData(data);
		// A null tenant sends the message to the pool subscription's topic; otherwise the topic
		// name is the active profile, a dash, and the tenant id.
		publish(tenant == null ? SubscriptionInitializer.POOL_SUBSCRIPTION_ID + "pool-1"
				: MpsEnvironments.profile() + "-" + tenant, message);
	}

	/** The JSON body of the first request to the path whose field has the value, once there is one. */
	private static Map<String, Object> awaitPost(final String path, final String field, final String value) {
		// Polls post for up to 20 s until it returns a body.
		return await().atMost(Duration.ofSeconds(20)).until(() -> post(path, field, value), Objects::nonNull);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(final String path, final String field, final String value)
			throws Exception {
		// Scans every request SERVICE_MANAGER has received, in order, and returns the first one
		// whose path ends with the given path and whose field equals the value.
		for (final ServiceManagerStub.Received received : SERVICE_MANAGER.getReceived()) {
			if (received.path.endsWith(path)) {
				final Map<String, Object> body = MAPPER.readValue(received.body, Map.class);
				if (value.equals(body.get(field))) {
					return body;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> awaitFirebase(final String record) throws Exception {
		// The Firebase read returns the text "null" while the record is absent, so the poll waits
		// for any other value, for up to 20 s, and then parses it.
		return MAPPER.readValue(await().atMost(Duration.ofSeconds(20))
				.until(() -> FIREBASE.read("query-execution-records/" + record), json -> !"null".equals(json)), Map.class);
	}
}
