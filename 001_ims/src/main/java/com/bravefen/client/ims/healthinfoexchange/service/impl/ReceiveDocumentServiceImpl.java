/*
 * Handles inbound clinical-interchange N2N messages for the current tenant and records their
 * effect in the send, receive, prescriber and zip tables. parse looks at the message body and acts
 * on the first part it finds. A verify or error body updates the status of the sent message it
 * relates to. A clinical event records fax or mail delivery details. A clinical message is stored
 * as a receive master row, its attachments are written to disk with detail rows, and a verify
 * reply is posted back. The outcome is reported by setting a success or failed tran id on the
 * shared HieReceivedRequestMessage, which parse receives from its caller.
 */
package com.bravefen.client.ims.healthinfoexchange.service.impl;

import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.exceptions.ImsValidationException;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.DoctorOfficeMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.HieReceivedRequestMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiReceiveDetail;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiReceiveMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiSendMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsPrescriberMasterCI;
import com.bravefen.client.ims.healthinfoexchange.bo.VerificationMessageHeader;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMasterAll;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.ErrorType;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.InMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.Prescriber;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.AttachmentType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.ClinicalEventType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.ClinicalMessageType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.DocumentDataItemType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.DocumentDataType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.FileType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.MandatoryNameType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.MessageFaxedType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NAddressFromType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NAddressToType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NBodyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NErrorType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NVerifyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.RecipientInformationType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.RecipientListType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.RestrictedAddressType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.SenderSoftwareType;
import com.bravefen.client.ims.healthinfoexchange.repository.HieRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.PrescriberDownloadRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiReceiveDetailRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiReceiveMasterRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiSendMasterRepo;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsPrescriberMasterCiRepo;
import com.bravefen.client.ims.healthinfoexchange.service.ReceiveDocumentService;
import com.bravefen.client.ims.healthinfoexchange.service.VerifyMessageService;
import com.bravefen.client.ims.healthinfoexchange.util.HieHelperService;
import com.bravefen.client.ims.surescript.util.RequestBuilderUtil;
import com.bravefen.client.ims.surescript.util.RequestParserUtil;
import com.bravefen.client.ims.surescript.util.SSUtil;
import com.bravefen.core.exceptions.TagNotFoundException;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsFileUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.mime.MimeTypeException;
import org.hl7.v3.ClinicalDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.xml.sax.SAXException;

/**
 * Implementation class for {@link ReceiveDocumentService}
 */
@Service
public class ReceiveDocumentServiceImpl implements ReceiveDocumentService {

	private static final Logger logger = LoggerFactory.getLogger(ReceiveDocumentServiceImpl.class);
	@Autowired
	private SurescriptsCiSendMasterRepo ssCiSendMasterRepo;

	@Autowired
	private HieRepo hieRepo;

	@Autowired
	private SurescriptsPrescriberMasterCiRepo ssPrescriberMasterCiRepo;

	@Autowired
	private PrescriberDownloadRepo prescriberDownloadRepo;

	@Autowired
	private SurescriptsCiReceiveMasterRepo ssCiReceiveMasterRepo;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Autowired
	private SurescriptsCiReceiveDetailRepo ssCiReceiveDetailRepo;

	@Autowired
	private VerifyMessageService verifyMessageService;

	/**
	 * Only the first non-null body part is handled, checked in the order verify, error, clinical
	 * event, clinical message. If the body is null or has none of these parts, nothing is updated,
	 * and neither a success nor a failed tran id is set on hieReceivedRequestMessage.
	 */
	@Override
	public void parse(final N2NMessage n2nMessage, final HieReceivedRequestMessage hieReceivedRequestMessage, final BigDecimal receiveMasterTranId,
			final HieConfiguration hieConfiguration, final String routePath) {

		InMessage inMessage = hieReceivedRequestMessage.getInMessage();

		logger.info(LF.format("Parsing of receive request started for surescripts_Ci__Receive_master tranId: {} and inMessage tranId: {}.", TenantContext.getTenantId(),
				"Hie_Receive_Document"), receiveMasterTranId, inMessage.getTranID());

		// This count of sent rows for the related message id is read once, before the dispatch.
		// The verify, error and clinical event branches use it to choose between recording success
		// and recording failure. The clinical message branch reads it but never uses it.
		Integer ssCiSendMasterCount = ssCiSendMasterRepo.getCount(inMessage.getRelatedMessageID());
		N2NBodyType bodyType = n2nMessage.getBody();

		if (Objects.nonNull(bodyType)) {

			/** Parse verify type object */
			if (Objects.nonNull(bodyType.getVerify())) {
				logger.info(LF.format("VerifyType  object is received for inMessage tranId: {}.", TenantContext.getTenantId(), "Hie_Receive_Document"),
						inMessage.getTranID());
				N2NVerifyType verifyType = bodyType.getVerify();
				// A null or empty status description becomes an empty string, so the status text
				// written later still begins with its fixed prefix.
				updateSurescriptCiSendMaster(verifyType.getVerifyStatus().getCode(),
						StringUtils.isEmpty(verifyType.getVerifyStatus().getDescription()) ? StringUtils.EMPTY : verifyType.getVerifyStatus().getDescription(),
						ssCiSendMasterCount, inMessage, hieReceivedRequestMessage);
			}
			/** Parse Error type object */
			else if (Objects.nonNull(bodyType.getError())) {
				logger.info(LF.format("Error object is received for inMessage tranId: {}.", TenantContext.getTenantId(), "Hie_Receive_Document"),
						inMessage.getTranID());
				N2NErrorType errorType = bodyType.getError();
				// The error description is passed through as it is, and
				// updateSurescriptCiSendMaster turns a null into an empty string.
				updateSurescriptCiSendMaster(errorType.getCode(), errorType.getDescription(), ssCiSendMasterCount, inMessage, hieReceivedRequestMessage);

			} else if (Objects.nonNull(bodyType.getClinicalEvent())) {
				logger.info(LF.format("N2NClinicalEventType object is received for inMessage tranId: {}.", TenantContext.getTenantId(), "Hie_Receive_Document"),
						inMessage.getTranID());
				// Fax or mail delivery events only update an existing sent row, so the count
				// decides whether the event is recorded or marked failed.
				parseN2NClinicalEvent(bodyType.getClinicalEvent(), ssCiSendMasterCount, hieReceivedRequestMessage);

			} else if (Objects.nonNull(bodyType.getClinicalMessage())) {
				logger.info(
						LF.format("ClinicalMessageType object is received for surescript_ci_receive_master tran_id: {} inMessage tranId: {}.",
								TenantContext.getTenantId(), "Hie_Receive_Document"),
						receiveMasterTranId, inMessage.getTranID());
				// Only this branch inserts a receive master row and replies with a verify message.
				// The other branches change only existing sent rows.
				parseN2NMessage(n2nMessage, receiveMasterTranId, hieConfiguration, hieReceivedRequestMessage, routePath);
			}
		}
	}

