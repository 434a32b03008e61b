package com.bravefen.client.ims.mthl7.processor;

import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Turns the MLLP peer's acknowledgement of a sent file into the result file: named after the sent file, with the
 * time and the file pattern (msg.hl7 gives msg_20240131154500.hl7). Without isBidirectional no result is written.
 */
@Component
@Scope("prototype")
public class MtHl7AckProcessor implements Processor {

	private static final Logger logger = LoggerFactory.getLogger(MtHl7AckProcessor.class);

	private static final String MTHL7_SEND = "Mthl7_send";

	private String filePattern;
	private String tenantId;

	@Override
	public void process(final Exchange exchange) throws Exception {
		String fileName = exchange.getIn().getHeader(Exchange.FILE_NAME, String.class);
		if (!exchange.getProperty(MtHl7SendProcessor.IS_BIDIRECTIONAL, false, Boolean.class)) {
			logger.info(LF.format("File " + fileName + " sent; its acknowledgement is not kept", tenantId, MTHL7_SEND));
			exchange.setProperty(Exchange.ROUTE_STOP, Boolean.TRUE);
			return;
		}
		exchange.getIn().setHeader(Exchange.FILE_NAME, FilenameUtils.getBaseName(fileName) + "_"
				+ MpsDateUtil.getCurrentString("yyyyMMddHHmmss") + filePattern);
		logger.info(LF.format("Acknowledgement of file " + fileName + " received", tenantId, MTHL7_SEND));
	}

	public void setFilePattern(final String filePattern) {
		this.filePattern = filePattern;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}
}
