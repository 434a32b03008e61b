/*
 * Mutable bean for an SMS received on a tenant's number, with a plain getter and setter per field
 * and no checks.
 */
package com.bravefen.bo.common.flutter;

import java.util.Date;

/**
 * An SMS that central received for a tenant's number.
 */
public class MpsInboundSms {

    /**
     * In the SMS tests this is the patient's number that sent the SMS.
     */
    private String source;
    /**
     * The tenant's number that received the SMS.
     */
    private String destination;
    private String message;
    private Date createdDate;
    /**
     * The id the SMS arrives with; in the SMS tests the feedback carries the same value back.
     */
    private String trackingId;

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(final String destination) {
        this.destination = destination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(final String trackingId) {
        this.trackingId = trackingId;
    }
}