	/**
	 * @param n2nMessage
	 * @param receiveMasterTranId
	 * @param hieConfiguration
	 * @param hieReceivedRequestMessage
	 * @param routePath
	 */
	private void parseN2NMessage(final N2NMessage n2nMessage, final BigDecimal receiveMasterTranId, final HieConfiguration hieConfiguration,
			final HieReceivedRequestMessage hieReceivedRequestMessage, final String routePath) {
		// These three ids stay null when the message has no header, and sendVerifyMessage is then
		// called with nulls.
		String messageId = null;
		String senderId = null;
		String receiverId = null;
		String inMessageTranId = hieReceivedRequestMessage.getInMessage().getTranID();
		String ediMessage = hieReceivedRequestMessage.getInMessage().getEDIMessage();

		logger.trace(LF.format("Parsing N2NMessage Type  for received clinical message  object for surescritpts_ci_receive_master tranId: {} InMessage tranId: {}.",
				TenantContext.getTenantId(), "Hie_Receive_Document"), receiveMasterTranId, inMessageTranId);

		if (Objects.nonNull(n2nMessage.getHeader())) {
			messageId = n2nMessage.getHeader().getMessageID();
			// The first To recipient becomes senderId and the From address becomes receiverId. The
			// reply therefore uses the receiving side's address as its sender. Only the first To
			// entry is used.
			senderId = Objects.nonNull(n2nMessage.getHeader().getRecipients()) && !CollectionUtils.isEmpty(n2nMessage.getHeader().getRecipients().getTos())
					? n2nMessage.getHeader().getRecipients().getTos().get(0).getValue()
					: null;
			receiverId = Objects.nonNull(n2nMessage.getHeader().getFrom()) ? n2nMessage.getHeader().getFrom().getValue() : null;
			// The header step inserts the receive master row keyed by receiveMasterTranId. The
			// body step that follows updates that same tran id, so these two calls must stay in
			// this order.
			parseN2NHeaderType(n2nMessage.getHeader(), inMessageTranId, receiveMasterTranId, hieConfiguration);
		}

		// The body cannot be null here, because parse only reaches this method after finding a
		// clinical message in it.
		parseN2NClinicalMessage(n2nMessage.getBody().getClinicalMessage(), receiveMasterTranId, inMessageTranId, routePath, hieConfiguration, ediMessage);
		// The verify reply is sent even when attachment writes failed. Those failures only set the
		// master status to E.
		sendVerifyMessage(messageId, senderId, receiverId, receiveMasterTranId, hieConfiguration, hieReceivedRequestMessage);
		// Success is recorded even if posting the verify reply failed, because that failure only
		// sets status E on the receive master row.
		hieReceivedRequestMessage.setSuccessTranId(inMessageTranId);

	}

	/**
	 * @param messageId
	 * @param senderId
	 * @param receiverId
	 * @param receiveMasterTranId
	 * @param hieConfiguration
	 * @param hieReceivedRequestMessage
	 */
	private void sendVerifyMessage(final String messageId, final String senderId, final String receiverId, final BigDecimal receiveMasterTranId,
			final HieConfiguration hieConfiguration, final HieReceivedRequestMessage hieReceivedRequestMessage) {

		// Builds the verify reply as XML, stores its content and file name on
		// hieReceivedRequestMessage, posts it, and marks the receive master row with status E if
		// the post is not successful or the XML cannot be built.
		logger.trace(LF.format("Creating Verify message for surescriptCiReceiveMaster TranId: {}.", TenantContext.getTenantId(), "Hie_Receive_Document"),
				receiveMasterTranId);

		// The server time is used only to build the verify file name.
		Date serverTime = imsCommonRepo.getCurrentServerTime();
		N2NMessage n2nMessage = new N2NMessage();
		// The release and version values are fixed constants for every verify reply.
		n2nMessage.setRelease("5");
		n2nMessage.setVersion("CIv1");

		// The header is rebuilt from the stored header data for the incoming message id. When
		// nothing is found, the reply is serialized with no header.
		VerificationMessageHeader verificationMessageHeader = hieRepo.getVerifyMessageHeader(messageId);
		// The message version is looked up by senderId, which here is the first To address of the
		// incoming message.
		String messageVersion = hieRepo.getMessageVersion(senderId);
		if (Objects.nonNull(verificationMessageHeader)) {
			n2nMessage.setHeader(verifyMessageService.buildVerifyMessageHeader(verificationMessageHeader));
		}

		n2nMessage.setBody(verifyMessageService.buildVerifyMessageBody());

		try {
			// The serialized XML is used twice: it is saved on the request object for writing to a
			// file, and it is wrapped in the out message that is posted.
			String verfiyMessage = MpsUtil.toXml(N2NMessage.class, n2nMessage);
			hieReceivedRequestMessage.setVerifyMessageFileContent(verfiyMessage);
			hieReceivedRequestMessage.setVerifyMessageFileName(RequestBuilderUtil.constructXmlFileName(serverTime, "1VERIFY"));
			// The out message id is "1VERIFY" followed by the receive tran id. For example, tran
			// id 1025 gives "1VERIFY1025".
			OutMessage outMessage = HieMeditabService.consturctOutMessage(verfiyMessage, senderId, hieReceivedRequestMessage.getMeditabId(),
					"1VERIFY" + receiveMasterTranId, receiverId, messageVersion);
			Boolean success = verifyMessageService.postVerifyMessage(outMessage, hieConfiguration.getMeditabServerUrl(), hieConfiguration.getMeditabServerTimeout(),
					receiveMasterTranId);
			// A post that returns false does not throw, so the receive master row is marked E and
			// processing continues normally.
			if (!success) {
				ssCiReceiveMasterRepo.updateStatus("E", receiveMasterTranId);
			}
		} catch (JAXBException | IOException e) {
			// Serialization and IO failures are logged and turned into status E. They are not
			// passed back to parse.
			logger.error(LF.format("Error in serializing verification message xml for SurescriptsCiReceiverMaster tranId: {}.", TenantContext.getTenantId(),
					"Hie_Receive_Document"), receiveMasterTranId, e);
			ssCiReceiveMasterRepo.updateStatus("E", receiveMasterTranId);
		}

	}

