/*
 * Decodes one MLLP payload as US-ASCII and splits it into HL7 messages before each MSH that
 * follows a line break. Each non-blank piece becomes an Hl7ListenerReceiveMessage with an id and a
 * rejection flag. The flag comes from MtHl7AggregationStrategy.missingSegments using the listener
 * configuration's checks. If any piece is flagged, the exchange gets an application-error
 * acknowledgement; otherwise it gets an accept acknowledgement, both generated from the original
 * bytes. The message list then replaces the body for the later steps of the route.
 */
package com.bravefen.client.ims.mthl7.processor;

import com.bravefen.bo.ims.config.MtHl7ListenerConfiguration;
import com.bravefen.client.ims.mthl7.bo.Hl7ListenerReceiveMessage;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.component.mllp.MllpConstants;
import org.apache.camel.processor.mllp.Hl7AcknowledgementGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Turns what an MTHL7 listener received into its HL7 messages (a new one at each MSH segment), each with its file
 * name and whether the listener's segment checks reject it, and acknowledges the sender: AA, or AE when a message
 * was rejected.
 */
@Component
@Scope("prototype")
public class MtHl7ListenerProcessor implements Processor {

	private static final Logger logger = LoggerFactory.getLogger(MtHl7ListenerProcessor.class);

	private static final String SERVICE_NAME = "MTHL7_LISTENER";

	/**
	 * Zero-width lookbehind and lookahead split only before an "MSH" that follows CR or LF, so no
	 * character is lost and the break stays at the end of the earlier message.
	 */
	private static final Pattern MESSAGE_START = Pattern.compile("(?<=[\r\n])(?=MSH)");

	private MtHl7ListenerConfiguration mtHL7ListenerConfig;
	private String tenantId;

	@Override
	public void process(final Exchange exchange) throws Exception {
		byte[] received = exchange.getIn().getBody(byte[].class);
		// One timestamp is shared by all messages of a receipt; the index added at the end keeps
		// their ids apart.
		String receivedTime = MpsDateUtil.getCurrentString("yyyyMMddHHmmssSSS");
		List<Hl7ListenerReceiveMessage> messages = new ArrayList<>();
		boolean rejected = false;
		for (String message : MESSAGE_START.split(new String(received, StandardCharsets.US_ASCII))) {
			// Skips whitespace-only pieces, such as a lone line break before the first MSH.
			if (message.trim().isEmpty()) {
				continue;
			}
			boolean isErrorMessage = !MtHl7AggregationStrategy.missingSegments(message,
					mtHL7ListenerConfig.getOrcCheck(), mtHL7ListenerConfig.isObrCheck(),
					mtHL7ListenerConfig.getPidSegment()).isEmpty();
			// A single flagged message marks the whole receipt as rejected.
			rejected |= isErrorMessage;
			// messages.size() before the add is a 0-based index, giving ids like
			// "MSG001_<time>_0", then "MSG001_<time>_1".
			messages.add(new Hl7ListenerReceiveMessage(controlId(message) + "_" + receivedTime + "_" + messages.size(),
					message, isErrorMessage));
		}
		logger.info(LF.format(messages.size() + " messages received, rejected: " + rejected, tenantId, SERVICE_NAME));
		Hl7AcknowledgementGenerator acknowledgement = new Hl7AcknowledgementGenerator();
		// The MLLP consumer answers the sender with the bytes put in this property.
		exchange.setProperty(MllpConstants.MLLP_ACKNOWLEDGEMENT,
				rejected ? acknowledgement.generateApplicationErrorAcknowledgementMessage(received)
						: acknowledgement.generateApplicationAcceptAcknowledgementMessage(received));
		exchange.getIn().setBody(messages);
	}

	/** MSH-10, the message control id, or "HL7" when the message has none. */
	private static String controlId(final String message) {
		// The first line of a message is its MSH segment.
		String msh = message.split("[\r\n]", 2)[0];
		// The fourth character of MSH is the field separator, usually '|'; it is quoted because
		// '|' is a regex operator, and the length test guards substring.
		String[] fields = msh.length() > 3 ? msh.split(Pattern.quote(msh.substring(3, 4))) : new String[0];
		// Because MSH-1 is the separator itself, fields[1] is MSH-2 and fields[9] is MSH-10; fewer
		// than ten fields or an empty value falls back to "HL7".
		return fields.length > 9 && !fields[9].isEmpty() ? fields[9] : "HL7";
	}

	public void setMtHL7ListenerConfig(final MtHl7ListenerConfiguration mtHL7ListenerConfig) {
		this.mtHL7ListenerConfig = mtHL7ListenerConfig;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}
}
