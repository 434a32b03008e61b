package com.bravefen.client.ims.healthinfoexchange.service.impl;

import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiEmailBody;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiEmailInformation;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiProviderInformation;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.ExtendedStatus;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.AttachmentType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.ClinicalMessageType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.DocumentDataItemType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.DocumentDataType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.DocumentType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.FileType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.MandatoryNameType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NBodyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.RecipientInformationType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.RestrictedAddressType;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiSendMasterRepo;
import com.bravefen.client.ims.healthinfoexchange.service.SendDocumentService;
import com.bravefen.client.ims.healthinfoexchange.util.HieHelperService;
import com.bravefen.client.ims.healthinfoexchange.util.RequestBuilderHelperService;
import com.bravefen.client.ims.surescript.bo.ProcessedRxMessage;
import com.bravefen.client.ims.surescript.util.RequestParserUtil;
import com.bravefen.client.ims.surescript.util.SSUtil;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsFileUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.InvalidPathException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * The Class SendDocumentServiceImpl.
 */
@Service
public class SendDocumentServiceImpl implements SendDocumentService {

	/** Logger object. */
	private static final Logger logger = LoggerFactory.getLogger(SendDocumentServiceImpl.class);

	/** The Constant PROJECTNAME is to set ProjectName in logging statement. */
	private static final String PROJECTNAME = "Hie_Send_Document";

	/** The ims common repo. */
	@Autowired
	private ImsCommonRepo imsCommonRepo;

	/** The ss ci send master repo. */
	@Autowired
	private SurescriptsCiSendMasterRepo ssCiSendMasterRepo;

	/** The tika is used to get the document mime type. */
	private Tika tika = new Tika();

