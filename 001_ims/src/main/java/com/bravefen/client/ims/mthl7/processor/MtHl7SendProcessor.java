package com.bravefen.client.ims.mthl7.processor;

import com.bravefen.core.util.LF;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Makes an HL7 file ready to send over MLLP: its segments end in a carriage return, as HL7 wants, whatever line
 * breaks the file has. Whether the peer's acknowledgement is kept (isBidirectional) goes with the exchange to the
 * acknowledgement processor.
 */
@Component
@Scope("prototype")
public class MtHl7SendProcessor implements Processor {

	private static final Logger logger = LoggerFactory.getLogger(MtHl7SendProcessor.class);

	private static final String MTHL7_SEND = "Mthl7_send";

	/** Exchange property: whether the acknowledgement is written to the result path. */
	static final String IS_BIDIRECTIONAL = "MtHl7IsBidirectional";

	private Boolean isBidirectional;
	private String tenantId;

	@Override
	public void process(final Exchange exchange) throws Exception {
		String message = exchange.getIn().getBody(String.class);
		exchange.getIn().setBody(message.replace("\r\n", "\r").replace('\n', '\r'));
		exchange.setProperty(IS_BIDIRECTIONAL, Boolean.TRUE.equals(isBidirectional));
		logger.debug(LF.format("Prepared file " + exchange.getIn().getHeader(Exchange.FILE_NAME) + " to send", tenantId,
				MTHL7_SEND));
	}

	public void setIsBidirectional(final Boolean isBidirectional) {
		this.isBidirectional = isBidirectional;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}
}
