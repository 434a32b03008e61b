package com.bravefen.constants;

/**
 * The outcome of a query that the cloud asked the client to run.
 */
public enum QueryExecutionStatus {
    SUCCESS, FAILED, TIMED_OUT
}
