/*
 * Tests that published IMS messages reach the right tenant's lead table. Each test builds an
 * ImsMessage and sends it with the inherited publish helper to a profile-prefixed tenant topic or
 * a pool subscription name. It then polls that tenant's database over JDBC until the lead row
 * shows up. The lead helper turns one lead_master row into a single string, so each assertion
 * compares one text value. The router is also called directly to check that a message with no
 * service is refused.
 */
package com.bravefen.client.ims.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.bo.ims.LeadDetailsData;
import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.config.SubscriptionInitializer;
import com.bravefen.client.ims.core.router.ImsMessageRouter;
import com.bravefen.constants.ImsServices;
import com.bravefen.constants.ImsTask;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.exceptions.ImsException;

/**
 * Messages published to the pool's and the tenants' topics on the Pub/Sub stand-in reach the resolver of their
 * service through the subscribers that the program starts.
 */
class ImsMessageRoutingTest extends ImsContextTest {

	/**
	 * Used only by the direct-call test, which goes around Pub/Sub entirely.
	 */
	@Autowired
	private ImsMessageRouter imsMessageRouter;

	@Test
	void aLeadPublishedToATenantsTopicIsWrittenIntoThatTenantsDatabase() throws Exception {
		final LeadDetailsData lead = new LeadDetailsData();
		lead.setFirstName("Ada");
		lead.setLastName("Tenant-two");
		lead.setDateOfBirth(Date.from(Instant.parse("1990-05-10T00:00:00Z")));
		lead.setIsUrgent(true);
		lead.setAttachments(List.of(Map.of("fileName", "referral.pdf")));
		// The topic name joins the active profile and the tenant id; publish returns the message
		// id, and a non-blank id only shows the publish went through, not that the message was
		// handled.
		assertThat(publish(MpsEnvironments.profile() + "-tenant2", message("tenant2", ImsServices.LEAD_SUBMISSION, lead)))
				.isNotBlank();

		// The expected text follows lead(): the date, urgency as a boolean, and an attachment
		// count of one from the single map in the list.
		assertThat(awaitLead("tenant2", "Tenant-two")).isEqualTo("1990-05-10 true 1");
		// Runs after awaitLead has returned, so the write to tenant2 is already done and a copy in
		// tenant1 would be visible by now.
		assertThat(lead("tenant1", "Tenant-two")).isNull();
	}

	@Test
	void aMessageOfAServiceThisProgramDoesNotHoldIsAcknowledgedAndTheNextOneStillRouted() throws Exception {
		// The fax message goes first on the same subscription, so the lead sent after it is only
		// written if the unheld service did not stall the subscriber.
		final String fax = publish(SubscriptionInitializer.POOL_SUBSCRIPTION_ID + "pool-1",
				message("tenant1", ImsServices.FAX_SERVICE, Map.of()));
		final LeadDetailsData lead = new LeadDetailsData();
		lead.setLastName("After-fax");
		publish(SubscriptionInitializer.POOL_SUBSCRIPTION_ID + "pool-1",
				message("tenant1", ImsServices.LEAD_SUBMISSION, lead));

		// The lead carries only a last name, so the row has a null date, false urgency and zero
		// attachments.
		assertThat(awaitLead("tenant1", "After-fax")).isEqualTo("null false 0");
		// getAcknowledged holds message ids, the same kind of id publish returned for the fax
		// message.
		assertThat(PUB_SUB.getAcknowledged()).contains(fax);
	}

	@Test
	void aMessageWithoutRoutingKeyIsRefused() {
		// The second argument is null as well, so the router has no service from either the
		// message or the call.
		assertThrows(ImsException.class,
				() -> imsMessageRouter.routeMessage(message("tenant1", null, new LeadDetailsData()), null));
	}

	private static ImsMessage message(final String receiver, final ImsServices service, final Object data) {
		final ImsMessage message = new ImsMessage();
		message.setReceiver(receiver);
		message.setService(service);
		message.setImsTask(ImsTask.LEAD_DETAILS_SUBMISSION);
		// The type is taken from the data's runtime class, so data must not be null here.
		message.setType(data.getClass().getSimpleName());
		message.setData(data);
		return message;
	}

	private static String awaitLead(final String tenant, final String lastName) {
		// Polls lead() until it gives a non-null string and returns that string; after twenty
		// seconds Awaitility fails with a timeout.
		return await().atMost(Duration.ofSeconds(20)).until(() -> lead(tenant, lastName), Objects::nonNull);
	}

	/** The date of birth, urgency and attachment count of the tenant's lead, or null when there is none. */
	private static String lead(final String tenant, final String lastName) throws Exception {
		// Each call opens its own connection to the tenant's named service, so it sees rows the
		// program has committed.
		try (Connection connection = DriverManager
				.getConnection("jdbc:sybase:Tds:localhost:2638?ServiceName=" + tenant, "dba", "sql");
				PreparedStatement select = connection.prepareStatement(
						"select date_of_birth, is_urgent, attachment_count from lead_master where last_name = ?")) {
			select.setString(1, lastName);
			try (ResultSet rs = select.executeQuery()) {
				// Only the first matching row is read; java.sql.Date prints as year-month-day,
				// which is the form the expected strings use.
				return rs.next() ? rs.getDate(1) + " " + rs.getBoolean(2) + " " + rs.getInt(3) : null;
			}
		}
	}
}