	/**
	 * Fills the body fields of the receive master row and then writes attachments. The entity
	 * built here holds only body fields, patient matching data and the tran id. It is used for an
	 * update, not an insert.
	 */
	private void parseN2NClinicalMessage(final ClinicalMessageType clinicalMessage, final BigDecimal receiveMasterTranId, final String inMessageTranId,
			final String routePath, final HieConfiguration hieConfiguration, final String ediMessage) {

		logger.trace(LF.format("Parsing ClincalMessageType object for surescripts_Ci_receive_master tranId: {} InMessage tranId: {}.", TenantContext.getTenantId(),
				"Hie_Receive_Document"), receiveMasterTranId, inMessageTranId);

		SurescriptsCiReceiveMaster ssCiRecieveMaster = new SurescriptsCiReceiveMaster();
		ssCiRecieveMaster.setSubjectLine(clinicalMessage.getSubject());

		// The HTML and plain text stay null when the message has no document part.
		if (Objects.nonNull(clinicalMessage.getDocument())) {
			ssCiRecieveMaster.setHtmlText(clinicalMessage.getDocument().getHtmlText());
			ssCiRecieveMaster.setPlainText(clinicalMessage.getDocument().getPlainText());
		}

		// Document data items carry patient identifiers. They are parsed before the update so that
		// the matched patient id is saved along with the body text.
		if (Objects.nonNull(clinicalMessage.getDocumentData())) {
			parseDocumentDataType(clinicalMessage.getDocumentData(), ssCiRecieveMaster);
		}

		// The tran id is the key that updateDocumentBodyInformation uses to find the row inserted
		// by parseN2NHeaderType.
		ssCiRecieveMaster.setTranId(receiveMasterTranId);
		ssCiReceiveMasterRepo.updateDocumentBodyInformation(ssCiRecieveMaster);

		// Attachments are processed after the body update. A failure in one attachment does not
		// undo the body update.
		if (!CollectionUtils.isEmpty(clinicalMessage.getAttachments())) {
			parseAttachments(clinicalMessage.getAttachments(), receiveMasterTranId, routePath, hieConfiguration.getPatientDocumentPath(), ediMessage);
		}

	}

	/**
	 * @param attachments
	 * @param receiveMasterTranId
	 * @param routePath
	 * @param patientDocumentPath
	 */
	private void parseAttachments(final List<AttachmentType> attachments, final BigDecimal receiveMasterTranId, final String routePath, final String patientDocumentPath,
			final String ediMessage) {
		// One server time is read for the whole batch, so every attachment in a message gets the
		// same date folder and the same timestamp suffix.
		Date serverTime = imsCommonRepo.getCurrentServerTime();
		String rootDirectory = RequestParserUtil.constructRootDirectory(routePath, patientDocumentPath);

		// Each attachment is handled on its own. A caught failure logs the error, sets the master
		// status to E, writes no detail row for that attachment, and moves on to the next one.
		for (AttachmentType attachmentType : attachments) {
			String documentName = attachmentType.getDocumentName();
			SurescriptsCiReceiveDetail ssCiReceiveDetail = new SurescriptsCiReceiveDetail();
			try {
				// The bytes come from one of three sources: base64 text inside the nonXMLBody of a
				// clinical document, the whole clinical document marshalled to XML, or the base64
				// document data of a plain file attachment.
				byte[] documentBytes = null;
				ClinicalDocument clinicalDoc = attachmentType.getClinicalDocument();
				if (Objects.nonNull(clinicalDoc)) {
					if (Objects.nonNull(clinicalDoc.getComponent()) && Objects.nonNull(clinicalDoc.getComponent().getNonXMLBody())) {
						/**
						 * If NonXMLBody is not null, extract encoded data which is inside nonXMLBody
						 * tag -> text
						 */

						if (Objects.nonNull(clinicalDoc.getComponent().getNonXMLBody().getText())
								&& Objects.nonNull(clinicalDoc.getComponent().getNonXMLBody().getText().getMediaType())) {
							// The clinical document is marshalled back to XML, and the content of
							// its nonXMLBody tag is read as the base64 payload. Bad base64 raises
							// IllegalArgumentException, which the catch below handles.
							logger.info(LF.format("Parsing encoded content in clinical document attachment.", TenantContext.getTenantId(), "Hie_Receive_Document"));
							/* Parse xml and extract encoded file data */
							String encodedFileData = MpsUtil.getTagValueFromXml(MpsUtil.toXml(ClinicalDocument.class, clinicalDoc), "nonXMLBody");
							/* Convert encoded data into byte array */
							documentBytes = Base64.getDecoder().decode(encodedFileData);
							// The media type decides the file extension and replaces the one on
							// the incoming name. For example, if getExtensioFromMIME returns
							// ".pdf", then "report.xml" becomes "report.pdf".
							String extensionWithDot = MpsFileUtil.getExtensioFromMIME(clinicalDoc.getComponent().getNonXMLBody().getText().getMediaType());
							documentName = org.springframework.util.StringUtils.stripFilenameExtension(documentName) + extensionWithDot;
						} else {
							// Without a media type no extension can be chosen. This exception is
							// caught below like any other attachment failure.
							throw new ImsValidationException("Media Type is null, so not able to create non xml document.");
						}

					} else {

						/** Building array of bytes of clinical document marshalled xml */
						documentBytes = MpsUtil.toXml(ClinicalDocument.class, clinicalDoc).getBytes();
					}
				} else {
					/** Getting encoded document data and converting it to array of bytes */
					FileType fileType = attachmentType.getFile();
					// A file attachment carries its content as base64 text. Invalid text throws
					// IllegalArgumentException, which is caught below.
					documentBytes = Base64.getDecoder().decode(fileType.getDocumentData());
				}

				// Names without an extension fall back to "xml". For example, "summary" is stored
				// with file type "xml" and written as a ".xml" file, while the stored file name
				// stays "summary".
				String documentExtension = !org.springframework.util.StringUtils.isEmpty(FilenameUtils.getExtension(documentName)) ? FilenameUtils.getExtension(documentName)
						: "xml";
				String extensionWithDot = ".".concat(documentExtension);
				ssCiReceiveDetail.setFileName(documentName);
				ssCiReceiveDetail.setFileType(documentExtension);
				ssCiReceiveDetail.setReceiveTranId(receiveMasterTranId);

				// Files are grouped into one folder per server day, named in yyyyMMdd format.
				String relativefolder = MpsDateUtil.stringFormatedDate(serverTime, "yyyyMMdd");
				// The timestamp is appended directly to the base name with no separator. For
				// example, "report" becomes "report" followed by the 14-digit yyyyMMddHHmmss time.
				String fileName = FilenameUtils.getBaseName(documentName) + MpsDateUtil.stringFormatedDate(serverTime, "yyyyMMddHHmmss");

				/** Writing fileBytes in to file */
				MpsFileUtil.writeFile(documentBytes, rootDirectory, relativefolder, fileName, extensionWithDot);
				// The size is read back from the written file, not taken from the byte array.
				setFileSize(rootDirectory, relativefolder, fileName, extensionWithDot, ssCiReceiveDetail);
				// The stored path is relative to the root directory and uses backslashes, whatever
				// the platform separator is.
				ssCiReceiveDetail.setFilePath(MpsUtil.replaceForwardWithBackwardSlash(relativefolder + File.separator + fileName + extensionWithDot));
				ssCiReceiveDetailRepo.insert(ssCiReceiveDetail);

			} catch (JAXBException | IOException | TagNotFoundException | ParserConfigurationException | SAXException | MimeTypeException | ImsValidationException
					| IllegalArgumentException e) {

				logger.error(LF.format("Error in writing document: {} for surescriptsCIreceiveMaster tranId: {}, due to: {}.", TenantContext.getTenantId(),
						"Hie_Receive_Document"), documentName, receiveMasterTranId, e.getMessage(), e);
				ssCiReceiveMasterRepo.updateStatus("E", receiveMasterTranId);
			}
		}

	}

