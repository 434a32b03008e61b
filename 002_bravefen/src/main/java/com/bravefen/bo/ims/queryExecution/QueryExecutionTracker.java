package com.bravefen.bo.ims.queryExecution;

/**
 * A query that the cloud tracks across its executions: the SQL, its timeout in seconds, and whether it returns rows
 * (otherwise it is run as an update).
 */
public class QueryExecutionTracker {

    private String id;
    private String query;
    private int timeout;
    private boolean resultContainsData;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public boolean isResultContainsData() {
        return resultContainsData;
    }

    public void setResultContainsData(final boolean resultContainsData) {
        this.resultContainsData = resultContainsData;
    }
}
