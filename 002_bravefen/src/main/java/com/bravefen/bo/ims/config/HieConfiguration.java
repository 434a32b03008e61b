/*
 * Carries one tenant's HIE settings as a plain bean whose getters return exactly what the setters
 * stored. No value is parsed, checked or defaulted here, so each unset property reads as null.
 */
package com.bravefen.bo.ims.config;

/**
 * A tenant's configuration of the health information exchange (HIE) jobs: their crons, the vendor's messaging and
 * directory services, the SOAP timeout in minutes, and the document folders (relative to the tenant's route path).
 */
public class HieConfiguration {

    /**
     * The three cron fields are raw strings, and their syntax is not checked when they are set.
     */
    private String prescriberDownloadCron;
    private String receiveCron;
    private String statusUpdateCron;
    private String meditabServerUrl;
    private String directoryDownloadUrl;
    /**
     * An Integer that is null when unset; unboxing it to int then throws NullPointerException.
     * Zero and negative values are not rejected here.
     */
    private Integer meditabServerTimeout;
    /**
     * Stored as given, without being joined to the route path and without any separator handling;
     * combining the two paths is left to whoever reads them.
     */
    private String documentPath;
    private String patientDocumentPath;

    public String getPrescriberDownloadCron() {
        return prescriberDownloadCron;
    }

    public void setPrescriberDownloadCron(final String prescriberDownloadCron) {
        this.prescriberDownloadCron = prescriberDownloadCron;
    }

    public String getReceiveCron() {
        return receiveCron;
    }

    public void setReceiveCron(final String receiveCron) {
        this.receiveCron = receiveCron;
    }

    public String getStatusUpdateCron() {
        return statusUpdateCron;
    }

    public void setStatusUpdateCron(final String statusUpdateCron) {
        this.statusUpdateCron = statusUpdateCron;
    }

    public String getMeditabServerUrl() {
        return meditabServerUrl;
    }

    public void setMeditabServerUrl(final String meditabServerUrl) {
        this.meditabServerUrl = meditabServerUrl;
    }

    public String getDirectoryDownloadUrl() {
        return directoryDownloadUrl;
    }

    public void setDirectoryDownloadUrl(final String directoryDownloadUrl) {
        this.directoryDownloadUrl = directoryDownloadUrl;
    }

    public Integer getMeditabServerTimeout() {
        return meditabServerTimeout;
    }

    public void setMeditabServerTimeout(final Integer meditabServerTimeout) {
        this.meditabServerTimeout = meditabServerTimeout;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(final String documentPath) {
        this.documentPath = documentPath;
    }

    public String getPatientDocumentPath() {
        return patientDocumentPath;
    }

    public void setPatientDocumentPath(final String patientDocumentPath) {
        this.patientDocumentPath = patientDocumentPath;
    }
}
