package com.bravefen.core.email.bo;

/**
 * What to read from a mailbox: the folder, and optionally a subject part and a received date.
 */
public class MailSearchFilters {

    private final String subject;
    private final String folderName;
    private final MailSearchDate mailReceivedDate;

    public MailSearchFilters(String subject, String folderName, MailSearchDate mailReceivedDate) {
        this.subject = subject;
        this.folderName = folderName;
        this.mailReceivedDate = mailReceivedDate;
    }

    public String getSubject() { return subject; }

    public String getFolderName() { return folderName; }

    public MailSearchDate getMailReceivedDate() { return mailReceivedDate; }
}