	/**
	 * @param rootDirectory
	 * @param relativefolder
	 * @param fileName
	 * @param extensionWithDot
	 * @param ssCiReceiveDetail
	 */
	private void setFileSize(final String rootDirectory, final String relativefolder, final String fileName, final String extensionWithDot,
			final SurescriptsCiReceiveDetail ssCiReceiveDetail) {
		// Reads the size of the written file from disk. If the size cannot be read, 0 is stored
		// instead of failing the attachment.
		BigDecimal fileSize;
		try {
			fileSize = new BigDecimal(MpsFileUtil.fileSize(rootDirectory, relativefolder, fileName, extensionWithDot).longValue());
		} catch (IOException e) {
			fileSize = BigDecimal.ZERO;
		}
		ssCiReceiveDetail.setFileSize(fileSize);
	}

	/**
	 * Collects patient matching data from the document data items. Demographics add SQL criteria
	 * to query. An X-PatientId value with the expected issuer supplies an SSN. setPatientId then
	 * picks the patient. Nothing happens when the item list is empty.
	 */
	private void parseDocumentDataType(final DocumentDataType documentData, final SurescriptsCiReceiveMaster ssCiRecieveMaster) {
		StringBuilder query = new StringBuilder();
		List<DocumentDataItemType> documentDataItemTypes = documentData.getItems();
		if (!CollectionUtils.isEmpty(documentDataItemTypes)) {
			for (DocumentDataItemType documentDataItemType : documentDataItemTypes) {
				String documentItemTypeKey = documentDataItemType.getKey();
				// Keys are compared exactly, including case, and items with any other key are
				// ignored.
				if ("X-PatientDemographics".equals(documentItemTypeKey)) {
					setPatientDemographics(documentDataItemType.getValue(), ssCiRecieveMaster, query);
				} else if ("X-PatientId".equals(documentItemTypeKey)) {
					// Only identifiers carrying this fixed issuer marker are used. The value is
					// split on ";" and the first part is kept when there are at least two parts.
					// For example, "A1;issuer=..." gives "A1".
					if (documentDataItemType.getValue().contains("issuer=1.2.840.113556.1.4.7000.142")) {
						List<String> patientSSns = Arrays.asList(documentDataItemType.getValue().split(";"));
						if (!CollectionUtils.isEmpty(patientSSns) && patientSSns.size() > 1) {
							ssCiRecieveMaster.setPatientSsn(patientSSns.get(0));
						}
					}
				}
			}
			// The patient is resolved once, after all items are read. If the list has several
			// identifier items, the last matching SSN wins.
			setPatientId(ssCiRecieveMaster, query);
		}
	}

	/**
	 * @param ssCiRecieveMaster
	 * @param patientIdQueryCriteria
	 */
	private void setPatientId(final SurescriptsCiReceiveMaster ssCiRecieveMaster, final StringBuilder patientIdQueryCriteria) {
		// The SSN takes priority. The demographic criteria are used only when no SSN was found.
		BigDecimal patientId = null;
		if (!org.springframework.util.StringUtils.isEmpty(ssCiRecieveMaster.getPatientSsn())) {
			patientId = hieRepo.getPatientIdByPatientSSN(ssCiRecieveMaster.getPatientSsn());
		} else if (!org.springframework.util.StringUtils.isEmpty(patientIdQueryCriteria.toString())) {
			List<BigDecimal> patientsId = hieRepo.getPatientIdByDemographics(patientIdQueryCriteria.toString());
			// A patient is set only when exactly one row matches. Zero or several matches leave
			// the patient id null.
			if (!CollectionUtils.isEmpty(patientsId) && patientsId.size() == 1) {
				patientId = patientsId.get(0);
			} else {
				logger.trace(LF.format("More than 1 patient found for patientId criteria: {}.", TenantContext.getTenantId(), "Hie_Receive_Document"),
						patientIdQueryCriteria.toString());
			}
		}
		// The patient id is always set, even to null, so an unmatched message is saved with no
		// patient.
		ssCiRecieveMaster.setPatientId(patientId);
	}

