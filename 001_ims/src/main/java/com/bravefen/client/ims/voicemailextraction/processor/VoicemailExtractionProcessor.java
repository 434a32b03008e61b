/*
 * Reads voicemail notification emails from each configured mailbox over IMAP, turns new messages
 * whose subjects pass a prefix check into VoicemailData records and stores them, and stores an
 * error record for any mailbox or message that fails. process sets the thread's tenant, then
 * processVoicemailExtraction walks the accounts; fetchVoicemails reads messages newer than the
 * last stored received time, and processVoicemailMessages extracts, enriches and saves each one,
 * moving that stored time forward after every message. Enrichment is optional: a call transfer
 * history lookup over REST and a sentiment check through Amazon Comprehend, each switched on by
 * the voicemail configuration. For Office 365 mailboxes an OAuth access token, cached in this
 * prototype-scoped instance, is used as the IMAP password.
 */
package com.bravefen.client.ims.voicemailextraction.processor;

import com.amazonaws.services.comprehend.AmazonComprehend;
import com.amazonaws.services.comprehend.model.DetectSentimentRequest;
import com.amazonaws.services.comprehend.model.DetectSentimentResult;
import com.amazonaws.services.comprehend.model.LanguageCode;
import com.amazonaws.services.comprehend.model.SentimentType;
import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.itextpdf.xmp.impl.Base64;
import com.bravefen.bo.ims.config.EmailConfig;
import com.bravefen.bo.ims.config.OutlookAccountApplicationCredentials;
import com.bravefen.bo.ims.config.VoicemailConfig;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.voicemailextraction.bo.CallConversation;
import com.bravefen.client.ims.voicemailextraction.bo.CallTransferHistory;
import com.bravefen.client.ims.voicemailextraction.bo.MicrosoftAzureAdToken;
import com.bravefen.client.ims.voicemailextraction.bo.VoicemailData;
import com.bravefen.client.ims.voicemailextraction.bo.VoicemailErrorData;
import com.bravefen.client.ims.voicemailextraction.exception.VoicemailExtractionException;
import com.bravefen.client.ims.voicemailextraction.repository.VoicemailExtractionRepo;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.config.MpsObjectMapperModified;
import com.bravefen.core.email.bo.IMAPConfiguration;
import com.bravefen.core.email.bo.MailSearchDate;
import com.bravefen.core.email.bo.MailSearchFilters;
import com.bravefen.core.email.constants.ComparisonTerm;
import com.bravefen.core.email.constants.EmailFolder;
import com.bravefen.core.email.service.EmailService;
import com.bravefen.core.exceptions.EmailServiceException;
import com.bravefen.core.exceptions.HtmlToTextConversionException;
import com.bravefen.core.util.EmailReadUtil;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsFileUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * This class is responsible to handle incoming voicemail mails and persist details in
 * Intelligent messages system.
 * information about voicemail are person to whom message belong, caller information, time and
 * date of call.
 */

@Component
@Scope("prototype")
public class VoicemailExtractionProcessor implements Processor {
    private static final Logger log = LoggerFactory.getLogger(VoicemailExtractionProcessor.class);

    /**
     * Tenant this run works for; it must be set through setTenantId before process runs, because
     * process copies it into TenantContext and every log line includes it.
     */
    private String tenantId;

    /**
     * Path relative to the configured voicemail directory, with File.separator so it works on any
     * OS; extractVoicemail adds a dated folder under it, and the relative form is what gets stored
     * as the attachment path.
     */
    private String subDirectory = "voice_messages" + File.separator + "voicemail";

    /**
     * Not autowired, so it has to be injected through its setter. A null config, or one with no
     * email configs, makes a run do nothing.
     */
    private VoicemailConfig voicemailConfig;

    /**
     * Comprehend client used only when sentiment analysis is enabled; it is set through its
     * setter, not autowired.
     */
    private AmazonComprehend amazonComprehend;

    @Autowired
    private ImsCommonRepo imsCommonRepo;

    @Autowired
    private VoicemailExtractionRepo voicemailExtractionRepo;

    @Autowired
    private EmailService emailService;
    /**
     * Serializes the fetched call conversations to JSON before they are passed to the repository.
     */
    MpsObjectMapperModified objectMapper = MpsObjectMapperModified.getInstance();

    /**
     * Cached Office 365 access token, reused across mailboxes and runs of this instance while it
     * is unexpired and tokenAccount still matches.
     */
    private String token;

    /**
     * Tenant id and client id pair, joined by "/", that the cached token was issued for. It stops
     * a token from one app registration being reused for another.
     */
    private String tokenAccount;

    @Override
    public void process(Exchange exchange) throws Exception {
        // The exchange is not read; all input comes from the fields set on this instance.
        log.trace(LF.format("Voicemail extraction process is started.", this.getTenantId(),
                ImsServices.VOICEMAIL_EXTRACTION.getName()));
        //Initializing tenant context to be used for db connection for current thread
        TenantContext.setTenantId(tenantId);

        //Process voicemail extraction logic
        processVoicemailExtraction();
    }

