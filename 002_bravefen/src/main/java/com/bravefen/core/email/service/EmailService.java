package com.bravefen.core.email.service;

import com.bravefen.core.email.bo.IMAPConfiguration;
import com.bravefen.core.email.bo.Mail;
import com.bravefen.core.email.bo.MailSearchFilters;
import com.bravefen.core.email.bo.SMTPConfiguration;
import com.bravefen.core.exceptions.EmailServiceException;

import javax.mail.Message;

/**
 * Sends mails over SMTP and reads mailboxes over IMAP, each with the settings the caller passes.
 */
public interface EmailService {

    void send(Mail mail, SMTPConfiguration smtpConfig) throws EmailServiceException;

    Message[] read(IMAPConfiguration imapConfig, MailSearchFilters mailSearchFilters) throws EmailServiceException;
}