	/**
	 * Each ";"-separated part is tested with contains, in the order given, family, dob, gender,
	 * zip. Only the first key found in a part is used. For example, "given=A;family=B" fills both
	 * names and appends a firstname clause and a lastname clause, each value wrapped by
	 * addSingleQuote.
	 */
	private void setPatientDemographics(final String documentDataItemTypeValue, final SurescriptsCiReceiveMaster ssCiRecieveMaster, final StringBuilder query) {
		List<String> demographics = Arrays.asList(documentDataItemTypeValue.split(";"));
		for (String demographic : demographics) {

			if (demographic.contains("given=")) {
				// The key is removed wherever it appears in the part, and the result is trimmed.
				ssCiRecieveMaster.setpFirstName(demographic.replace("given=", "").trim());
				query.append(" AND firstname=" + HieHelperService.addSingleQuote(ssCiRecieveMaster.getpFirstName()));

			} else if (demographic.contains("family=")) {
				ssCiRecieveMaster.setpLastName(demographic.replace("family=", "").trim());
				query.append(" AND lastname=" + HieHelperService.addSingleQuote(ssCiRecieveMaster.getpLastName()));

			} else if (demographic.contains("dob=")) {
				// The date of birth is expected in yyyyMMdd format and is rewritten as yyyy-MM-dd
				// for the SQL clause.
				String dob = demographic.replace("dob=", "").trim();

				try {
					Date date = MpsDateUtil.getDate(dob, "yyyyMMdd");
					ssCiRecieveMaster.setpBdate(date);
					String stringDate = MpsDateUtil.stringFormatedDate(date, "yyyy-MM-dd");
					query.append(" AND bdate='" + stringDate + "'");

				} catch (ParseException e) {
					logger.error(LF.format("Error in patient date of birth.", TenantContext.getTenantId(), "Hie_Receive_Document"), e);
				}

			} else if (demographic.contains("gender=")) {
				String gender = demographic.replace("gender=", "").trim();
				// Only the first character is kept, with its case unchanged. For example, "Female"
				// gives "F" and the clause " AND sex like'F%'".
				ssCiRecieveMaster.setpGender(gender.length() > 1 ? gender.substring(0, 1) : gender);
				query.append(" AND sex like'" + ssCiRecieveMaster.getpGender() + "%'");

			} else if (demographic.contains("zip=")) {
				ssCiRecieveMaster.setpZip(demographic.replace("zip=", "").trim());
				// The zip is matched through a subquery on ZIP_MASTER, so the patient's zip column
				// is compared with srno values, not with the zip code itself.
				query.append(" AND zip IN(SELECT srno FROM ZIP_MASTER WHERE zipid=" + HieHelperService.addSingleQuote(ssCiRecieveMaster.getpZip()) + ")");
			}
		}
	}

	/**
	 * @param headerType
	 */
	private void parseN2NHeaderType(final N2NHeaderType headerType, final String inMessageTranId, final BigDecimal receiveMasterTranId,
			final HieConfiguration hieConfiguration) {

		// Builds the receive master row from the header and inserts it. The order of the steps
		// matters: sender prescriber data is filled first, and recipient information then
		// overwrites the shared name, phone, NPI and organization fields.
		logger.trace(LF.format("Parsing HeaderType object for  surescripts_Ci_receive_master tranId: {}, InMessage tranId: {}.", TenantContext.getTenantId(),
				"Hie_Receive_Document"), receiveMasterTranId, inMessageTranId);

		SurescriptsCiReceiveMaster surescriptsCIReceiveMaster = new SurescriptsCiReceiveMaster();
		if (Objects.nonNull(headerType.getFrom())) {
			// Sender SPI, names and mtTranId are filled only when a From address is present.
			setFromData(headerType.getFrom(), hieConfiguration, surescriptsCIReceiveMaster, inMessageTranId);
		}
		surescriptsCIReceiveMaster.setMessageId(headerType.getMessageID());
		surescriptsCIReceiveMaster.setRelatesToMessageId(headerType.getRelatesToMessageID());
		RecipientInformationType recipientInformationType = headerType.getRecipientInformation();
		// These setters run even when a value is null. Recipient information, when present,
		// therefore replaces the name and contact values that setFromData copied from the sender
		// prescriber.
		setRecipientInfoInSSCiReceiveMaster(recipientInformationType, surescriptsCIReceiveMaster);

		SenderSoftwareType senderSoftware = headerType.getSenderSoftware();

		if (Objects.nonNull(senderSoftware)) {
			surescriptsCIReceiveMaster.setSenderSoftware(senderSoftware.getSenderSoftwareProduct());
			surescriptsCIReceiveMaster.setSenderSoftwareCompany(senderSoftware.getSenderSoftwareDeveloper());
			surescriptsCIReceiveMaster.setSenderSoftwareVersion(senderSoftware.getSenderSoftwareVersionRelease());
		}
		if (Objects.nonNull(headerType.getSentTime())) {
			// The header's sent time is used as both the sent time and the receive time. Both stay
			// null when the header has none.
			Timestamp sentTimeInMessage = new Timestamp(headerType.getSentTime().toGregorianCalendar().getTimeInMillis());
			surescriptsCIReceiveMaster.setMessageSentTime(sentTimeInMessage);
			surescriptsCIReceiveMaster.setReceiveDateTime(sentTimeInMessage);

		}

		RecipientListType recipients = headerType.getRecipients();
		// Only the first To recipient is used as the destination.
		if (Objects.nonNull(recipients) && !CollectionUtils.isEmpty(recipients.getTos())) {
			surescriptsCIReceiveMaster.setDestinationDirectAddress(recipients.getTos().get(0).getValue());
			surescriptsCIReceiveMaster.setDestinationQualifier(recipients.getTos().get(0).getQualifier());
		}

		/** Getting mtTranId from surescripts_ci_prescriber_master */
		String destinationDirectAddress = surescriptsCIReceiveMaster.getDestinationDirectAddress();
		// Lookups use the trimmed address and run only when it is not blank. A blank address
		// leaves the receiver mtTranId, office, provider and destination SPI null.
		if (!org.springframework.util.StringUtils.isEmpty(destinationDirectAddress) && !destinationDirectAddress.trim().isEmpty()) {
			surescriptsCIReceiveMaster.setReceiverMtTranId(ssPrescriberMasterCiRepo.getMtTranId(destinationDirectAddress.trim()));
			DoctorOfficeMaster doctorOfficeMaster = hieRepo.getDoctorOfficeMaster(destinationDirectAddress.trim());
			if (Objects.nonNull(doctorOfficeMaster)) {
				// The provider id comes from the doctor group id of the office row that matches
				// the destination address.
				surescriptsCIReceiveMaster.setOfficeId(doctorOfficeMaster.getOfficeId());
				surescriptsCIReceiveMaster.setProviderId(doctorOfficeMaster.getDoctorGroupId());
			}
			try {
				// Call seachPrescriber API to get prescriber's detail.
				List<Prescriber> destinationPrescribers = HieMeditabService.callSeachPrescriber(destinationDirectAddress, hieConfiguration.getMeditabServerUrl(),
						hieConfiguration.getMeditabServerTimeout());
				if (!CollectionUtils.isEmpty(destinationPrescribers)) {
					// The destination SPI is taken only from the first prescriber returned, and
					// only when that entry has no error.
					if (Objects.isNull(destinationPrescribers.get(0).getError())) {
						surescriptsCIReceiveMaster.setDestinationSpi(destinationPrescribers.get(0).getSPI().trim());
					}
				}
			} catch (Exception e) {
				// Any failure in the remote lookup is logged without its exception and does not
				// stop the insert. The destination SPI just stays null.
				logger.error(LF.format("Error in calling searchPrescriber method for destination directAddress: {} for in message tranId: {}.", TenantContext.getTenantId(),
						"Hie_Receive_Document"), destinationDirectAddress, inMessageTranId);
			}

		}

		// Creation time comes from the database server clock, and the creator id is fixed at -1.
		surescriptsCIReceiveMaster.setCreatedDate(new Timestamp(imsCommonRepo.getCurrentServerTime().getTime()));
		surescriptsCIReceiveMaster.setTranId(receiveMasterTranId);
		surescriptsCIReceiveMaster.setCreatedById(new BigDecimal("-1"));
		ssCiReceiveMasterRepo.insert(surescriptsCIReceiveMaster);

	}