    /**
     * This method is used to extract and save the voicemails.
     */
    private void processVoicemailExtraction() {
        // Each mailbox is handled on its own, so a failure in one account is logged and recorded
        // but does not stop the accounts after it.
        log.info(LF.format("Starting to read emails for voicemail accounts.", tenantId,
                ImsServices.VOICEMAIL_EXTRACTION.getName()));

        if (Objects.nonNull(voicemailConfig) && !CollectionUtils.isEmpty(voicemailConfig.getEmailConfigs())) {
            for (EmailConfig emailConfig : voicemailConfig.getEmailConfigs()) {
                try {
                    fetchVoicemails(emailConfig);
                } catch (Exception e) {
                    // The exception type only picks the log wording; every failure is stored the
                    // same way below.
                    String errorMessage;
                    if (e instanceof EmailServiceException) {
                        errorMessage = "Error: {} while reading emails for emailId: {}.";
                    } else if (e instanceof ParseException) {
                        errorMessage = "Error: {} while parsing last voicemail fetched date for emailId: {}.";
                    } else {
                        errorMessage =
                                "Error: {} while processing voicemails for emailId: {}.";
                    }
                    log.error(LF.format(errorMessage, tenantId,
                            ImsServices.VOICEMAIL_EXTRACTION.getName()), e,
                            emailConfig.getEmailId());
                    // No message is in scope here, so the current time stands in as the received
                    // date and the email id fills both the email and subject columns of the error
                    // record.
                    saveVoicemailError(new Date(), emailConfig.getEmailId(),
                            emailConfig.getEmailId(), e);
                }
            }
        }
    }

