package com.bravefen.client.ims.healthinfoexchange.service.impl;

import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.healthinfoexchange.bo.VerificationMessageHeader;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.SendToOutBox;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NBodyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NVerifyType;
import com.bravefen.client.ims.healthinfoexchange.service.VerifyMessageService;
import com.bravefen.client.ims.healthinfoexchange.util.RequestBuilderHelperService;
import com.bravefen.client.ims.surescript.util.SSUtil;
import com.bravefen.core.util.LF;

import java.math.BigDecimal;

import javax.xml.datatype.DatatypeConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The Class VerifyMessageServiceImpl.
 */
@Service
public class VerifyMessageServiceImpl implements VerifyMessageService {

	/** Logger object. */
	private static final Logger logger = LoggerFactory.getLogger(VerifyMessageServiceImpl.class);

	/** The Constant PROJECTNAME is to set ProjectName in logging statement. */
	private static final String PROJECTNAME = "Hie_Receive_Document";

	/**
	 * This method create header for verify message which needs to be sent to
	 * sender server.
	 *
	 * @param verificationMessageHeader
	 *            the verification message header
	 * @return N2NHeaderType n2nHeaderType
	 */
	@Override
	public N2NHeaderType buildVerifyMessageHeader(final VerificationMessageHeader verificationMessageHeader) {

		logger.trace(LF.format("Creating Header segment for verify message.", TenantContext.getTenantId(), VerifyMessageServiceImpl.PROJECTNAME));

		// The header is passed through this call before any field is read, so the values set below
		// are its result.
		SSUtil.setNullOrTrim(verificationMessageHeader);

		final N2NHeaderType n2nHeaderType = new N2NHeaderType();

		// The addresses are reversed. The received message's destination becomes the From address,
		// and its source becomes the recipient, so the verify goes back to the sender.
		RequestBuilderHelperService.setN2NAddressFromType(n2nHeaderType, verificationMessageHeader.getDestinationDirectAddress(), verificationMessageHeader.getDestinationQualifier());
		n2nHeaderType.setMessageID(verificationMessageHeader.getMessageId());
		n2nHeaderType.setRelatesToMessageID(verificationMessageHeader.getRelatesToMessageId());
		// Every verify header built here is flagged as a test message.
		n2nHeaderType.setTestMessage("1");

		RequestBuilderHelperService.setSenderSoftwareType(n2nHeaderType, verificationMessageHeader.getMessageSoftwareDev(), verificationMessageHeader.getMessageSoftwareProduct(),
				verificationMessageHeader.getMessageSoftwareVersion());

		// A failure here is only logged. The header is still returned, without a sent time.
		try {
			RequestBuilderHelperService.setMessageSentTime(n2nHeaderType, verificationMessageHeader.getMessageSentTime());
		} catch (DatatypeConfigurationException e) {

			logger.error(LF.format("Error in setting messageSentTime in verification message header.", TenantContext.getTenantId(), VerifyMessageServiceImpl.PROJECTNAME));

		}

		RequestBuilderHelperService.setRecipientListType(n2nHeaderType, verificationMessageHeader.getSourceDirectAddress(), verificationMessageHeader.getSourceQualifier());

		logger.trace(LF.format("End Creating Header segment for verify message.", TenantContext.getTenantId(), VerifyMessageServiceImpl.PROJECTNAME));

		return n2nHeaderType;

	}

	/**
	 * This method create Body Segment for verify message which needs to send to
	 * sender server.
	 *
	 * @return N2NBodyType n2nBodyType
	 */
	@Override
	public N2NBodyType buildVerifyMessageBody() {

		logger.trace(LF.format("Creating Verify Message body segment.", TenantContext.getTenantId(), VerifyMessageServiceImpl.PROJECTNAME));

		final N2NVerifyType n2nVerifyType = new N2NVerifyType();

		final N2NVerifyType.VerifyStatus verifyStatus = new N2NVerifyType.VerifyStatus();
		// This body always reports code "010", Success. This method never builds a failure status.
		verifyStatus.setCode("010");
		verifyStatus.setDescription("Success");

		n2nVerifyType.setVerifyStatus(verifyStatus);

		final N2NBodyType n2nBodyType = new N2NBodyType();

		n2nBodyType.setVerify(n2nVerifyType);

		return n2nBodyType;
	}

	/**
	 * This method post the verify message to meditab server.
	 *
	 * @param outMessage
	 *            the out message
	 * @param meditabServerUrl
	 *            the meditab server url
	 * @param meditabServerTimeout
	 *            the meditab server timeout
	 * @param ssCiReceiveMasterTranId
	 *            ssCiReceiveMaster tran id
	 *
	 * @return Boolean
	 */
	@Override
	public Boolean postVerifyMessage(final OutMessage outMessage, final String meditabServerUrl, final Integer meditabServerTimeout,
			final BigDecimal ssCiReceiveMasterTranId) {

		final SendToOutBox sendToOutBox = new SendToOutBox();
		// Each call posts exactly one message in the outbox.
		sendToOutBox.getIn().add(outMessage);

		try {

			final String response = HieMeditabService.callSendToOutBox(sendToOutBox, meditabServerUrl, meditabServerTimeout);

			logger.trace("Response: {} received for verify message for tranId: {}.", response, outMessage.getMeditabTranID());

			// Only an exact "1" response counts as success. Any other text, null included, returns
			// false.
			return "1".equals(response);

		} catch (final Exception e) {

			logger.error(LF.format("Error in sending verify message to php server for surescriptCiReceiveMaster tranId: {}.", TenantContext.getTenantId(), VerifyMessageServiceImpl.PROJECTNAME),
					ssCiReceiveMasterTranId);
			return false;
		}
	}
}
