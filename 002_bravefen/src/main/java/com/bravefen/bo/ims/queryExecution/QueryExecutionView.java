package com.bravefen.bo.ims.queryExecution;

import com.bravefen.constants.QueryExecutionStatus;

/**
 * One execution of a tracked query on one database, with its outcome: the rows, the update count or the error.
 */
public class QueryExecutionView {

    private String id;
    private QueryExecutionTracker executionTracker;
    private QueryExecutionStatus status;
    private Object output;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public QueryExecutionTracker getExecutionTracker() {
        return executionTracker;
    }

    public void setExecutionTracker(final QueryExecutionTracker executionTracker) {
        this.executionTracker = executionTracker;
    }

    public QueryExecutionStatus getStatus() {
        return status;
    }

    public void setStatus(final QueryExecutionStatus status) {
        this.status = status;
    }

    public Object getOutput() {
        return output;
    }

    public void setOutput(final Object output) {
        this.output = output;
    }
}
