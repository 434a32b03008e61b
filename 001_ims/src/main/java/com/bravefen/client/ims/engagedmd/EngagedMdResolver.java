/*
 * Handles ENGAGED_MD messages. It turns the message data into MpsEngagedMdData, logs the PDF path
 * with the tenant id from TenantContext, and hands the data to EngagedMdService to download the
 * signed document. Any exception is logged rather than thrown, and the method returns null in
 * every case.
 */
package com.bravefen.client.ims.engagedmd;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.bo.ims.MpsEngagedMdData;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.engagedmd.service.EngagedMdService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.bo.MpsMessage;
import com.bravefen.core.resolver.AbstractTaskResolver;
import com.bravefen.core.util.LF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Resolver for ENGAGED_MD messages: each one names a signed document in the S3 bucket, which is downloaded for the
 * tenant that the router bound.
 */
@Service("engagedmdResolver")
public class EngagedMdResolver extends AbstractTaskResolver {

	private static final Logger log = LoggerFactory.getLogger(EngagedMdResolver.class);

	@Autowired
	private EngagedMdService engagedMdService;

	@Override
	public MpsMessage resolve(MpsMessage message) {
		ImsMessage imsMessage = (ImsMessage) message;
		try {
			// Converts the message data to MpsEngagedMdData according to the message type, through
			// the base resolver.
			MpsEngagedMdData engagedMdData = super.getData(imsMessage.getType(), imsMessage.getData(), MpsEngagedMdData.class);
			// The tenant id is read from TenantContext, so it must already be set on this thread
			// for the log to name the right tenant.
			log.info(LF.format("Signed document received: " + engagedMdData.getPdfFilePath(), TenantContext.getTenantId(),
					ImsServices.ENGAGED_MD.getName()));
			engagedMdService.signedDocumentDownload(engagedMdData);
		} catch (Exception ex) {
			log.error(LF.format("Error in EngagedMdResolver: " + ex.getMessage(), TenantContext.getTenantId(),
					ImsServices.ENGAGED_MD.getName()), ex);
		}
		// No reply message is produced, whether the download succeeded or failed.
		return null;
	}
}
