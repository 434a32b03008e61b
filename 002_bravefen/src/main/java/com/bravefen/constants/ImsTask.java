package com.bravefen.constants;

/**
 * The task that a message asks its service's resolver to do.
 */
public enum ImsTask {
    LEAD_SUBMISSION, LEAD_DETAILS_SUBMISSION, SYNC_PROPERTIES, EXECUTE_QUERY, EXECUTE_QUERY_DRUG_DB,
    INBOUND_SMS, OUTBOUND_SMS_STATUS
}
