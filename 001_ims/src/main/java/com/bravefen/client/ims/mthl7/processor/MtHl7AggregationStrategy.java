/*
 * Builds one report body for a group of received MLLP messages, one line per written file. Camel
 * calls aggregate once per message: the first call gets a null old exchange, and each later call
 * gets the running result. For each message, the static missingSegments check finds which of the
 * configured ORC, OBR and PID segments the body lacks. MtHl7ListenerProcessor uses the same check,
 * so flagging and reporting follow one rule. The setters must supply the flags and tenant id
 * before the first aggregate call.
 */
package com.bravefen.client.ims.mthl7.processor;

import com.bravefen.core.util.LF;

import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.processor.aggregate.AggregationStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Joins the messages of one MLLP receipt, after each was written, into one report: a line per file, naming the
 * segments that the listener's checks found missing.
 */
@Component
@Scope("prototype")
public class MtHl7AggregationStrategy implements AggregationStrategy {

	private static final Logger logger = LoggerFactory.getLogger(MtHl7AggregationStrategy.class);

	private static final String SERVICE_NAME = "MTHL7_LISTENER";

	/**
	 * Boxed flags are tested with Boolean.TRUE.equals, so a null orcCheck or pidSegment counts as
	 * off; the primitive obrCheck defaults to false.
	 */
	private Boolean orcCheck;
	private boolean obrCheck;
	private Boolean pidSegment;
	private String tenantId;

	@Override
	public Exchange aggregate(final Exchange oldExchange, final Exchange newExchange) {
		List<String> missing = missingSegments(newExchange.getIn().getBody(String.class), orcCheck, obrCheck,
				pidSegment);
		// Uses the name the file producer wrote the message under, e.g. "a.hl7" with ORC and PID
		// absent becomes "a.hl7 (missing ORC, PID)".
		String line = newExchange.getIn().getHeader(Exchange.FILE_NAME_PRODUCED, String.class)
				+ (missing.isEmpty() ? "" : " (missing " + String.join(", ", missing) + ")");
		logger.info(LF.format("Received " + line, tenantId, SERVICE_NAME));
		// First message of the group: its own exchange becomes the aggregate, with just its line
		// as body.
		if (oldExchange == null) {
			newExchange.getIn().setBody(line);
			return newExchange;
		}
		// Later messages are appended to the running body with the platform line separator and do
		// not become the result themselves.
		oldExchange.getIn().setBody(oldExchange.getIn().getBody(String.class) + System.lineSeparator() + line);
		return oldExchange;
	}

	/**
	 * The segments that a message lacks of those that the checks ask for: ORC with orcCheck, OBR with obrCheck, PID
	 * with pidSegment.
	 */
	static List<String> missingSegments(final String message, final Boolean orcCheck, final boolean obrCheck,
			final Boolean pidSegment) {
		List<String> segments = new ArrayList<>();
		// CRLF is listed first so a Windows line break counts as one separator; split also drops
		// trailing empty pieces.
		for (String segment : message.split("\r\n|\r|\n")) {
			// The segment id is the first three characters, e.g. "PID|1||123" gives "PID"; a
			// shorter line is kept whole and so never matches a checked id.
			segments.add(segment.length() < 3 ? segment : segment.substring(0, 3));
		}
		List<String> missing = new ArrayList<>();
		if (Boolean.TRUE.equals(orcCheck) && !segments.contains("ORC")) {
			missing.add("ORC");
		}
		if (obrCheck && !segments.contains("OBR")) {
			missing.add("OBR");
		}
		if (Boolean.TRUE.equals(pidSegment) && !segments.contains("PID")) {
			missing.add("PID");
		}
		return missing;
	}

	public void setOrcCheck(final Boolean orcCheck) {
		this.orcCheck = orcCheck;
	}

	public void setObrCheck(final boolean obrCheck) {
		this.obrCheck = obrCheck;
	}

	public void setPidSegment(final Boolean pidSegment) {
		this.pidSegment = pidSegment;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}
}