	/**
	 * @param recipientInformation
	 * @param surescriptsCIReceiveMaster
	 */
	private void setRecipientInfoInSSCiReceiveMaster(final RecipientInformationType recipientInformation, final SurescriptsCiReceiveMaster surescriptsCIReceiveMaster) {
		// Copies the recipient's address, contact details and name parts onto the receive master.
		// A null recipient leaves those fields as they were.
		if (Objects.nonNull(recipientInformation)) {
			RestrictedAddressType address = recipientInformation.getAddress();
			if (Objects.nonNull(address)) {
				surescriptsCIReceiveMaster.setDestinationAddressLine1(address.getAddressLine1());
				surescriptsCIReceiveMaster.setDestinationAddressLine2(address.getAddressLine2());
				surescriptsCIReceiveMaster.setDestinationCity(address.getCity());
				surescriptsCIReceiveMaster.setDestinationState(address.getState());
				surescriptsCIReceiveMaster.setDestinationZip(address.getZipCode());
			}
			surescriptsCIReceiveMaster.setFaxNumber(recipientInformation.getFaxNumber());
			surescriptsCIReceiveMaster.setNpi(recipientInformation.getNPI());
			surescriptsCIReceiveMaster.setOrganizationName(recipientInformation.getOrganizationName());
			surescriptsCIReceiveMaster.setPhoneNo(recipientInformation.getPhoneNumber());
			MandatoryNameType nameType = recipientInformation.getRecipientName();
			if (Objects.nonNull(nameType)) {
				surescriptsCIReceiveMaster.setFirstName(nameType.getFirstName());
				surescriptsCIReceiveMaster.setLastName(nameType.getLastName());
				surescriptsCIReceiveMaster.setMiddleName(nameType.getMiddleName());
				surescriptsCIReceiveMaster.setPrefix(nameType.getPrefix());
				surescriptsCIReceiveMaster.setSuffix(nameType.getSuffix());
			}

		}

	}

	/**
	 * Fills the sender side of the receive master. The raw From value is stored as given, while
	 * every lookup uses the trimmed value. A blank address skips the prescriber lookup.
	 */
	private void setFromData(final N2NAddressFromType n2nAddressFromType, final HieConfiguration hieConfiguration, final SurescriptsCiReceiveMaster surescriptsCIReceiveMaster,
			final String inMessageTranId) {

		String sourceDirectAddress = n2nAddressFromType.getValue();
		surescriptsCIReceiveMaster.setSourceDirectAddress(n2nAddressFromType.getValue());
		surescriptsCIReceiveMaster.setSourceQualifier(n2nAddressFromType.getQualifier());
		if (!org.springframework.util.StringUtils.isEmpty(sourceDirectAddress) && !sourceDirectAddress.trim().isEmpty()) {
			sourceDirectAddress = sourceDirectAddress.trim();
			// The count is read before the remote call, so new prescribers are saved only when
			// none existed for this address beforehand.
			Integer ssPrescriberMasterCount = ssPrescriberMasterCiRepo.getCountByDirectAddress(sourceDirectAddress);
			try {
				// Call searchPrescriber API to get prescriber's detail.
				List<Prescriber> prescribers = HieMeditabService.callSeachPrescriber(sourceDirectAddress, hieConfiguration.getMeditabServerUrl(),
						hieConfiguration.getMeditabServerTimeout());
				if (!CollectionUtils.isEmpty(prescribers)) {
					// Only the first prescriber returned fills the sender fields, even when it
					// carries an error.
					Prescriber prescriber = prescribers.get(0);
					surescriptsCIReceiveMaster.setSourceSpi(prescriber.getSPI());
					surescriptsCIReceiveMaster.setFirstName(prescriber.getFirstName());
					surescriptsCIReceiveMaster.setLastName(prescriber.getLastName());
					surescriptsCIReceiveMaster.setMiddleName(prescriber.getMiddleName());
					surescriptsCIReceiveMaster.setPhoneNo(prescriber.getPhone());
					surescriptsCIReceiveMaster.setOrganizationName(prescriber.getClinicName());
					surescriptsCIReceiveMaster.setPrefix(prescriber.getPrefixName());
					surescriptsCIReceiveMaster.setSuffix(prescriber.getSuffixName());
					surescriptsCIReceiveMaster.setNpi(prescriber.getNPI());
					// If prescriber is not already saved in surescripts_ci_prescriber_master then
					// save it
					if (ssPrescriberMasterCount == 0) {
						processPrescribers(prescribers, sourceDirectAddress);
					}
					// The mtTranId is read after any insert above, so a prescriber saved by this
					// call is already found here.
					surescriptsCIReceiveMaster.setSenderMtTranId(ssPrescriberMasterCiRepo.getMtTranId(sourceDirectAddress));
				}
			} catch (Exception e) {
				logger.error(LF.format("Error in calling searchPrescriber method for source directAddress: {} for in message tranId: {}.", TenantContext.getTenantId(),
						"Hie_Receive_Document"), sourceDirectAddress, inMessageTranId);
			}
		}
	}