	/**
	 * This method constructs Header segment for RequestBuilder.
	 *
	 * @param providerInfo
	 *            the receiver provider information
	 * @param emailBody
	 *            the data of email body
	 * @return N2NHeaderType
	 */
	@Override
	public N2NHeaderType buildN2NHeaderType(final PrCiProviderInformation providerInfo, final PrCiEmailBody emailBody) {

		logger.trace(LF.format("Creating Header Segment.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME));

		final N2NHeaderType n2nHeaderType = new N2NHeaderType();

		// The body is passed through this call before any field is read, so every emptiness check
		// below acts on its result.
		SSUtil.setNullOrTrim(emailBody);
		RequestBuilderHelperService.setN2NAddressFromType(n2nHeaderType, emailBody.getSource_directaddress(), emailBody.getSource_qualifier());
		RequestBuilderHelperService.setRecipientListType(n2nHeaderType, emailBody.getDestination_directaddress(), emailBody.getDestination_qualifier());

		/** The recipient information. **/
		RecipientInformationType recipientInformationType = null;

		// A non-empty fax number creates the recipient object here. Both branches below reuse it
		// rather than replacing it, so the fax number is kept.
		if (!StringUtils.isEmpty(emailBody.getReceiver_faxnumber())) {
			recipientInformationType = new RecipientInformationType();
			recipientInformationType.setFaxNumber(emailBody.getReceiver_faxnumber());
		}
		// Provider information takes precedence. When it is present, the message ID, sender
		// software and sent time come from it and the emailBody values for those fields are
		// ignored.
		if (Objects.nonNull(providerInfo)) {

			SSUtil.setNullOrTrim(providerInfo);

			recipientInformationType = Objects.nonNull(recipientInformationType) ? recipientInformationType : new RecipientInformationType();
			n2nHeaderType.setMessageID(providerInfo.getMessage_id());
			// Only the provider path sets RelatesToMessageID. Headers built from emailBody alone
			// never carry it.
			n2nHeaderType.setRelatesToMessageID(providerInfo.getRelatesToMessageID());
			// The address is attached only when line 1 is present. Line 2, city, state and zip may
			// still be null inside it.
			if (!StringUtils.isEmpty(providerInfo.getAddress_line1())) {
				setRestrictedAddressType(providerInfo, recipientInformationType);
			}

			recipientInformationType.setNPI(providerInfo.getNpi());
			recipientInformationType.setPhoneNumber(providerInfo.getPhone_primary());
			if (!StringUtils.isEmpty(providerInfo.getOrganization_name())) {
				// Organization names longer than 35 characters are cut to their first 35. For
				// example, a 50-character name is sent as characters 1 to 35.
				recipientInformationType.setOrganizationName(
						providerInfo.getOrganization_name().length() > 35 ? providerInfo.getOrganization_name().substring(0, 35) : providerInfo.getOrganization_name());
			}
			setMandatoryNameType(providerInfo.getFirstname(), providerInfo.getLastName(), providerInfo.getMiddlename(), providerInfo.getPrefix(), providerInfo.getSuffix(),
					recipientInformationType);
			RequestBuilderHelperService.setSenderSoftwareType(n2nHeaderType, providerInfo.getMessage_software_dev(), providerInfo.getMessage_software_product(),
					providerInfo.getMessage_software_version());
			// A failure to convert the time is only logged, and the header is then returned
			// without a sent time.
			setMessageSentTime(n2nHeaderType, providerInfo.getMessage_senttime());	
		}
		else {
			recipientInformationType = Objects.nonNull(recipientInformationType) ? recipientInformationType : new RecipientInformationType();
			// No middle name, prefix or suffix is available on this path, so nulls are passed.
			setMandatoryNameType(emailBody.getReceiver_firstname(), emailBody.getReceiver_lastname(), null, null, null, recipientInformationType);
			RequestBuilderHelperService.setSenderSoftwareType(n2nHeaderType, emailBody.getMessage_software_dev(), emailBody.getMessage_software_product(),
					emailBody.getMessage_software_version());
			setMessageSentTime(n2nHeaderType, emailBody.getMessage_senttime());
			n2nHeaderType.setMessageID(emailBody.getMessage_id());
		}

		// Both branches create the recipient object, so it is never null here.
		n2nHeaderType.setRecipientInformation(recipientInformationType);

		logger.trace(LF.format("End Creating Header Segment.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME));

		return n2nHeaderType;

	}

	/**
	 * Sets the message sent time.
	 *
	 * @param n2nHeaderType
	 *            the n 2 n header type
	 * @param message_senttime
	 *            the message sent time
	 */
	private void setMessageSentTime(final N2NHeaderType n2nHeaderType, final Timestamp message_senttime) {

		try {
			RequestBuilderHelperService.setMessageSentTime(n2nHeaderType, message_senttime);
		} catch (DatatypeConfigurationException e) {

			logger.error(LF.format("Error in setting messageSentTime.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME));
		}

	}

	/**
	 * Sets the restricted address type.
	 *
	 * @param providerInfo
	 *            the provider info
	 * @param recipientInformationType
	 *            the recipient information type
	 */
	private void setRestrictedAddressType(final PrCiProviderInformation providerInfo, final RecipientInformationType recipientInformationType) {

		final RestrictedAddressType restrictedAddressType = new RestrictedAddressType();

		restrictedAddressType.setAddressLine1(providerInfo.getAddress_line1());
		restrictedAddressType.setAddressLine2(providerInfo.getAddress_line2());
		restrictedAddressType.setCity(providerInfo.getCity());
		restrictedAddressType.setState(providerInfo.getState());
		restrictedAddressType.setZipCode(providerInfo.getZipid());

		recipientInformationType.setAddress(restrictedAddressType);

	}

	/**
	 * Sets the mandatory name type.
	 *
	 * @param firstName
	 *            the first name
	 * @param lastName
	 *            the last name
	 * @param middleName
	 *            the middle name
	 * @param prefix
	 *            the prefix
	 * @param suffix
	 *            the suffix
	 * @param recipientInformationType
	 *            the recipient information type
	 */
	private void setMandatoryNameType(final String firstName, final String lastName, final String middleName, final String prefix, final String suffix,
			final RecipientInformationType recipientInformationType) {

		// A name object is created only when the first or last name is non-empty. A middle name,
		// prefix or suffix on its own adds no name.
		if (!StringUtils.isEmpty(firstName) || !StringUtils.isEmpty(lastName)) {

			final MandatoryNameType mandatoryNameType = new MandatoryNameType();
			mandatoryNameType.setFirstName(firstName);
			mandatoryNameType.setLastName(lastName);
			mandatoryNameType.setMiddleName(middleName);
			mandatoryNameType.setPrefix(prefix);
			mandatoryNameType.setSuffix(suffix);
			recipientInformationType.setRecipientName(mandatoryNameType);

		}
	}

	/**
	 * This method constructs Body segment for RequestBuilder.
	 *
	 * @param prCiEmailBody
	 *            the data of email body
	 * @param prCiEmailInformations
	 *            documents and attachments information
	 *
	 * @param patientDocumentPath
	 *            the patient path where documents will be stored on server
	 * @param routePath
	 *            the route on which documents will be stored on server
	 * @param tranId
	 *            the send px master tranId
	 * @return N2NBodyType
	 * @throws IOException
	 *             if an attachment file cannot be read
	 */
	@Override
	public N2NBodyType buildN2NBodyType(final PrCiEmailBody prCiEmailBody, final List<PrCiEmailInformation> prCiEmailInformations, final String patientDocumentPath,
			final String routePath, final BigDecimal tranId) throws IOException {

		logger.trace(LF.format("Creating Body Segment.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME));

		SSUtil.setNullOrTrim(prCiEmailBody);

		final N2NBodyType n2nBodyType = new N2NBodyType();

		final ClinicalMessageType clinicalMessageType = new ClinicalMessageType();

		clinicalMessageType.setSubject(prCiEmailBody.getMessage_Subject());
		if (!StringUtils.isEmpty(prCiEmailBody.getMessage_PlainText()) || !StringUtils.isEmpty(prCiEmailBody.getMessage_HtmlText())) {
			final DocumentType documentType = new DocumentType();
			documentType.setHtmlText(prCiEmailBody.getMessage_HtmlText());
			documentType.setPlainText(prCiEmailBody.getMessage_PlainText());

			clinicalMessageType.setDocument(documentType);
		}

		// Document data is set before attachments.
		setDocumentDataType(prCiEmailBody, clinicalMessageType);

		setAttachments(prCiEmailInformations, clinicalMessageType, patientDocumentPath, routePath, tranId);

		n2nBodyType.setClinicalMessage(clinicalMessageType);

		logger.trace(LF.format("End creating Body Segment.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME));

		return n2nBodyType;

	}

	/**
	 * Sets the attachments for the message.
	 *
	 * @param prCiEmailInformations
	 *            the documents and attachment information
	 * @param clinicalMessageType
	 *            the message
	 * @param patientDocumentPath
	 *            the patient path where documents will be stored on server
	 * @param routePath
	 *            the route on which documents will be stored on server
	 * @param tranId
	 *            the send px master tranId
	 * @throws IOException
	 *             if an attachment file cannot be read
	 */
	private void setAttachments(final List<PrCiEmailInformation> prCiEmailInformations, final ClinicalMessageType clinicalMessageType, final String patientDocumentPath,
			final String routePath, final BigDecimal tranId) throws IOException {

		// The root directory is computed once and shared by every attachment path.
		final String rootDirectory = RequestParserUtil.constructRootDirectory(routePath, patientDocumentPath);

		for (final PrCiEmailInformation prCiEmailInformation : prCiEmailInformations) {

			// Entries with an empty document path are skipped without logging, and only the
			// entries kept are trimmed.
			if (!StringUtils.isEmpty(prCiEmailInformation.getDocument_path())) {

				SSUtil.setNullOrTrim(prCiEmailInformation);

				// Document_path is relative to the root directory built from
				// the route and the patient folder
				final String filePath = rootDirectory + "/" + prCiEmailInformation.getDocument_path().replace("\\", "/");

				try {

					logger.trace(LF.format("Reading file: {} from path: {} for sender tran_Id: {}.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME),
							prCiEmailInformation.getDocument_name(), filePath, tranId);

					// The whole file is read into memory.
					final byte[] content = MpsFileUtil.readFile(filePath);

					final AttachmentType attachmentType = new AttachmentType();
					attachmentType.setDocumentName(prCiEmailInformation.getDocument_name());
					final FileType fileType = new FileType();
					// Base64 turns every 3 bytes into 4 characters, so a 3 MB file becomes about a
					// 4 MB string.
					fileType.setDocumentData(Base64.getEncoder().encodeToString(content));
					// Tika.detect(String) treats its argument as a file name. The MIME type
					// therefore follows the path's extension, not the file's bytes.
					fileType.setDocumentType(tika.detect(filePath));
					attachmentType.setFile(fileType);
					clinicalMessageType.getAttachments().add(attachmentType);

				} catch (IOException | InvalidPathException e) {

					logger.error(LF.format("Error in reading file from path: {}.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME), filePath);
					// The first unreadable file fails the whole body, so no message goes out without it.
					throw new IOException("Error in reading file from path: " + filePath, e);
				}
			}

		}
	}

	/**
	 * Sets the document data type.
	 *
	 * @param prCiEmailBody
	 *            the pr ci email body
	 * @param clinicalMessageType
	 *            the message
	 */
	private void setDocumentDataType(final PrCiEmailBody prCiEmailBody, final ClinicalMessageType clinicalMessageType) {

		final DocumentDataType documentDataType = new DocumentDataType();

		// Items are added in a fixed order, starting with the context version.
		documentDataType.getItems().add(getDocumentDataItemType("X-PatientContextVersion", "1.0"));
		documentDataType.getItems().add(getDocumentDataItemType("X-PatientDemographics", getPatientDemographics(prCiEmailBody)));
		documentDataType.getItems().add(getDocumentDataItemType("X-PatientId", prCiEmailBody.getPatient_id()));
		// The stored values are passed through without conversion.
		documentDataType.getItems().add(getDocumentDataItemType("DoNotFax", prCiEmailBody.getSend_fax()));
		documentDataType.getItems().add(getDocumentDataItemType("DoNotMail", prCiEmailBody.getSend_usmail()));

		// Only "true" (in any case) or "1" adds the cover page item. Any other value, null
		// included, leaves it out.
		if (("true".equalsIgnoreCase(prCiEmailBody.getFax_cover_page())) || ("1".equals(prCiEmailBody.getFax_cover_page()))) {
			documentDataType.getItems().add(getDocumentDataItemType("FaxCoverPage", "include"));
		}
		if (!StringUtils.isEmpty(prCiEmailBody.getPatient_ssno())) {
			// This adds a second item under the X-PatientId key, so the list may hold that key
			// twice. The first holds patient_id and this one the SSN with an issuer suffix.
			documentDataType.getItems().add(getDocumentDataItemType("X-PatientId", prCiEmailBody.getPatient_ssno() + ";issuer=1.2.840.113556.1.4.7000.142"));
		}

		clinicalMessageType.setDocumentData(documentDataType);

	}

	/**
	 * Gets the patient demographics.
	 *
	 * @param prCiEmailBody
	 *            the pr ci email body
	 * @return the patient demographics
	 */
	private String getPatientDemographics(final PrCiEmailBody prCiEmailBody) {
		final StringBuilder demographics = new StringBuilder();
		// Only the first field is passed an empty separator; every later field is passed ";".
		HieHelperService.append("given=", prCiEmailBody.getPatient_firstname(), "", demographics);
		HieHelperService.append("family=", prCiEmailBody.getPatient_lastname(), ";", demographics);
		HieHelperService.append("dob=", prCiEmailBody.getPatient_dob(), ";", demographics);
		HieHelperService.append("gender=", prCiEmailBody.getPatient_gender(), ";", demographics);
		HieHelperService.append("zip=", prCiEmailBody.getPatient_zip(), ";", demographics);

		return demographics.toString();
	}

	/**
	 * Gets the document data item type.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @return the document data item type
	 */
	private DocumentDataItemType getDocumentDataItemType(final String key, final String value) {

		final DocumentDataItemType documentDataItemType = new DocumentDataItemType();
		documentDataItemType.setKey(key);
		documentDataItemType.setValue(value);

		return documentDataItemType;
	}

	/**
	 * This method processes the successful/failed transactions received from
	 * extendedStatus.
	 *
	 * @param extendedStatus
	 *            the extended status
	 * @param processedMessages
	 *            the unprocessed messages
	 */
	@Override
	public void processExtendedStatus(final ExtendedStatus extendedStatus, final List<ProcessedRxMessage> processedMessages) {

		logger.info(LF.format("Processing extended Status object received from meditab server.", TenantContext.getTenantId(), SendDocumentServiceImpl.PROJECTNAME));

		// One server time is fetched per call, so every message updated here shares the same
		// timestamp.
		final Date serverTime = imsCommonRepo.getCurrentServerTime();

		if (!StringUtils.isEmpty(extendedStatus.getSucceeded())) {

			// Succeeded IDs are marked "G". The failed and duplicate lists below both map to "F".
			processTranIds(extendedStatus.getSucceeded(), processedMessages, "G", serverTime);
		}
		// An ID listed both as succeeded and as failed or duplicate is updated twice, and the
		// later "F" update runs last.
		if (!StringUtils.isEmpty(extendedStatus.getFailed())) {

			processTranIds(extendedStatus.getFailed(), processedMessages, "F", serverTime);
		}
		if (!StringUtils.isEmpty(extendedStatus.getDuplicate())) {

			processTranIds(extendedStatus.getDuplicate(), processedMessages, "F", serverTime);
		}

	}

	/**
	 * This method processes tran ids received in succeeded/failed/duplicate
	 * tags of extendedStatus.
	 *
	 * @param receivedTranIds
	 *            the received tran ids
	 * @param processedMessages
	 *            the unprocessed messages
	 * @param generatedStatus
	 *            the generated status
	 * @param serverTime
	 *            the server time
	 */
	private void processTranIds(final String receivedTranIds, final List<ProcessedRxMessage> processedMessages, final String generatedStatus, final Date serverTime) {

		// Splitting on "," with no trimming. Surrounding spaces stay in each entry.
		List<String> tranIds = Arrays.asList(receivedTranIds.split(","));

		if (!CollectionUtils.isEmpty(tranIds)) {

			for (final String receivedTranId : tranIds) {

				// Each entry must contain "CI", or the [1] index throws. Only the text after the
				// first "CI" is used; for example, "CI123" gives "123". That text must parse as a
				// BigDecimal, or a NumberFormatException is thrown.
				final String tranId = receivedTranId.split("CI")[1];

				// compareTo ignores scale, so "5" matches 5.00. IDs with no matching message are
				// ignored, and only the first match is updated.
				final Optional<ProcessedRxMessage> processMessageOptional = processedMessages.stream().filter(message ->

				message.getTranId().compareTo(new BigDecimal(tranId)) == 0).findFirst();

				if (processMessageOptional.isPresent()) {
					updateMessage(generatedStatus, processMessageOptional.get(), serverTime, null);
				}
			}
		}

	}

	/**
	 * This method updates the status of the sent message.
	 *
	 * @param status
	 *            the status
	 * @param processedMessage
	 *            the processed message
	 * @param serverTime
	 *            the server time
	 * @param messageStatusFreeText
	 *            the message status free text
	 */
	@Override
	public void updateMessage(String status, ProcessedRxMessage processedMessage, Date serverTime, String messageStatusFreeText) {

		// When no free text is given, a default is built from the message's meditab tran ID and
		// the server time. The time uses a two-digit year, and "~n~r" is written as literal text.
		messageStatusFreeText = StringUtils.isEmpty(messageStatusFreeText)
				? "Current Status:" + processedMessage.getMeditabTranId() + "~n~r Sent:" + MpsDateUtil.stringFormatedDate(serverTime, "MM/dd/yy HH:mm:ss")
				: messageStatusFreeText;

		// The file name is stored with its forward slashes replaced by backslashes, and the server
		// time is stored as a Timestamp. The update is keyed by the message's tran ID together
		// with its attempts.
		ssCiSendMasterRepo.update(status, messageStatusFreeText, MpsUtil.replaceForwardWithBackwardSlash(processedMessage.getFileName()), new Timestamp(serverTime.getTime()),
				processedMessage.getTranId(), processedMessage.getAttempts());

	}

}
