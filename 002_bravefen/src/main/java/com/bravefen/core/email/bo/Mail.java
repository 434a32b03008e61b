/*
 * Holds one outgoing mail for EmailService.send. The constructor fixes the recipients, sender,
 * text and subject, which have no setters. Everything else is optional and set afterwards.
 */
package com.bravefen.core.email.bo;

import java.util.List;
import java.util.Map;

/**
 * One mail to send: addresses, subject, and either a plain text or a FreeMarker template with its
 * model, plus attachments (file name to bytes) and inline resources (Content-ID to bytes).
 */
public class Mail {

    /**
     * The four constructor fields cannot be changed after construction. Cc, bcc, fromPersonal,
     * replyTo, the template fields and both maps stay null unless set, so readers must handle
     * null.
     */
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;
    private String from;
    private String fromPersonal;
    private String replyTo;
    private String subject;
    private String text;
    /**
     * False unless set.
     */
    private boolean htmlTemplate;
    private String templateText;
    private Map<String, Object> templateModel;
    private Map<String, byte[]> nameToAttachment;
    private Map<String, byte[]> cIdToInlineResource;

    public Mail(List<String> to, String from, String text, String subject) {
        this.to = to;
        this.from = from;
        this.text = text;
        this.subject = subject;
    }

    /**
     * Getters return the stored lists and maps themselves, so a change made through them changes
     * this mail.
     */
    public List<String> getTo() { return to; }

    public List<String> getCc() { return cc; }

    public void setCc(List<String> cc) { this.cc = cc; }

    public List<String> getBcc() { return bcc; }

    public void setBcc(List<String> bcc) { this.bcc = bcc; }

    public String getFrom() { return from; }

    public String getFromPersonal() { return fromPersonal; }

    public void setFromPersonal(String fromPersonal) { this.fromPersonal = fromPersonal; }

    public String getReplyTo() { return replyTo; }

    public void setReplyTo(String replyTo) { this.replyTo = replyTo; }

    public String getSubject() { return subject; }

    public String getText() { return text; }

    public boolean isHtmlTemplate() { return htmlTemplate; }

    public void setHtmlTemplate(boolean htmlTemplate) { this.htmlTemplate = htmlTemplate; }

    public String getTemplateText() { return templateText; }

    public void setTemplateText(String templateText) { this.templateText = templateText; }

    public Map<String, Object> getTemplateModel() { return templateModel; }

    public void setTemplateModel(Map<String, Object> templateModel) { this.templateModel = templateModel; }

    public Map<String, byte[]> getNameToAttachment() { return nameToAttachment; }

    public void setNameToAttachment(Map<String, byte[]> nameToAttachment) { this.nameToAttachment = nameToAttachment; }

    public Map<String, byte[]> getCIdToInlineResource() { return cIdToInlineResource; }

    public void setCIdToInlineResource(Map<String, byte[]> cIdToInlineResource) { this.cIdToInlineResource = cIdToInlineResource; }
}