	/**
	 * @param prescribers
	 * @param sourceDirectAddress
	 */
	private void processPrescribers(final List<Prescriber> prescribers, final String sourceDirectAddress) {
		// Every returned prescriber is inserted under the same direct address. Entries with an
		// error are still inserted, with only the address and an empty address line.
		for (Prescriber prescriber : prescribers) {
			SurescriptsPrescriberMasterCI ssPrescriberMasterCi = new SurescriptsPrescriberMasterCI();
			ssPrescriberMasterCi.setDirect_address(sourceDirectAddress);
			ErrorType errorType = prescriber.getError();
			if (Objects.isNull(errorType)) {
				ssPrescriberMasterCi.setSpi(prescriber.getSPI());
				ssPrescriberMasterCi.setDea(prescriber.getDEA());
				ssPrescriberMasterCi.setFirst_name(prescriber.getFirstName());
				ssPrescriberMasterCi.setLast_name(prescriber.getLastName());
				ssPrescriberMasterCi.setAddress_line1(prescriber.getAddress1());
				ssPrescriberMasterCi.setCity(prescriber.getCity());
				ssPrescriberMasterCi.setState(prescriber.getState());
				ssPrescriberMasterCi.setZip(prescriber.getZip());
				HieHelperService.setFax(ssPrescriberMasterCi, prescriber.getFax());
				HieHelperService.setPhone(ssPrescriberMasterCi, prescriber.getPhone());
				ssPrescriberMasterCiRepo.insert(ssPrescriberMasterCi);
				// Zip rows are added only for prescribers without an error.
				processForZipMaster(prescriber);
			} else {
				ssPrescriberMasterCi.setAddress_line1("");
				ssPrescriberMasterCiRepo.insert(ssPrescriberMasterCi);
			}
		}
	}

	/**
	 * @param prescriber
	 */
	private void processForZipMaster(final Prescriber prescriber) {
		// A zip row is added only when ZIP_MASTER has none for this zip. The data is copied from
		// the all-zip table when the zip is found there, and otherwise taken from the prescriber's
		// own city and state with no county.
		Integer count = prescriberDownloadRepo.getCountZipMaster(prescriber.getZip());
		if (count == 0) {
			ZipMaster zipMaster = null;
			count = prescriberDownloadRepo.getCountZipMasterAll(prescriber.getZip());
			if (count > 0) {
				ZipMasterAll zipMasterAll = prescriberDownloadRepo.getZipMasterAll(prescriber.getZip());
				zipMaster = getZipMaster(zipMasterAll.getZipId(), zipMasterAll.getCity(), zipMasterAll.getState(), zipMasterAll.getCounty());
			} else {
				zipMaster = getZipMaster(prescriber.getZip(), prescriber.getCity(), prescriber.getState(), null);
			}
			prescriberDownloadRepo.insert(zipMaster);
		}
	}

	/**
	 * @param zipId
	 * @param city
	 * @param state
	 * @param county
	 * @return
	 */
	private ZipMaster getZipMaster(final String zipId, final String city, final String state, final String county) {
		ZipMaster zipMaster = new ZipMaster();
		zipMaster.setZipId(zipId);
		zipMaster.setCity(city);
		zipMaster.setState(state);
		zipMaster.setCounty(county);
		String aliasName;
		// The key used for the srNo lookup depends on whether the autogenerate_tranid table
		// exists.
		if (imsCommonRepo.checkTableExist("autogenerate_tranid")) {
			aliasName = "zip";
		} else {
			aliasName = "zip_master";
		}
		// srNo is the value getMaxTranId returns for that key, stored as a string.
		zipMaster.setSrNo(String.valueOf(imsCommonRepo.getMaxTranId(aliasName)));
		zipMaster.setCreatedDt(imsCommonRepo.getCurrentServerTime());
		return zipMaster;
	}

