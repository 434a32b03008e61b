package com.bravefen.bo.ims.queryExecution;

import java.util.List;

/**
 * Executions of one query on the drug database; the first execution's tracker holds the query that they share.
 */
public class QueryExecutionForDrugDb {

    private List<QueryExecutionView> queryExecution;

    public List<QueryExecutionView> getQueryExecution() {
        return queryExecution;
    }

    public void setQueryExecution(final List<QueryExecutionView> queryExecution) {
        this.queryExecution = queryExecution;
    }
}
