package com.bravefen.core.email.service.impl;

import com.bravefen.core.email.bo.IMAPConfiguration;
import com.bravefen.core.email.bo.Mail;
import com.bravefen.core.email.bo.MailSearchFilters;
import com.bravefen.core.email.bo.SMTPConfiguration;
import com.bravefen.core.email.constants.ComparisonTerm;
import com.bravefen.core.email.service.EmailService;
import com.bravefen.core.exceptions.EmailServiceException;
import com.bravefen.core.util.LF;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Builds a new mail sender from the caller's SMTP settings on every send, so no connection state
 * is kept between calls. The only shared state is the injected FreeMarker configuration.
 */
@Service
public class EmailServiceImpl implements EmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailServiceImpl.class);

    // To get freemarker configuration
    @Autowired
    private Configuration freemarkerConfig;


    /**
    * JavaMailSender is configured on the fly based on SMTP configuration
    * passed on to the method. STARTTLS is used when enabled in that
    * configuration.
    *
    */
    @Override
    public void send(final Mail mail, final SMTPConfiguration smtpConfig)
            throws EmailServiceException {

        log.trace("Sending Mail");

        try {
            // Validate smtp configuration and mail object
            validateMailConfig(mail, smtpConfig);

            // Build mail sender dynamically using smtp configs
            JavaMailSender emailSender = buildJavaMailSender(smtpConfig);

            MimeMessage message = emailSender.createMimeMessage();

            // Using multipart mode to handle attachments
            final MimeMessageHelper helper = new MimeMessageHelper(message,
                    MimeMessageHelper.MULTIPART_MODE_MIXED_RELATED, StandardCharsets.UTF_8.name());

            // set 'from'
            if(StringUtils.isEmpty(mail.getFromPersonal())) {
                // Without a personal name, the From header carries only the address.
                helper.setFrom(mail.getFrom());

            }else {
                helper.setFrom(mail.getFrom(), mail.getFromPersonal());
            }

            // set 'to'
            if( !CollectionUtils.isEmpty(mail.getTo())) {
                final String[] to = mail.getTo().toArray(new String[mail.getTo().size()]);
                helper.setTo(to);
            }

            // set 'cc'
            if (!CollectionUtils.isEmpty(mail.getCc())) {
                final String[] cc = mail.getCc().toArray(new String[mail.getCc().size()]);
                helper.setCc(cc);
            }

            // set 'bcc'
            if (!CollectionUtils.isEmpty(mail.getBcc())) {
                final String[] bcc = mail.getBcc().toArray(new String[mail.getBcc().size()]);
                helper.setBcc(bcc);
            }

            // set 'Reply To'
            if (!StringUtils.isEmpty(mail.getReplyTo())) {
                helper.setReplyTo(mail.getReplyTo());
            }

            // set 'subject'
            helper.setSubject( (Objects.nonNull(mail.getSubject()) ? mail.getSubject() : ""));

            //build mail text
            buildMailText(mail, helper);

            // add resources to mail. Attach files.
            addResources(mail.getNameToAttachment(), helper, false);

            //Mail sent
            emailSender.send(message);
        }catch (final MessagingException | UnsupportedEncodingException e) {
            log.error("Error while trying to attach template to the mail. Exception is: {}", e.getMessage());
            throw new EmailServiceException(e.getMessage(), e);
        }catch (final Exception e) {
            log.error("Error while trying to send the mail. Exception is: {}", e.getMessage());
            throw new EmailServiceException(e.getMessage(), e);
        }
    }

    /**
     *
     * This method is to set the mail text. It can be any of the following
     * type, depending on the isHtmlTemplate attribute in mail object.
     *
     * 1. Plain Text
     * 2. Free Marker Text
     *
     * @param helper
     * @param mail
     * @throws EmailServiceException
     */
    private void buildMailText(final Mail mail, final MimeMessageHelper helper)
            throws EmailServiceException {

        try {
            if (mail.isHtmlTemplate()) {
                //Set text as HTML template
                // The template is parsed from the mail's own text on every call under the fixed
                // name "template", so nothing is cached between mails.
                final Template template = new Template("template", mail.getTemplateText(), freemarkerConfig);
                final String htmlText = FreeMarkerTemplateUtils.processTemplateIntoString(template, mail.getTemplateModel());
                // isHtmlTemplate is always true in this branch, so the body is flagged as HTML.
                helper.setText(htmlText, mail.isHtmlTemplate());
                // add In line resources to mail.
                addResources(mail.getCIdToInlineResource(), helper, true);

            }else {
                // Set text as simple Text mail
                helper.setText(mail.getText());
            }
        }catch (IOException | TemplateException | EmailServiceException | MessagingException e) {
            log.error("Error while trying to add text or template to the mail object. Exception is: {}"
                    , e.getMessage());

            throw new EmailServiceException(e.getMessage(), e);
        }
    }

    /**
     *
     * Validate mail and SMTP Configuration provided in mail sending API.
     *
     * @param mail
     * @param smtpConfig
     * @throws EmailServiceException
     */
    private void validateMailConfig(final Mail mail, final SMTPConfiguration smtpConfig)
            throws EmailServiceException {

        log.trace("Validating Mail and SMTP configuration");

        if (Objects.isNull(smtpConfig)) {
            log.error("Smtp Configuration is empty.");
            throw new EmailServiceException("Smtp Configuration cannot be empty.");
        }

        if (Objects.isNull(mail)) {
            log.error("Mail object is empty.");
            throw new EmailServiceException("Mail object cannot be empty.");
        }
        if (StringUtils.isEmpty(mail.getFrom())) {
            log.error("The email id from which the mail has to be send is empty.");
            throw new EmailServiceException("The email id from which mail has to be sent is not present.");
        }
        // At least one of to, cc or bcc must be non-empty. The others may be null or empty, and
        // empty lists are skipped when the headers are set.
        if (CollectionUtils.isEmpty(mail.getTo())
                && CollectionUtils.isEmpty(mail.getCc())
                && CollectionUtils.isEmpty(mail.getBcc())) {

            log.error("The recipient list is empty.");
            throw new EmailServiceException("The recipient list must not be empty. Please specify at least one recipient.");
        }
    }

    /**
     * Attaching generic resources.
     *
     * @param resources: File IDs (Which is nothing but the file name)
     *                   and corresponding file as a byte array.
     * @param helper:    Helper to help in building the mail message.
     * @param isInline:  Checks if the attachments to be placed are of the type In line
     *                   or Normal Attachment.
     * @throws EmailServiceException
     */
    private void addResources(final Map<String, byte[]> resources, final MimeMessageHelper helper,
                              final Boolean isInline) throws EmailServiceException {

        // A null or empty map adds nothing.
        if (!CollectionUtils.isEmpty(resources)) {
            log.trace("Trying to attach {} {}", resources.size(),
                    (isInline) ? "In line Resources." : "Attachments");

            for (final Map.Entry<String, byte[]> resource : resources.entrySet()) {
                try {
                    final ByteArrayResource byteArrayResource = new ByteArrayResource(resource.getValue());

                    if (isInline) {
                        helper.addInline(resource.getKey(), byteArrayResource, helper.getFileTypeMap().getContentType(resource.getKey()));

                    } else {
                        // The map key becomes the attachment file name, and the content type is
                        // derived from that name's extension.
                        helper.addAttachment(resource.getKey(), byteArrayResource);
                    }
                } catch (final MessagingException e) {

                    log.error("Error while trying to attach resource: {}. Exception is: {}",
                            resource.getKey(), e.getMessage());
                    // One failing resource stops the loop. Resources added before it stay in the
                    // message.
                    throw new EmailServiceException("Error while trying to attach resource: "+resource.getKey(), e);
                }
            }
        }
    }

    /**
     *
     * Build Java Mail sender using SMTP configs provided in mail sending API.
     *
     * @param smtpConfig
     * @throws EmailServiceException
     */
    private JavaMailSender buildJavaMailSender(final SMTPConfiguration smtpConfig)
            throws EmailServiceException {

        log.info("Setting smtp configuration");

        final JavaMailSenderImpl emailSender = new JavaMailSenderImpl();

        // validate smtp configuration
        if (StringUtils.isEmpty(smtpConfig.getHost()) || Objects.isNull(smtpConfig.getPort())
                || StringUtils.isEmpty(smtpConfig.getUsername()) || StringUtils.isEmpty(smtpConfig.getPassword()) ) {

            throw new EmailServiceException("Host, Port, Username or Password cannot be null or empty.");
        }
        emailSender.setHost(smtpConfig.getHost());
        emailSender.setPort(smtpConfig.getPort());
        emailSender.setUsername(smtpConfig.getUsername());
        emailSender.setPassword(smtpConfig.getPassword());

        // This is an anonymous Properties subclass filled in its instance initializer. The flag
        // values are stored as Boolean objects, not strings.
        final Properties properties = new Properties() {
            {
                put("mail.smtp.starttls.enable", smtpConfig.isStartTlsEnable() );
                put("mail.smtp.auth", smtpConfig.isSmtpAuth());
                put("mail.transport.protocol", "smtp");
                put("mail.debug", smtpConfig.isDebug());
            }
        };
        emailSender.setJavaMailProperties(properties);

        return emailSender;
    }

    /**
     * Checks the IMAP config and folder name, builds protocol properties, connects, opens the
     * folder and applies the search filters. All messages are returned when no criteria are built.
     */
    @Override
    public Message[] read(IMAPConfiguration imapConfig, MailSearchFilters mailSearchFilters)
            throws EmailServiceException {

        // Validate IMAP Config
        if (Objects.isNull(imapConfig)) {
            log.error("IMAP configuration object cannot be null.");
            throw new EmailServiceException("IMAP configuration object cannot be empty.");
        }

        log.trace(LF.format("Starting to read emails for emailId:  {}"), imapConfig.getUsername());

        // Validate Folder name
        if (Objects.isNull(mailSearchFilters) || StringUtils.isEmpty(mailSearchFilters.getFolderName())) {
            log.error("Folder name to read mail from cannot be empty.");
            throw new EmailServiceException("Folder name to read mail from cannot be empty.");
        }

        // Build properties for reading mail
        final Properties properties = ("outlook.office365.com".equalsIgnoreCase(imapConfig.getHost()))?
                buildMailReadPropertiesForOutlook(imapConfig) : buildMailReadProperties(imapConfig);


        // Make sure username and Password are not empty
        if (StringUtils.isEmpty(imapConfig.getUsername()) || StringUtils.isEmpty(imapConfig.getPassword())) {

            // The credentials are checked only after the properties are built, so a missing host
            // or port is reported first.
            log.error("Username and/or Password cannot be empty.");
            throw new EmailServiceException("Username and/or Password cannot be empty.");
        }

        // create the imap session object and store object
        final Session emailSession = Session.getInstance(properties);
        Store store = null;

        try {
            // The Outlook host uses the plain "imap" store. Whether SSL is used then depends on
            // the mail.imap.ssl.enable property. Every other host uses "imaps".
            store = (imapConfig.getHost().equalsIgnoreCase("outlook.office365.com"))?
                    emailSession.getStore("imap"): emailSession.getStore("imaps");

            store.connect(imapConfig.getHost(), imapConfig.getUsername(), imapConfig.getPassword());

            // Now open the folder to retrieve mails
            final Folder mailFolder = store.getFolder(mailSearchFilters.getFolderName());
            // Opened read-only, so this read changes no flags or messages in the mailbox.
            mailFolder.open(Folder.READ_ONLY);

            // Prepare search filters
            final SearchTerm searchCriteria = buildSearchCriteria(
                    mailSearchFilters, mailFolder, imapConfig.getUsername());

            if (Objects.nonNull(searchCriteria)) {
                // The folder and store stay open after this returns, because the returned messages
                // load their content lazily. Closing either one would make the messages
                // unreadable.
                return mailFolder.search(searchCriteria, mailFolder.getMessages());
            } else {
                log.trace(LF.format("No search filter found to read emails. Reading all emails for emailId: {}."),
                        imapConfig.getUsername());
                return mailFolder.getMessages();
            }
        }catch(final MessagingException e) {

            log.error("Error: {} while filtering emails from folder.", e);
            closeStore(store, e);
            throw new EmailServiceException("Error while filtering emails from folder: "
                    + e.getMessage(), e);

        }catch (final Exception e) {

            log.error("Error: {} while reading received emails.", e);
            closeStore(store, e);
            throw new EmailServiceException("Error while reading received emails: "
                    + e.getMessage(), e);
        }
    }

    /**
     * Closes the store of a read that failed, so its connection is not left open. A failure to
     * close is kept on the read's exception.
     */
    private void closeStore(final Store store, final Exception failure) {
        if (Objects.nonNull(store)) {
            try {
                store.close();
            } catch (final MessagingException e) {
                failure.addSuppressed(e);
            }
        }
    }

    /**
     * Build search criteria for imap mail read or filtering from folder.
     *
     * @param mailSearchFilters
     * @param mailFolder
     * @param emailId
     * @throws EmailServiceException
     */
    private SearchTerm buildSearchCriteria(final MailSearchFilters mailSearchFilters,
            final Folder mailFolder, final String emailId ) throws EmailServiceException
    {

        if (Objects.nonNull(mailSearchFilters)) {
            log.info(LF.format("Creating search criteria object for filtering received emails for emailId: {}"), emailId);

            SubjectTerm subjectTerm = null;
            List<SearchTerm> searchTerms = new ArrayList<>();

            if (!StringUtils.isEmpty(mailSearchFilters.getSubject())) {
                // The subject match is a case-insensitive substring match.
                subjectTerm = new SubjectTerm(mailSearchFilters.getSubject());
                searchTerms.add(subjectTerm);
            }

            // The date filter applies only when the date, the search date and the comparison term
            // are all set. If any of them is missing, the date is ignored.
            if (Objects.nonNull(mailSearchFilters.getMailReceivedDate())
                    && Objects.nonNull(mailSearchFilters.getMailReceivedDate().getSearchDate())
                    && Objects.nonNull(mailSearchFilters.getMailReceivedDate().getComparisonTerm())) {

                searchTerms.add(new ReceivedDateTerm(getComparisonTermCode(mailSearchFilters.getMailReceivedDate().getComparisonTerm()),
                        mailSearchFilters.getMailReceivedDate().getSearchDate()));
            }

            // All collected terms are combined with AND. For example, a subject plus a GE date
            // matches only messages that satisfy both.
            return searchTerms.isEmpty() ? null : new AndTerm(searchTerms.toArray(new SearchTerm[searchTerms.size()]));
        }
        // Null is returned when no filters object was given or it names no subject and no date.
        return null;
    }

    /**
     * Build properties for imap mail read or filtering from folder.
     *
     * @param imapConfiguration
     * @throws EmailServiceException
     */
    private Properties buildMailReadProperties(final IMAPConfiguration imapConfiguration)
            throws EmailServiceException {

        log.info("Setting IMAP configuration.");

        // validate imap host and server configs
        if (StringUtils.isEmpty(imapConfiguration.getHost())
                || StringUtils.isEmpty(imapConfiguration.getPort())) {

            log.error("Host and/or Port cannot empty.");
            throw new EmailServiceException("Host and/or Port cannot empty.");
        }

        // Prepare Properties object
        final Properties properties = new Properties();
        properties.setProperty("mail.store.protocol", "imaps");
        properties.put("mail.imaps.host", imapConfiguration.getHost());
        // The port is validated as non-empty text above. The timeouts are passed through as
        // strings in milliseconds.
        properties.put("mail.imaps.port", imapConfiguration.getPort());

        // Enables the use of the STARTTLS command
        properties.put("mail.imaps.starttls.enable", imapConfiguration.isStartTlsEnable());

        // Use SSL
        properties.put("mail.imaps.ssl.enable", imapConfiguration.isStartSslEnable());

        // Set connection timeout and read/write time out
        properties.setProperty("mail.imaps.connectiontimeout", imapConfiguration.getConnectionTimeout());
        properties.setProperty("mail.imaps.timeout", imapConfiguration.getTimeout());

        return properties;
    }

    /**
     * Get comparison term code.
     *
     * @param comparisonTerm
     * @throws EmailServiceException
     */
    private int getComparisonTermCode(final ComparisonTerm comparisonTerm) throws EmailServiceException
    {
        // The caller passes this only after a non-null check. A null would throw
        // NullPointerException before the default branch is reached.
        switch (comparisonTerm) {
            case LESS_THAN_EQUAL_TO:
                return ReceivedDateTerm.LE;
            case LESS_THAN:
                return ReceivedDateTerm.LT;
            case EQUAL_TO:
                return ReceivedDateTerm.EQ;
            case NOT_EQUAL_TO:
                return ReceivedDateTerm.NE;
            case GREATER_THAN:
                return ReceivedDateTerm.GT;
            case GREATER_THAN_EQUAL_TO:
                return ReceivedDateTerm.GE;
            default:
                // Reached only for a ComparisonTerm constant with no mapping above.
                throw new EmailServiceException("Please provide valid comparison term for comparing date while reading emails.");
        }
    }

    /**
     * Build properties for Outlook imap mail read or filtering from folder.
     *
     * @param imapConfiguration
     * @throws EmailServiceException
     */
    private Properties buildMailReadPropertiesForOutlook(final IMAPConfiguration imapConfiguration)
            throws EmailServiceException {

        log.info("Setting IMAP configuration.");

        // validate imap host and server configs
        if (StringUtils.isEmpty(imapConfiguration.getHost())
                || StringUtils.isEmpty(imapConfiguration.getPort())) {

            log.error("Host and/or Port cannot empty.");
            throw new EmailServiceException("Host and/or Port cannot empty.");
        }

        // Prepare Properties object
        final Properties properties = new Properties();
        properties.setProperty("mail.store.protocol", "imap");
        properties.put("mail.imap.host", imapConfiguration.getHost());
        properties.put("mail.imap.port", imapConfiguration.getPort());

        // Enables the use of the STARTTLS command
        properties.put("mail.imap.starttls.enable", imapConfiguration.isStartTlsEnable());

        // Use SSL
        properties.put("mail.imap.ssl.enable", imapConfiguration.isStartSslEnable());

        // Set connection timeout and read/write time out
        properties.setProperty("mail.imap.connectiontimeout", imapConfiguration.getConnectionTimeout());
        properties.setProperty("mail.imap.timeout", imapConfiguration.getTimeout());

        // Authenticate with XOAUTH2 only
        properties.put("mail.imap.auth.login.disable", "true");
        properties.put("mail.imap.auth.plain.disable", "true");
        properties.put("mail.imap.auth", "true");
        properties.put("mail.imap.auth.mechanisms", "XOAUTH2");

        return properties;
    }
}