	/**
	 * Records delivery of a sent message by fax or mail, but only when a matching sent row exists.
	 * Otherwise the in-message is marked failed. An event that is neither faxed nor mailed still
	 * counts as success but updates nothing.
	 */
	private void parseN2NClinicalEvent(final ClinicalEventType clinicalEvent, final Integer ssCiSendMasterCount, final HieReceivedRequestMessage hieReceivedRequestMessage) {

		if (ssCiSendMasterCount > 0) {
			String messageId = hieReceivedRequestMessage.getInMessage().getRelatedMessageID();
			if (Objects.nonNull(clinicalEvent.getMessageFaxed())) {
				logger.trace(LF.format("MessageFaxed type clinical event request is received for inmessage tranId: {}.", TenantContext.getTenantId(),
						"Hie_Receive_Document"), hieReceivedRequestMessage.getInMessage().getTranID());

				MessageFaxedType messageFaxed = clinicalEvent.getMessageFaxed();
				// The faxed details are trimmed before use. A blank page count is stored as 0.
				SSUtil.setNullOrTrim(messageFaxed);
				// Fax delivery stores status "D", type "F" and the fixed text shown here, together
				// with the fax number and page count.
				ssCiSendMasterRepo.update(messageFaxed.getFaxNumber(),
						!org.springframework.util.StringUtils.isEmpty(messageFaxed.getNumberOfPages()) ? new BigDecimal(messageFaxed.getNumberOfPages()) : BigDecimal.ZERO, "D", "Current Status:Delivered via Fax", "F", messageId);

			} else if (Objects.nonNull(clinicalEvent.getMessageMailed())) {
				logger.trace(LF.format("MessageMailed type clinical event request is received for inmessage tranId: {}.", TenantContext.getTenantId(),
						"Hie_Receive_Document"), hieReceivedRequestMessage.getInMessage().getTranID());

				BigDecimal numberOfPages = !org.springframework.util.StringUtils.isEmpty(clinicalEvent.getMessageMailed().getNumberOfPages())
						? new BigDecimal(clinicalEvent.getMessageMailed().getNumberOfPages())
						: BigDecimal.ZERO;

				RecipientInformationType recipientInformation = clinicalEvent.getMessageMailed().getRecipientInformation();

				// With recipient information, the full receiver details are updated. Without it,
				// only the page count, status and type are updated, with the same mail values.
				if (Objects.nonNull(recipientInformation)) {
					SSUtil.setNullOrTrim(recipientInformation);
					SurescriptsCiSendMaster ssCiSendMaster = setRecipientInSSCiSendMaster(recipientInformation, numberOfPages);

					logger.trace(LF.format("Received Request MeessageMailedType: updating recipient information in surescripts_Ci_send_master table for inmessage tranId: {}.",
							TenantContext.getTenantId(), "Hie_Receive_Document"), hieReceivedRequestMessage.getInMessage().getTranID());
					ssCiSendMasterRepo.updateReceiverDetails(ssCiSendMaster, messageId);

				} else {
					ssCiSendMasterRepo.update(numberOfPages, "D", "Current Status:Delivered via USPS Mail", "U", messageId);
				}
			}
			// Success is recorded for any event on an existing sent row, whichever branch ran.
			hieReceivedRequestMessage.setSuccessTranId(hieReceivedRequestMessage.getInMessage().getTranID());

		} else {
			logger.info(LF.format("Clinical Event type message record not found  for  in-message tranId:{}.", TenantContext.getTenantId(), "Hie_Receive_Document"),
					hieReceivedRequestMessage.getInMessage().getTranID());
			hieReceivedRequestMessage.setFailedTranId(hieReceivedRequestMessage.getInMessage().getTranID());
		}

	}

	/**
	 * @param recipientInformation
	 * @return
	 */
	private SurescriptsCiSendMaster setRecipientInSSCiSendMaster(final RecipientInformationType recipientInformation, final BigDecimal numberOfpages) {
		// Builds an update object for a mailed delivery. Its type "U", status "D" and status text
		// match the values used in the mail branch without recipient details.
		SurescriptsCiSendMaster surescriptsCiSendMaster = new SurescriptsCiSendMaster();
		surescriptsCiSendMaster.setReceiverFaxNumber(recipientInformation.getFaxNumber());
		surescriptsCiSendMaster.setNumberOfPages(numberOfpages);
		surescriptsCiSendMaster.setReceiverNpi(recipientInformation.getNPI());
		surescriptsCiSendMaster.setReceiverPhnono(recipientInformation.getPhoneNumber());
		surescriptsCiSendMaster.setReceiverOrganizationName(recipientInformation.getOrganizationName());
		surescriptsCiSendMaster.setMessageType("U");
		surescriptsCiSendMaster.setMessageStatus("D");
		surescriptsCiSendMaster.setMessageStatusText("Current Status:Delivered via USPS Mail");

		RestrictedAddressType restrictedAddressType = recipientInformation.getAddress();
		if (Objects.nonNull(restrictedAddressType)) {
			surescriptsCiSendMaster.setReceiverAddressLine1(restrictedAddressType.getAddressLine1());
			surescriptsCiSendMaster.setReceiverAddressLine2(restrictedAddressType.getAddressLine2());
			surescriptsCiSendMaster.setReceiverCity(restrictedAddressType.getCity());
			surescriptsCiSendMaster.setReceiverState(restrictedAddressType.getState());
			surescriptsCiSendMaster.setReceiverZipCode(restrictedAddressType.getZipCode());
		}

		MandatoryNameType mandatoryNameType = recipientInformation.getRecipientName();
		if (Objects.nonNull(mandatoryNameType)) {
			surescriptsCiSendMaster.setReceiverFirstName(mandatoryNameType.getFirstName());
			surescriptsCiSendMaster.setReceiverLastName(mandatoryNameType.getLastName());
			surescriptsCiSendMaster.setReceiverMiddleName(mandatoryNameType.getMiddleName());
			surescriptsCiSendMaster.setReceiverPrefix(mandatoryNameType.getPrefix());
			surescriptsCiSendMaster.setReceiverSuffix(mandatoryNameType.getSuffix());
		}
		// Trimming runs last, so it covers every field copied above, including the address and
		// name parts.
		SSUtil.setNullOrTrim(surescriptsCiSendMaster);
		return surescriptsCiSendMaster;
	}

	/**
	 * @param code
	 * @param description
	 * @param ssCiSendMasterCount
	 * @param inMessage
	 * @param hieReceivedRequestMessage
	 */
	private void updateSurescriptCiSendMaster(final String code, final String description, final Integer ssCiSendMasterCount, final InMessage inMessage,
			final HieReceivedRequestMessage hieReceivedRequestMessage) {
		// The status is updated only when the related sent message exists. Otherwise the
		// in-message tran id is recorded as failed.
		if (ssCiSendMasterCount > 0) {
			// The incoming code is mapped to a stored status value through a lookup, not stored as
			// it is.
			String status = hieRepo.getStatus(code);
			// The status text is the prefix "Current Status:" followed by the description, with
			// null treated as empty. For example, "Accepted" gives "Current Status:Accepted".
			ssCiSendMasterRepo.update(status,
					"Current Status:".concat(StringUtils.defaultString(description)),
					inMessage.getRelatedMessageID());
			hieReceivedRequestMessage.setSuccessTranId(inMessage.getTranID());

		} else {
			hieReceivedRequestMessage.setFailedTranId(inMessage.getTranID());
		}
	}
}
