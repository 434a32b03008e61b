/*
 * Tests sending and reading mail through EmailServiceImpl, which is the only bean in the Spring
 * context besides Spring Boot's FreeMarker auto-configuration. The mail servers are GreenMail SMTP
 * and IMAPS instances on free ports of this machine. Small helpers build the fixtures: put places
 * messages straight into folders, subjects turns messages into comparable lists, part finds a leaf
 * MIME part, and imap and smtp build connection settings. The single configured GreenMail user is
 * the sender account, and smtp() logs in with it.
 */
package com.bravefen.core.email.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravefen.bo.ims.emailtemplates.ImsCoreTemplates;
import com.bravefen.core.email.bo.IMAPConfiguration;
import com.bravefen.core.email.bo.Mail;
import com.bravefen.core.email.bo.MailSearchDate;
import com.bravefen.core.email.bo.MailSearchFilters;
import com.bravefen.core.email.bo.SMTPConfiguration;
import com.bravefen.core.email.constants.ComparisonTerm;
import com.bravefen.core.email.constants.EmailFolder;
import com.bravefen.core.email.service.EmailService;
import com.bravefen.core.exceptions.EmailServiceException;
import com.icegreen.greenmail.base.GreenMailOperations;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.security.Security;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The mail service as a program gets it (component plus Spring Boot's FreeMarker configuration),
 * against GreenMail on this machine.
 */
@SpringBootTest(classes = EmailServiceImpl.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ImportAutoConfiguration(FreeMarkerAutoConfiguration.class)
class EmailServiceImplTest {

    static {
        // GreenMail's IMAPS certificate is self-signed; the imaps store uses the default SSL socket factory.
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
        // GreenMail 1.6 does not read the pom's greenmail.startup.timeout itself; copies of this setup keep the value.
        ServerSetupTest.IMAPS.setServerStartupTimeout(Long.getLong("greenmail.startup.timeout", ServerSetup.SERVER_STARTUP_TIMEOUT));
    }

    /**
     * dynamicPort makes copies of the SMTP and IMAPS setups that bind to free ports, so the tests
     * never clash over a fixed port. The helpers read the chosen ports back from the running
     * servers.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(
            new ServerSetup[] {ServerSetupTest.SMTP, ServerSetupTest.IMAPS}))
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("alerts@practice.test", "secret"));

    @Autowired
    EmailService emailService;

    @Test
    void sendsPlainTextToEveryRecipient() throws Exception {
        // The constructor takes the recipients, the sender, the body text and the subject, in that
        // order, as the assertions below show.
        Mail mail = new Mail(List.of("ops@practice.test"), "alerts@practice.test", "Database is down", "IMS alert");
        mail.setFromPersonal("Auto-Mailer");
        mail.setCc(List.of("lead@practice.test"));
        mail.setBcc(List.of("audit@practice.test"));
        mail.setReplyTo("help@practice.test");

        emailService.send(mail, smtp());

        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail stores one copy for each envelope recipient, so the To, Cc and Bcc addresses
        // give three messages. Bcc appears in no header, so only Cc is checked.
        assertEquals(3, received.length);
        MimeMessage first = received[0];
        assertEquals("IMS alert", first.getSubject());
        assertEquals(new InternetAddress("alerts@practice.test", "Auto-Mailer"), first.getFrom()[0]);
        assertEquals("help@practice.test", first.getReplyTo()[0].toString());
        assertEquals("lead@practice.test", first.getRecipients(MimeMessage.RecipientType.CC)[0].toString());
        // The text is looked up through part() because the service may wrap the plain body in a
        // multipart.
        assertEquals("Database is down", part(first, "text/plain").getContent());
    }

    @Test
    void sendsHtmlTemplateWithAttachmentAndInlineResource() throws Exception {
        // The body text is null because the HTML comes from the FreeMarker template, filled from
        // the model set below.
        Mail mail = new Mail(List.of("ops@practice.test"), "alerts@practice.test", null, "Care plan update");
        mail.setHtmlTemplate(true);
        mail.setTemplateText(ImsCoreTemplates.CAREPLAN_DATA_UPDATE_STATUS_NOTIFICATION);
        // The model keys must match the placeholders of the template, or the values would be
        // missing from the checks on the rendered HTML.
        mail.setTemplateModel(Map.of("portalURL", "http://127.0.0.1/portal", "TenantId", "T-17",
                "MeditabId", "M-42", "Status", "Failed", "Message", "No care plans read"));
        mail.setNameToAttachment(Map.of("report.csv", "1,Failed".getBytes()));
        mail.setCIdToInlineResource(Map.of("logo", new byte[] {1, 2, 3}));

        emailService.send(mail, smtp());

        MimeMessage received = greenMail.getReceivedMessages()[0];
        String html = (String) part(received, "text/html").getContent();
        // Each value is expected to be rendered as the whole content of its own table cell.
        assertTrue(html.contains(">T-17</td>") && html.contains(">M-42</td>") && html.contains(">No care plans read</td>"));
        assertTrue(html.contains("href=\"http://127.0.0.1/portal\""));
        // The attachment is found by the content type text/csv, so this check depends on the type
        // the service gives to a .csv file name.
        Part attachment = part(received, "text/csv");
        assertEquals("report.csv", attachment.getFileName());
        assertEquals("1,Failed", new String(attachment.getInputStream().readAllBytes()));
        Part inline = part(received, "application/octet-stream");
        // The Content-ID header carries the map key inside angle brackets, so the key logo becomes
        // <logo>.
        assertEquals("<logo>", inline.getHeader("Content-ID")[0]);
        assertArrayEquals(new byte[] {1, 2, 3}, inline.getInputStream().readAllBytes());
    }

    @Test
    void readsMatchingMailsOfEachMailboxWithItsOwnSettings() throws Exception {
        // One timestamp serves both the recent messages and the search window, which starts one
        // day before it.
        Date now = new Date();
        GreenMailUser box = greenMail.setUser("voicemail@practice.test", "secret");
        MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(box);
        put(inbox, "Voicemail from 555-0100", now);
        // This message is dated well before the window, so the date term must leave it out.
        put(inbox, "Voicemail from 555-0101", Date.from(Instant.parse("2020-01-01T10:00:00Z")));
        // This message is recent but its subject lacks the search text, so the subject term must
        // leave it out.
        put(inbox, "Invoice", now);
        // A second mailbox on another server, read after the first one.
        GreenMail other = new GreenMail(ServerSetupTest.IMAPS.dynamicPort());
        other.start();
        try {
            put(other.getManagers().getImapHostManager().getInbox(other.setUser("front-desk@clinic.test", "other-secret")),
                    "Voicemail from 555-0199", now);
            MailSearchFilters filters = new MailSearchFilters("Voicemail", EmailFolder.INBOX.toString(),
                    new MailSearchDate(Date.from(now.toInstant().minus(1, ChronoUnit.DAYS)), ComparisonTerm.GREATER_THAN_EQUAL_TO));

            Message[] first = emailService.read(imap(greenMail, "voicemail@practice.test", "secret"), filters);
            Message[] second = emailService.read(imap(other, "front-desk@clinic.test", "other-secret"), filters);

            // Only the recent voicemail matches all three terms in the first mailbox.
            assertEquals(List.of("Voicemail from 555-0100"), subjects(first));
            assertEquals(List.of("Voicemail from 555-0199"), subjects(second));
            // A filter that names only the folder reads the whole folder.
            Message[] all = emailService.read(imap(greenMail, "voicemail@practice.test", "secret"),
                    new MailSearchFilters(null, EmailFolder.INBOX.toString(), null));
            // With no subject and no date, every message comes back in the order it was put into
            // the folder.
            assertEquals(List.of("Voicemail from 555-0100", "Voicemail from 555-0101", "Invoice"), subjects(all));
            // A folder other than the inbox is opened by its own, mixed-case name (GreenMail would match any case).
            put(greenMail.getManagers().getImapHostManager().createMailbox(box, "Voicemails"), "Voicemail from 555-0102", now);
            Message[] filed = emailService.read(imap(greenMail, "voicemail@practice.test", "secret"),
                    new MailSearchFilters(null, "Voicemails", null));
            assertEquals(List.of("Voicemail from 555-0102"), subjects(filed));
            // The full folder name shows that the mixed-case name reached the server unchanged.
            assertEquals("Voicemails", filed[0].getFolder().getFullName());
        } finally {
            other.stop();
        }
    }

    @Test
    void rejectsIncompleteOrRefusedConfiguration() {
        SMTPConfiguration noPassword = smtp();
        // Only the password is removed, yet the expected message names all four settings, because
        // they are checked together.
        noPassword.setPassword(null);
        Mail mail = new Mail(List.of("ops@practice.test"), "alerts@practice.test", "text", "subject");
        Mail noRecipient = new Mail(List.of(), "alerts@practice.test", "text", "subject");
        MailSearchFilters inbox = new MailSearchFilters(null, EmailFolder.INBOX.toString(), null);

        assertEquals("Host, Port, Username or Password cannot be null or empty.",
                assertThrows(EmailServiceException.class, () -> emailService.send(mail, noPassword)).getMessage());
        // startsWith is used because the message goes on after this sentence.
        assertTrue(assertThrows(EmailServiceException.class, () -> emailService.send(noRecipient, smtp()))
                .getMessage().startsWith("The recipient list must not be empty."));
        assertEquals("Folder name to read mail from cannot be empty.", assertThrows(EmailServiceException.class,
                () -> emailService.read(imap(greenMail, "alerts@practice.test", "secret"), new MailSearchFilters(null, "", null)))
                .getMessage());
        // With a wrong password the read fails while connecting, and the service wraps that error
        // in a message with this prefix.
        assertTrue(assertThrows(EmailServiceException.class,
                () -> emailService.read(imap(greenMail, "alerts@practice.test", "wrong"), inbox))
                .getMessage().startsWith("Error while filtering emails from folder: "));
        // None of the rejected sends may reach SMTP, so the server received nothing.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    private static void put(MailFolder folder, String subject, Date received) throws Exception {
        // A null Session is enough here because the message is only built and appended to a store
        // folder, never sent.
        MimeMessage message = new MimeMessage((javax.mail.Session) null);
        message.setFrom("caller@phone.test");
        message.setSubject(subject);
        message.setText("Voicemail body");
        // The received date passed here becomes the message's internal date, which is what the
        // date term of the search compares.
        folder.appendMessage(message, new Flags(), received);
    }

    private static List<String> subjects(Message[] messages) {
        return Arrays.stream(messages).map(message -> {
            try {
                // getSubject throws the checked MessagingException, so it is rethrown unchecked to
                // fit inside the stream lambda.
                return message.getSubject();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).toList();
    }

    /** The first part of the given type, searched depth first through the multiparts. */
    private static Part part(Part part, String type) throws Exception {
        // The instanceof check returns only leaves, never a container that matches. If no leaf of
        // the type exists, the result is null and the caller's next call fails.
        if (part.isMimeType(type) && !(part.getContent() instanceof Multipart)) {
            return part;
        }
        if (part.getContent() instanceof Multipart multipart) {
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = part(multipart.getBodyPart(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static IMAPConfiguration imap(GreenMailOperations server, String username, String password) {
        // The port is read from the given running server and passed as text, since the constructor
        // takes strings.
        return new IMAPConfiguration("127.0.0.1", String.valueOf(server.getImaps().getPort()), username, password, "5000", "5000");
    }

    private static SMTPConfiguration smtp() {
        SMTPConfiguration smtp = new SMTPConfiguration();
        smtp.setHost("127.0.0.1");
        // The port always comes from the extension's server, so smtp() always targets the shared
        // server. It logs in as the one configured user.
        smtp.setPort(greenMail.getSmtp().getPort());
        smtp.setUsername("alerts@practice.test");
        smtp.setPassword("secret");
        smtp.setSmtpAuth(true);
        return smtp;
    }
}