    private void saveVoicemailError(Date receivedDate, String emailId, String subject, Exception e) {
        try {
            // The full stack trace is captured as text so that it can be stored with the error
            // row, not only logged.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stackTrace = sw.toString();
            VoicemailErrorData errorData = new VoicemailErrorData(receivedDate, emailId,
                    subject, e.getMessage(), stackTrace, new Date());
            voicemailExtractionRepo.saveVoiceMailErrorData(errorData);
        } catch (Exception ex) {
            log.error("Error while saving error message for email subject "
                    + ":" + subject + " of email id:"
                    + emailId + " received on:"
                    + receivedDate.toString() + " error message "
                    + ":" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * This method is used to fetch user voicemails.
     *
     * @param emailConfigurationDetails
     * @throws ParseException        if unable to parse date
     * @throws EmailServiceException if error occurs while accessing email
     */
    private void fetchVoicemails(EmailConfig emailConfigurationDetails)
            throws ParseException,
            EmailServiceException {
        Message[] voicemails;

        log.info(LF.format("Fetching last voicemail received date for emailId: {}", tenantId,
                ImsServices.VOICEMAIL_EXTRACTION.getName()), emailConfigurationDetails.getEmailId());

        // A null result means nothing has been stored yet for this mailbox, which later causes the
        // mailbox row to be created and all matching mail to be read.
        final Timestamp lastVoicemailReceivedDateTime = voicemailExtractionRepo
                .fetchLastVoicemailReceivedDateTime(emailConfigurationDetails.getEmailId());

        // Configuring email search filters.
        MailSearchFilters searchFilters = new MailSearchFilters(voicemailConfig
                .getMailSubjectPart(), EmailFolder.INBOX.toString(),
                new MailSearchDate(getLastVoicemailReceivedDate(lastVoicemailReceivedDateTime),
                        ComparisonTerm.GREATER_THAN_EQUAL_TO));

        // Office 365 mailboxes with app credentials sign in with an OAuth access token in place of
        // the stored password; the token is written back into the EmailConfig before the IMAP
        // config copies it.
        if (emailConfigurationDetails.getHost().equalsIgnoreCase("outlook.office365.com")
                && Objects.nonNull(emailConfigurationDetails.getOutlookAccountApplicationCredentials())) {
            String password = setPasswordForOutlookAccount(emailConfigurationDetails.getOutlookAccountApplicationCredentials());
            emailConfigurationDetails.setPassword(password);
        }
        // Configuring the IMAP configurations to read mails.
        IMAPConfiguration imapConfig = new IMAPConfiguration(
                emailConfigurationDetails.getHost(), "993",
                emailConfigurationDetails.getEmailId(),
                emailConfigurationDetails.getPassword(), "", "");

        log.info(LF.format("Reading emails for emailId: {}", tenantId,
                ImsServices.VOICEMAIL_EXTRACTION.getName()), emailConfigurationDetails.getEmailId());

        // Fetching configured mail user voicemails
        voicemails = emailService.read(imapConfig, searchFilters);

        // The mailbox record is saved only on the first run, after the read, and before
        // processVoicemailMessages looks up the account tran id for this email id.
        if (Objects.isNull(lastVoicemailReceivedDateTime)) {
            voicemailExtractionRepo.saveVoicemailEmailData(emailConfigurationDetails.getEmailId());
        }
        // Processing configured mail user voicemails
        if (Objects.nonNull(voicemails)) {
            List<Message> messages = Arrays.asList(voicemails);
            List<Message> filteredMessages = new ArrayList<>();
            // With no stored last date there is no lower bound, so every message returned by the
            // search is kept.
            if (Objects.isNull(searchFilters.getMailReceivedDate().getSearchDate())) {
                filteredMessages.addAll(messages);
            } else {
                filteredMessages.addAll(messages
                        .stream()
                        .filter(m -> {
                            try {
                                // Strictly greater than, so a message received exactly at the
                                // stored time is dropped. For example, with a stored time of
                                // 10:00:00, a message at 10:00:00 is skipped and one at 10:00:01
                                // is kept.
                                return m.getReceivedDate().compareTo(searchFilters.getMailReceivedDate().getSearchDate()) > 0;
                            } catch (MessagingException e) {
                                log.error(LF.format("Error: {} while filtering received voicemails with last voicemail received date for emailId: {}.", tenantId,
                                        ImsServices.VOICEMAIL_EXTRACTION.getName()), e, emailConfigurationDetails.getEmailId());
                                // A message whose received date can't be read is kept, not
                                // dropped, so it still gets a chance to be processed.
                                return true;
                            }
                        })
                        .collect(Collectors.toList())
                );
            }
            processVoicemailMessages(filteredMessages, emailConfigurationDetails.getEmailId());
        } else {
            log.error(LF.format("No new voicemail found for emailId: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), emailConfigurationDetails.getEmailId());
        }
    }

    /**
     * Process voicemail messages.
     *
     * @param filteredVoicemails the filtered voicemails
     * @param emailId            the email id
     */
    private void processVoicemailMessages(final List<Message> filteredVoicemails, final String emailId) {
        if (!CollectionUtils.isEmpty(filteredVoicemails)) {
            // Looked up once per mailbox and set on every voicemail saved in this batch.
            Integer voicemailAccountEmailTranId = voicemailExtractionRepo.fetchVoicemailAccountEmailTranId(emailId);
            for (Message voicemail : filteredVoicemails) {
                String voicemailSubject = "";
                // Defaults to now so that the error record still has a date when reading the
                // message's own date fails.
                Date receivedDate = new Date();
                try {
                    voicemailSubject = voicemail.getSubject();
                    receivedDate = voicemail.getReceivedDate();
                    // Subjects starting with any of the listed prefixes, such as bounce notices
                    // and external reply chains, are only logged and skipped. Only the rest are
                    // extracted and saved.
                    if (!StringUtils.startsWithIgnoreCase(voicemailSubject.trim(), "")
                            && !StringUtils.startsWithIgnoreCase(voicemailSubject.trim(), "")
                            && !StringUtils.startsWithIgnoreCase(voicemailSubject.trim(), "Undeliverable")
                            && !StringUtils.startsWithIgnoreCase(voicemailSubject.trim(), "")
                            && !StringUtils.startsWithIgnoreCase(voicemailSubject.trim(), "[EXTERNAL SENDER] Re: RE:")) {

                        // A new tran id is taken before extraction and used as the key of the
                        // saved record.
                        BigDecimal tranId = new BigDecimal(voicemailExtractionRepo.getTranId());
                        log.info(LF.format("Extracting voicemail with subject: {} for tranId: {}", tenantId,
                                ImsServices.VOICEMAIL_EXTRACTION.getName()), voicemailSubject, tranId);
                        VoicemailData voicemailData = extractVoicemail(voicemail, emailId);
                        voicemailData.setTranId(tranId);
                        voicemailData.setVoicemailAccountEmailTranId(voicemailAccountEmailTranId);
                        // Tran and created dates come from the database server's clock, not the
                        // JVM's, so they line up with other rows written by the server.
                        voicemailData.setTranDate(MpsDateUtil.getDate(imsCommonRepo.getCurrentServerDate(), "yyyy-MM-dd"));
                        voicemailData.setCreatedDate(MpsDateUtil.getTimestamp(imsCommonRepo.getCurrentServerTime()));
                        System.out.println("Call Transfer History: " + voicemailConfig.getIsCallTransferHistoryEnabled() + " for emailId: " + emailId);
                        // Transfer history runs before sentiment analysis and needs the contact
                        // number, call date and call time that extractVoicemail filled in. Any
                        // failure inside it is swallowed, so saving still goes ahead.
                        if (voicemailConfig.getIsCallTransferHistoryEnabled()) {
                            checkingCallConversationHistory(voicemailData.getCallEntityContactNumber(),
                                    voicemailData.getCallDate(),
                                    voicemailData.getCallTime(), voicemailData, emailId);
                        }
                        if (voicemailConfig.getIsSentimentAnalysisEnabled()) {
                            voicemailSentimentAnalysis(voicemailData);
                        }
                        // Saving is the last step, so the stored record includes the optional
                        // enrichment.
                        voicemailExtractionRepo.saveVoicemailData(voicemailData);
                    } else {
                        log.info(LF.format("Not processing the voicemail with subject: {} as it is either a reply email or a forward email.", tenantId,
                                ImsServices.VOICEMAIL_EXTRACTION.getName()), voicemailSubject);
                    }
                } catch (Exception e) {
                    log.error(LF.format("Error occurred while processing voicemail. Subject: {}, Received On: {}, Error Message: {}", tenantId,
                            ImsServices.VOICEMAIL_EXTRACTION.getName()), voicemailSubject, receivedDate, e.getMessage(), e);
                    // A failing message gets its own error row with its subject and received date,
                    // and the loop moves on to the next message.
                    saveVoicemailError(receivedDate, emailId, voicemailSubject, e);
                } finally {
                    try {
                        // This runs in finally, so the stored time moves forward even when the
                        // message was skipped or failed. Together with the strict filter in
                        // fetchVoicemails, a failed message is not read again on the next run; its
                        // error row is its only trace.
                        voicemailExtractionRepo.updateLastVoicemailReceivedDateTime(emailId,
                                MpsDateUtil.getTimestamp(MpsDateUtil.getDate(voicemail.getReceivedDate().toString(),
                                        "")));
                    } catch (Exception e) {
                        log.error("Error while updating last voicemail received time. error message :" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } else {
            log.error(LF.format("No new voicemail found for email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), emailId);
        }
    }

    /**
     * This method is used to check voicemail sentiment analysis.
     *
     * @param voicemailData
     */
    private void voicemailSentimentAnalysis(VoicemailData voicemailData) {
        log.info(LF.format("Analyzing the voicemail sentiment.", tenantId,
                ImsServices.VOICEMAIL_EXTRACTION.getName()));

        // The check must use exactly the placeholder text that getVoicemailTranscription returns,
        // so the placeholder is never sent to Comprehend. A voicemail without a transcript keeps
        // no sentiment fields.
        if (!voicemailData.getNote().equals("No voicemail transcript is found.")) {
            DetectSentimentRequest detectSentimentRequest =
                    new DetectSentimentRequest().withText(voicemailData.getNote()).withLanguageCode(LanguageCode.En);
            // The analysis is requested in English only.
            DetectSentimentResult detectSentimentResult = amazonComprehend.detectSentiment(detectSentimentRequest);
            // The whole result, scores included, is stored as its toString text, and a numeric
            // code is stored next to it.
            voicemailData.setVoicemailSentimentAnalysis(detectSentimentResult.toString());
            setDetectedVoicemailSentiment(voicemailData, detectSentimentResult.getSentiment());
            // Only a negative sentiment changes the priority; other sentiments leave it as it was.
            if (detectSentimentResult.getSentiment().equalsIgnoreCase(SentimentType.NEGATIVE.toString())) {
                voicemailData.setPriority("");
            }
        }
    }

    private void setDetectedVoicemailSentiment(VoicemailData voicemailData, String sentiment) {
        // fromValue turns the text returned by Comprehend into the enum. Codes are stored as 1
        // negative, 2 positive, 3 neutral and 4 mixed; the switch has only these four cases, so
        // any other value leaves the code unset.
        SentimentType sentimentType = SentimentType.fromValue(sentiment);
        switch (sentimentType) {
            case NEGATIVE:
                voicemailData.setVoicemailDetectedSentiment(new Byte((byte) 1));
                break;
            case POSITIVE:
                voicemailData.setVoicemailDetectedSentiment(new Byte((byte) 2));
                break;
            case NEUTRAL:
                voicemailData.setVoicemailDetectedSentiment(new Byte((byte) 3));
                break;
            case MIXED:
                voicemailData.setVoicemailDetectedSentiment(new Byte((byte) 4));
                break;
        }
    }

    /**
     * checking call conversation history.
     *
     * @param callEntityContactNumber
     * @param callDate
     * @param callTime
     * @param voicemailData
     * @param emailId
     * @throws VoicemailExtractionException
     */
    private void checkingCallConversationHistory(String callEntityContactNumber, Date callDate, Time callTime,
                                                 VoicemailData voicemailData, String emailId) throws VoicemailExtractionException {
        try {
            // Every exception is caught in this method and only logged, so the voicemail is still
            // saved without transfer details when the service is unreachable or returns an error.
            log.info(LF.format("Checking call history for phone number: {} for email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), callEntityContactNumber, emailId);

            Map<String, String> headers = new HashMap<>();
            // Basic authentication built from the configured user name and password, Base64
            // encoded.
            headers.put("Authorization", "Basic " + Base64.encode(
                    voicemailConfig.getCallTransferConfiguration().getUserName() + ""
                            + voicemailConfig.getCallTransferConfiguration().getPassword()));
            Map<String, Object> objectToPost = new HashMap<>();
            objectToPost.put("phoneNumber", callEntityContactNumber);
            // The call date and time from the email are sent as an ISO-8601 instant string, built
            // by convertVoicemailCallDateAndTimeToUTC.
            objectToPost.put("callDateTime",
                    convertVoicemailCallDateAndTimeToUTC(callDate, callTime));
            CallTransferHistory callTransferHistory = (CallTransferHistory)
                    MpsUtil.Rest.postForEntityObject(voicemailConfig
                            .getCallTransferConfiguration().getTransferHistory().toString(), headers, objectToPost,
                            CallTransferHistory.class);
            // A null response leaves the voicemail unchanged; each field below is copied only when
            // it is present.
            if (Objects.nonNull(callTransferHistory)) {
                if (Objects.nonNull(callTransferHistory.getAppointmentDate())) {
                    voicemailData.setAppointmentDate(callTransferHistory.getAppointmentDate());
                }
                //If patient detected in call transfer response
                if (Objects.nonNull(callTransferHistory.getPatientId())) {
                    // Entity type 1 is set on both sides when the service returns a patient, so
                    // the voicemail is linked to that patient as both caller and subject, and the
                    // name comes from the repository.
                    voicemailData.setCallForEntityType(new Short("1"));
                    voicemailData.setCallFromEntityType(new Short("1"));
                    voicemailData.setCallForEntityId(callTransferHistory.getPatientId());
                    voicemailData.setCallFromEntityId(callTransferHistory.getPatientId());
                    voicemailData.setForwhomId(callTransferHistory.getPatientId());
                    String patientName = voicemailExtractionRepo.getPatientName(callTransferHistory.getPatientId());
                    voicemailData.setCallFromEntityName(patientName);
                    voicemailData.setCallForEntityName(patientName);
                }
                // The conversation path is fetched only when the transfer carries a session id;
                // fetchMiaConversationAndFilePath returns null on failure or when there is no
                // conversation.
                if (!StringUtils.isEmpty(callTransferHistory.getViSessionId())) {
                    voicemailData.setMiaConversationPath(fetchMiaConversationAndFilePath(callTransferHistory.getViSessionId(),
                            callTransferHistory.getTransferReason(), emailId, voicemailData.getNote()));
                }
            }
        } catch (HttpServerErrorException | HttpClientErrorException e) {
            log.error(LF.format("Error: {} while calling transfer history Uri for email id: {}.", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e.getRawStatusCode() + e.getResponseBodyAsString(), emailId);
            e.printStackTrace();
        } catch (ParseException e) {
            log.error(LF.format("Error: {} while converting call date and call time for email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e, emailId);
            e.printStackTrace();
        } catch (Exception e) {
            log.error(LF.format("Error: {} while checking call transfer history for email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e, emailId);
        }
    }

    /**
     * Fetch call transfer conversation and file path
     *
     * @param viSessionId
     * @param transferReason
     * @param emailId
     * @param transcription
     * @return
     */
    private String fetchMiaConversationAndFilePath(BigDecimal viSessionId, String transferReason, String emailId,
                                                   String transcription) throws VoicemailExtractionException {
        try {
            // Every failure here, HTTP or other, is logged and turned into a null return, so a
            // missing conversation never stops the voicemail from being saved.
            log.info(LF.format("Fetching HTML file path for sessionId: {} and email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), viSessionId, emailId);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Basic " + Base64.encode(voicemailConfig
                    .getCallTransferConfiguration().getUserName() + "" + voicemailConfig.getCallTransferConfiguration().getPassword()));
            Map<String, String> params = new HashMap<>();
            // The session id is passed as a request parameter to the configured conversation
            // endpoint, which returns a list of CallConversation items.
            params.put("sessionId", viSessionId.toString());
            List<CallConversation> callConversations = MpsUtil.Rest.getList(
                    voicemailConfig.getCallTransferConfiguration().getConversation().toString(), headers, params
                    , new ParameterizedTypeReference<List<CallConversation>>() {
                    });
            String callConversationsStr = objectMapper.writeValueAsString(callConversations);
            // A directory for the current server date is created under the voicemail directory
            // before the empty check, so it exists even when no conversation is returned.
            MpsFileUtil.createDirectory(voicemailConfig.getVoicemailDirectory() +
                    MpsDateUtil.getStringFormattedDate(imsCommonRepo.getCurrentServerDate(), ""));
            // An empty or null conversation list gives null and skips the repository call.
            if (CollectionUtils.isEmpty(callConversations)) {
                return null;
            }
            // Transfer reason, conversation JSON and transcript are escaped with MpsUtil.escapeSql
            // before the repository gets them. The repository returns the HTML file path that is
            // stored on the voicemail.
            return voicemailExtractionRepo.getConversationHtmlFilePath(viSessionId, MpsUtil.escapeSql(transferReason),
                    MpsUtil.escapeSql(callConversationsStr), MpsUtil.escapeSql(transcription));
        } catch (HttpServerErrorException | HttpClientErrorException e) {
            log.error(LF.format("Error: {} while calling conversation Uri for conversation id:  {} and email id: {} .", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e.getRawStatusCode() + e.getResponseBodyAsString(), viSessionId, emailId);
            return null;
        } catch (Exception e) {
            log.error(LF.format("Error: {} while fetching mia coversation and file path for conversation id:  {} and email id: {} .", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e, viSessionId, emailId);
            return null;
        }
    }

    /**
     * This method is used to extract voicemail.
     *
     * @param voicemail  {@link Message}.
     * @param emailId
     * @return {@link VoicemailData}
     * @throws MessagingException         if error occurs while working with email.
     * @throws HtmlToTextConversionException if error occurs while converting html to text.
     * @throws ParseException             if unable to parse date.
     * @throws VoicemailExtractionException
     */
    private VoicemailData extractVoicemail(final Message voicemail,
                                           final String emailId) throws MessagingException, HtmlToTextConversionException, ParseException, VoicemailExtractionException {
        try {
            VoicemailData voicemailData = new VoicemailData();

            // The received date is turned into a string and parsed back, and the result names the
            // dated folder and the attachment file.
            Date receivedDate = MpsDateUtil.getDate(voicemail.getReceivedDate().toString(),
                    "");

            // Creating date wise directory to store attach files in voicemail.
            log.info(LF.format("Creating date wise directory.", tenantId, ImsServices.VOICEMAIL_EXTRACTION.getName()));
            String voicemailSubFolder = subDirectory + File.separator
                    + MpsDateUtil.getStringFormattedDate(receivedDate, "");
            // The dated folder is created before any attachment is written into it.
            MpsFileUtil.createDirectory(voicemailConfig.getVoicemailDirectory() + voicemailSubFolder);
            String subject = voicemail.getSubject();
            // Caller name, phone number and country code all come from the subject line, not the
            // body.
            Map<String, String> contactPerson = getContactPersonDetails(subject);
            String phoneNumber = contactPerson.get("phoneNumber");
            String countryCode = contactPerson.get("countryCode");
            List<String> attachedFilesList = new ArrayList<>();
            String messageContent = null;

            String contentType = voicemail.getContentType();
            // Multipart mail is read part by part: attachments become files on disk, and any other
            // part is read as text. If there are several text parts, the last one read wins.
            if (contentType.contains("multipart")) {
                // content may contain attachments
                MimeMultipart multiPart = (MimeMultipart) voicemail.getContent();
                for (int partCount = 0; partCount < multiPart.getCount(); partCount++) {
                    MimeBodyPart part = (MimeBodyPart) multiPart.getBodyPart(partCount);
                    if ("attachment".equalsIgnoreCase(part
                            .getDisposition())) {
                        // The file name is built from the caller's country code, phone number and
                        // received date, not from the attachment's own name.
                        String fileName = countryCode + phoneNumber + "_" + MpsDateUtil.getStringFormattedDate(receivedDate, "") + "";
                        String filePath = voicemailConfig.getVoicemailDirectory() + voicemailSubFolder
                                + File.separator + fileName;
                        String folderPath = new File(voicemailConfig.getVoicemailDirectory() + voicemailSubFolder)
                                .getCanonicalPath();
                        // Canonical paths are compared so that a name containing separators or
                        // ".." can't write outside the dated folder; such a name ends extraction
                        // with an IOException.
                        if (!new File(filePath).getCanonicalPath().startsWith(folderPath + File.separator)) {
                            throw new IOException("Invalid attachment file name: " + fileName);
                        }
                        // The path is stored relative to the voicemail directory, so the base
                        // directory can change without changing stored rows.
                        attachedFilesList.add(voicemailSubFolder + File.separator
                                + fileName);
                        part.saveFile(filePath);
                    } else {
                        //Text File
                        messageContent = EmailReadUtil.getText(part);
                    }
                }
            } else if (contentType.toLowerCase().contains("text/plain")
                    || contentType.toLowerCase().contains("text/html")) {
                Object content = voicemail.getContent();
                if (content != null) {
                    messageContent = content.toString();
                }
            }

            // The body is parsed as HTML even when it is plain text, so the class lookups in
            // getCallDetails and getVoicemailTranscription work on the same Document.
            Document document = MpsFileUtil.htmltoJsoupDocumentFormat(messageContent);
            Map<String, String> callDetails = getCallDetails(document);
            voicemailData.setNote(getVoicemailTranscription(document));
            voicemailData.setCallEntityContactName(contactPerson.get("name"));
            voicemailData.setCallExtRoute(callDetails.get("callRouteExt"));
            voicemailData.setCallEntityContactNumber(phoneNumber);
            voicemailData.setCountryCode(countryCode);
            // The call date text is parsed with the pattern "EEE, MMM dd yyyy", which matches the
            // date part that getCallDetails cuts out.
            voicemailData.setCallDate(MpsDateUtil.getDate(callDetails.get("callDate"), "EEE, MMM dd yyyy"));
            voicemailData.setCallTime(MpsDateUtil.getTime(callDetails.get("callTime"), ""));
            // Attachment paths are joined with commas; with no attachments this is an empty
            // string.
            voicemailData.setVoicemailDocPath(getAttachFilesPath(attachedFilesList));
            return voicemailData;
        } catch (ParseException e) {
            log.error(LF.format("Error: {} while converting received date for email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e, emailId);
            e.printStackTrace();
            throw new VoicemailExtractionException("Error while converting received date." + e.getMessage(), e);
        } catch (IOException e) {
            log.error(LF.format("Error: {} while reading mail for email id: {}", tenantId,
                    ImsServices.VOICEMAIL_EXTRACTION.getName()), e, emailId);
            e.printStackTrace();
            throw new VoicemailExtractionException("Error: " + e.getMessage() + " while reading mail for email id: " + emailId, e);

        }
    }

    /**
     * Convert voicemail call date and time for call transfer history
     *
     * @param callDate
     * @param callTime
     * @return
     * @throws ParseException
     */
    private String convertVoicemailCallDateAndTimeToUTC(Date callDate, Time callTime) throws ParseException {
        // The date is formatted as yyyy-MM-dd and split on "-", so the parts hold year, month and
        // day in that order.
        String[] dateParts = MpsDateUtil.getStringFormattedDate(callDate, "yyyy-MM-dd").split("-");
        // The time is split on ":", and only hour and minute are used below.
        String[] timeParts = MpsDateUtil.getTime(callTime.toString(), "").toString().split(":");
        Calendar c = Calendar.getInstance();
        // clear() resets every field first, so seconds and milliseconds are zero, not copied from
        // the current time.
        c.clear();
        // Calendar months start at zero, so 1 is subtracted. For example, a date split into 2024,
        // 03 and 05 is set as month index 2 for March.
        c.set(Integer.parseInt(dateParts[0]),
                Integer.parseInt(dateParts[1]) - 1,
                Integer.parseInt(dateParts[2]),
                Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]));
        // The zone is set before toInstant computes the time; Instant.toString then gives an
        // ISO-8601 string in UTC ending in Z.
        c.setTimeZone(TimeZone.getTimeZone(""));
        return c.toInstant().toString();
    }


    /**
     * This method is used to fetch Voicemail Transcription from email content.
     *
     * @param document {@link Document}
     * @return {@link String} voicemail transcription.
     */
    private String getVoicemailTranscription(Document document) {
        // The transcript is the combined, trimmed text of every element with class
        // "message-content".
        String transcription = document.getElementsByClass("message-content").text().trim();
        if (StringUtils.isEmpty(transcription)) {
            // This exact placeholder is checked in voicemailSentimentAnalysis to skip the
            // Comprehend call, so the two strings must stay identical.
            return "No voicemail transcript is found.";
        }
        return transcription;
    }

    /**
     * This method is used to fetch call details from email .
     *
     * @param document {@link Document}
     * @return {@link Map} {@link String} and {@link String}.
     */
    private Map<String, String> getCallDetails(Document document) {
        Map<String, String> callDetails = new HashMap<>();
        // The text of the "time" elements, with the "Received at " label removed, is split into
        // parts: the first holds the route extension and the second holds the date followed by the
        // time.
        String[] callDetailsParts = document.getElementsByClass("time").text().replace("Received at ", "").split("");
        // The time is assumed to have a two-digit hour, so it starts two characters before the
        // first colon. For example, in "…2024 10:30 AM" the colon follows "10", so the time is
        // "10:30 AM" and everything before it, trimmed, is the date.
        int colonIndexNo = callDetailsParts[1].indexOf(':');
        String callDate = callDetailsParts[1].substring(0, colonIndexNo - 2).trim();
        String callTime = callDetailsParts[1].substring(colonIndexNo - 2);
        callDetails.put("callRouteExt", callDetailsParts[0]);
        callDetails.put("callDate", callDate);
        callDetails.put("callTime", callTime);
        return callDetails;
    }

    /**
     * @param lastVoicemailReceivedDateTime
     * @return
     * @throws ParseException
     */
    private Date getLastVoicemailReceivedDate(Timestamp lastVoicemailReceivedDateTime) throws ParseException {
        if (Objects.nonNull(lastVoicemailReceivedDateTime)) {
            // The timestamp is turned into a date, rendered as a string and parsed back into a
            // Date. A null timestamp gives null, which means the search has no date bound.
            return MpsDateUtil.getDate(
                    MpsDateUtil.getDate(lastVoicemailReceivedDateTime),
                    "");
        }
        return null;
    }

    /**
     * This method is used to get voicemail attach files paths.
     *
     * @param attachedFilesList{@link List}
     * @return {@link String}
     */
    private String getAttachFilesPath(List<String> attachedFilesList) {
        // Joins the relative attachment paths with commas; an empty list gives an empty string.
        return attachedFilesList.stream().collect(Collectors.joining(","));
    }

    /**
     * This method is used to fetch contact person details.
     *
     * @param subject {@link String}
     * @return {@link Map}
     */
    private Map<String, String> getContactPersonDetails(String subject) {
        Map<String, String> contactPersonDetail = new HashMap<>();
        // Commas become spaces before splitting, so the caller's number is the last word of the
        // subject, and anything from a "*" onward is cut off.
        String[] subjectParts = subject.replaceAll(",", " ").split(" ");
        String phoneNumber = org.apache.commons.lang3.StringUtils.substringBefore(subjectParts[subjectParts.length - 1], "*");
        // A number longer than six characters is assumed to start with a country code and is
        // checked against the repository. Shorter numbers, such as internal extensions, keep their
        // digits and get country code "1".
        if (Integer.compare(phoneNumber.length(), 6) > 0) {
            getCountryCodeAndPhoneNumber(phoneNumber, contactPersonDetail);
        } else {
            contactPersonDetail.put("phoneNumber", phoneNumber);
            contactPersonDetail.put("countryCode", "1");
        }
        // The name is the subject with the "New Voicemail from" text removed and trimmed.
        contactPersonDetail.put("name", subject.replace("New Voicemail from", "")
                .replaceAll("", "").trim());
        return contactPersonDetail;
    }

    /**
     * To get country code of caller
     *
     * @param phoneNumber
     * @param contactPersonDetail
     */
    private void getCountryCodeAndPhoneNumber(String phoneNumber, Map<String, String> contactPersonDetail) {
        List<String> countryCodes = new ArrayList<>();
        // Candidate country codes are the first one, two and three digits. For example, for
        // "123456789" the candidates are "1", "12" and "123"; if the repository returns "12", the
        // stored number is "3456789" and the country code is "12".
        countryCodes.add(Character.toString(phoneNumber.charAt(0)));
        countryCodes.add(phoneNumber.substring(0, 2));
        countryCodes.add(phoneNumber.substring(0, 3));
        String countryCode = voicemailExtractionRepo.verifyAndGetCountryCode(countryCodes);
        // When the repository confirms none of the candidates, the full number is kept and the
        // country code defaults to "1".
        if (!StringUtils.isEmpty(countryCode)) {
            contactPersonDetail.put("phoneNumber", phoneNumber.substring(countryCode.length(),
                    phoneNumber.length()));
            contactPersonDetail.put("countryCode", countryCode);
        } else {
            contactPersonDetail.put("phoneNumber", phoneNumber);
            contactPersonDetail.put("countryCode", "1");
        }
    }

    /**
     * This method is used to check token validity and set password which is Token
     *
     * @param outlookAccountApplicationCredentials {@link OutlookAccountApplicationCredentials}
     * @return
     */
    private String setPasswordForOutlookAccount(OutlookAccountApplicationCredentials outlookAccountApplicationCredentials) {
        String account = outlookAccountApplicationCredentials.getAppTenantId() + "/" + outlookAccountApplicationCredentials.getAppClientId();
        // The cached token is reused only if it is non-empty, was issued for the same tenant and
        // client pair, and has not expired. Otherwise a new token is requested and the cache is
        // replaced.
        if (!StringUtils.isEmpty(token) && account.equals(tokenAccount) && isValidToken(token)) {
            return token;
        }
        token = getToken(outlookAccountApplicationCredentials);
        tokenAccount = account;
        return token;
    }

    /**
     * This method is used to get token from Microsoft azure
     *
     * @param outlookAccountApplicationCredentials  {@link OutlookAccountApplicationCredentials}
     * @return
     */
    private String getToken(OutlookAccountApplicationCredentials outlookAccountApplicationCredentials) {
        // OAuth2 client-credentials grant, sent as a form-encoded POST, asking for the Office 365
        // default scope, which gives IMAP access.
        MultiValueMap<String, String> tokenRequestBody = new LinkedMultiValueMap<>();
        tokenRequestBody.add("client_id", outlookAccountApplicationCredentials.getAppClientId());
        tokenRequestBody.add("client_secret", outlookAccountApplicationCredentials.getAppClientSecret());
        tokenRequestBody.add("grant_type", "client_credentials");
        tokenRequestBody.add("scope", "https://outlook.office365.com/.default");
        // The token URL is built from the base URL, the app tenant id and the endpoint, joined by
        // "/".
        MicrosoftAzureAdToken microsoftAzureAdToken = (MicrosoftAzureAdToken) MpsUtil.Rest.postEntityObjectWithMediaType(
                outlookAccountApplicationCredentials.getAppTokenUrl().getBaseUrl() + "/"
                        + outlookAccountApplicationCredentials.getAppTenantId() + "/"
                        + outlookAccountApplicationCredentials.getAppTokenUrl().getEndPoint(),
                new HashMap<>(),
                tokenRequestBody, MediaType.APPLICATION_FORM_URLENCODED, MicrosoftAzureAdToken.class);
        // Only the access token is kept; any expiry time in the response is ignored, and
        // isValidToken reads the expiry from the JWT itself.
        return microsoftAzureAdToken.getAccess_token();
    }

    /**
     * This method is used to check validity of token.
     *
     * @param accessToken
     * @return boolean result - for valid token true
     */
    private boolean isValidToken(String accessToken) {
        try {
            // The token is decoded as a JWT without checking its signature, only to read its
            // expiry claim.
            final DecodedJWT decodedToken = JWT.decode(accessToken);
            final Date now = Calendar.getInstance().getTime();
            // The token counts as valid up to and including its expiry instant. A missing expiry
            // claim makes compareTo throw, which is caught below and treated as invalid.
            return now.compareTo(decodedToken.getExpiresAt()) <= 0;
        } catch (Exception e) {
            log.error("Error while parsing OAuthToken present in IMS database.");
            // Any decode failure returns false, which makes setPasswordForOutlookAccount request a
            // new token.
            return false;
        }
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String getSubDirectory() {
        return this.subDirectory;
    }

    public VoicemailConfig getVoicemailConfig() {
        return this.voicemailConfig;
    }

    public AmazonComprehend getAmazonComprehend() {
        return this.amazonComprehend;
    }

    public ImsCommonRepo getImsCommonRepo() {
        return this.imsCommonRepo;
    }

    public VoicemailExtractionRepo getVoicemailExtractionRepo() {
        return this.voicemailExtractionRepo;
    }

    public EmailService getEmailService() {
        return this.emailService;
    }

    public MpsObjectMapperModified getObjectMapper() {
        return this.objectMapper;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Must be called before process, because process copies this value into TenantContext for the
     * database connection.
     */
    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setSubDirectory(final String subDirectory) {
        this.subDirectory = subDirectory;
    }

    public void setVoicemailConfig(final VoicemailConfig voicemailConfig) {
        this.voicemailConfig = voicemailConfig;
    }

    public void setAmazonComprehend(final AmazonComprehend amazonComprehend) {
        this.amazonComprehend = amazonComprehend;
    }

    public void setImsCommonRepo(final ImsCommonRepo imsCommonRepo) {
        this.imsCommonRepo = imsCommonRepo;
    }

    public void setVoicemailExtractionRepo(final VoicemailExtractionRepo voicemailExtractionRepo) {
        this.voicemailExtractionRepo = voicemailExtractionRepo;
    }

    public void setEmailService(final EmailService emailService) {
        this.emailService = emailService;
    }

    public void setObjectMapper(final MpsObjectMapperModified objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Replaces the cached token without changing tokenAccount, so it is reused only while its
     * tenant and client pair still matches and it has not expired.
     */
    public void setToken(final String token) {
        this.token = token;
    }
}
